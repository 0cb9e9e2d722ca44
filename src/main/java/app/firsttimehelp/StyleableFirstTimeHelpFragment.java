/*
 * A help screen variant that inflates its own layout. It reuses the parent's page switching, state
 * saving, Back key and click handling, and overrides setupViews to look up the television views as
 * StyleableBelsarioTVBundle.
 */
package app.firsttimehelp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;

public class StyleableFirstTimeHelpFragment extends FirstTimeHelpFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must contain the same view ids as the base layout, because setupViews,
        // onClick and the showPage methods look them up.
        return inflater.inflate(R.layout.vzb_fragment_styleable_first_time_help, container, false);
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        pageOneRoot = view.findViewById(R.id.vzb_welcomePage1_rootView);
        pageTwoRoot = view.findViewById(R.id.vzb_welcomePage2_rootView);

        StyleableBelsarioTVBundle tvBundleBg1 = pageOneRoot.findViewById(R.id.vzb_welcomePage1_televisionView);
        StyleableBelsarioTVBundle tvBundleBg2 = pageTwoRoot.findViewById(R.id.vzb_welcomePage2_televisionView);
        tvBundleBg2.showSupportedDevices();

        Button nextButton = view.findViewById(R.id.vzb_welcomePage1_nextButton);
        nextButton.setOnClickListener(this);

        Button cancelButton = view.findViewById(R.id.vzb_welcomePage2_finishButton);
        cancelButton.setOnClickListener(this);

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_PAGE)) {
            currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE);
        }

        if (currentPage == 1) {
            showPageOne();
        } else if (currentPage == 2) {
            showPageTwo();
        } else {
            showPageOne();
        }
    }

}
