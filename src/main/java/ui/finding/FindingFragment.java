package ui.finding;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.config.ConfigProxy;
import app.overlay2.OverlayFragment;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.FindingDeviceView;
import tv.belsario.ui.presentations.views.HeaderStackView;

/**
 * Overlay fragment for the finding-device screen. Once its view exists it tells the controller it
 * is visible, then fills the title, subtitle and confirm button text from ConfigProxy. It forwards
 * confirm clicks to the controller's onConfirm. Each controller call is skipped when getController
 * returns null.
 */
public class FindingFragment extends OverlayFragment<FindingContract.Callbacks>  implements FindingContract.Presenter {

    public final String tag2 = getClass().getSimpleName();

    public FindingDeviceView findingView;

    public FindingFragment() {
        super();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Visibility is reported before the content layout and text are set, so the controller
        // hears setVisible(true) before any of the view lookups below run.
        notifyShown();

        setContentLayout(R.layout.vzb_fragment_finding_device_overlay);

        ConfigProxy config = ConfigProxy.getInstance();
        // Found within the view passed in; if that view lacks this id, the header and action
        // getters below throw NullPointerException.
        findingView = view.findViewById(R.id.vzb_finding_device_view);

        HeaderStackView stackView = findingView.getHeaderStackView();
        stackView.getTitleTextView().setText(config.getAppNameText());
        stackView.getSubTitleTextView().setText(config.getSmartPlayMessage());

        ActionControlsView actionControlsView = findingView.getActionControlsView();
        ((TextView) actionControlsView.getConfirmActionButton()).setText(config.getCastButtonText());
        ((View) actionControlsView.getConfirmActionButton()).setOnClickListener(confirmClickListener);

    }

    /**
     * Built once as a field, so the same listener instance is attached every time the view is
     * created.
     */
    public final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onConfirmClicked();
        }
    };

    public final void onConfirmClicked() {
        FindingContract.Callbacks controller = getController();
        if ( controller != null ) {
            controller.onConfirm();
        }
    }

    public final void notifyShown() {
        FindingContract.Callbacks controller = getController();
        if ( null != controller ) {
            controller.setVisible(true);
        }
    }
}
