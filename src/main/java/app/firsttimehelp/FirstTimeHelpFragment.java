/*
 * Shows a two-page first-time help screen. setupViews finds both page roots, wires the next and
 * finish buttons to onClick, and restores the current page from saved state. showPageOne and
 * showPageTwo swap page visibility and record currentPage, which onSaveInstanceState writes out.
 * On page two the root view takes focus and gets a key listener so that Back returns to page one.
 * Finishing calls onFinishHelp on the host controller.
 */
package app.firsttimehelp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;

import app.ui.base.BaseFragment;

public class FirstTimeHelpFragment extends BaseFragment<FirstTimeHelpContract.HelpHost>
        implements View.OnClickListener, FirstTimeHelpContract.HelpView {
    public static final String TAG = "a";

    public static final String KEY_CURRENT_PAGE = "current_page";

    public ViewGroup pageOneRoot;
    public ViewGroup pageTwoRoot;

    public int currentPage;

    /**
     * Installed only while page two is shown. Back is consumed and returns to page one; every
     * other key returns false and is handled normally.
     */
    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    showPageOne();
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_first_time_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view, savedInstanceState);
    }

    /**
     * Called from onViewCreated, so getView() is non-null in the showPage methods. The styleable
     * subclass replaces this method completely.
     */
    public void setupViews(View view, Bundle savedInstanceState) {
        pageOneRoot = view.findViewById(R.id.vzb_welcomePage1_rootView);
        pageTwoRoot = view.findViewById(R.id.vzb_welcomePage2_rootView);

        BelsarioTVBundle tvBundleBg1 = pageOneRoot.findViewById(R.id.vzb_welcomePage1_televisionView);
        BelsarioTVBundle tvBundleBg2 = pageTwoRoot.findViewById(R.id.vzb_welcomePage2_televisionView);
        tvBundleBg2.showSupportedDevices();

        Button nextButton = view.findViewById(R.id.vzb_welcomePage1_nextButton);
        nextButton.setOnClickListener(this);

        Button cancelButton = view.findViewById(R.id.vzb_welcomePage2_finishButton);
        cancelButton.setOnClickListener(this);

        // The page survives recreation only through this bundle key; on a first creation
        // currentPage is still 0.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_PAGE)) {
            currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE);
        }

        // Any value other than 2, including the initial 0, shows page one.
        if (currentPage == 1) {
            showPageOne();
        } else if (currentPage == 2) {
            showPageTwo();
        } else {
            showPageOne();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_PAGE, currentPage);
    }

    public void showPageOne() {
        currentPage = 1;

        pageOneRoot.setVisibility(View.VISIBLE);
        pageTwoRoot.setVisibility(View.GONE);
        // Removing the key listener on page one lets Back go to the normal handling instead of
        // being consumed here.
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);
    }

    public void showPageTwo() {
        currentPage = 2;

        pageOneRoot.setVisibility(View.GONE);
        pageTwoRoot.setVisibility(View.VISIBLE);

        // The root view must be focusable and hold focus to receive key events; without this,
        // onKey would not see Back on page two.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(keyListener);
        getView().requestFocus();
    }

    // View.OnClickListener implementation

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vzb_welcomePage1_nextButton) {
            showPageTwo();
        } else if (id == R.id.vzb_welcomePage2_finishButton) {
            finishHelp();
        }
    }

    /**
     * With no controller attached, finishing does nothing.
     */
    public final void finishHelp() {
        FirstTimeHelpContract.HelpHost controller = getController();
        if (controller != null) {
            controller.onFinishHelp();
        }
    }

}
