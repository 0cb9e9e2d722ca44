/*
 * Shows a compact player card with the connected device's status and the video now playing, plus
 * buttons to extend the card and to disconnect. Device and state come from
 * DeviceStateManagerHolder and the video from VideoSessionManager. They are read on every onResume
 * and again when the owner calls refreshDevice or refreshMedia. Button clicks go to the controller
 * from getController as onExtend and onDisconnect. View fields stay null until onViewCreated, so
 * each update method checks them and does nothing before that.
 */
package app.player2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import media.VideoItem;
import session.VideoSessionManager;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.device.DeviceInstance;
import app.ui.base.BaseFragment;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.DeviceStatusView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.BelsarioImageButton;

public class PlayerCardFragment extends BaseFragment<PlayerCardContract.Listener> implements PlayerCardContract.View2 {

    /**
     * Remembers the extend button's visibility, so a hideExtendButton call made before
     * onViewCreated still hides the button created there.
     */
    public boolean extendVisible = true;

    // Views
    public TitledImageView titledImage;
    public DeviceStatusView deviceStatusView;
    public BelsarioImageButton extendButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_unextended_player_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The extend button is built in code from a theme attribute style and attached to the
        // image view, rather than inflated from the layout.
        extendButton = new BelsarioImageButton(getActivity(), null, R.attr.vzb_playerExtendButtonStyle);
        extendButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_extend));
        extendButton.setOnClickListener(extendClickListener);
        extendButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_player_controls_button));
        extendButton.setVisibility(extendVisible ? View.VISIBLE : View.GONE);

        titledImage = (TitledImageView) view.findViewById(R.id.unextendedPlayer_titledImage);
        titledImage.addBottomRightView(extendButton);
        deviceStatusView = (DeviceStatusView) view.findViewById(R.id.unextendedPlayer_device_status);
        // The disconnect button is made visible and wired to the controller's onDisconnect through
        // disconnectClickListener.
        deviceStatusView.setOnDisconnectionButtonClickListener(disconnectClickListener);
        deviceStatusView.showDisconnectButton(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading device, state and video on each resume brings the card up to date with any
        // changes made while it was not in the foreground.
        updateDevice();
        updateState();
        updateNowPlaying();
    }

    @Override
    public void refreshDevice() {
        // Device and state are refreshed together because the status view shows both. The video
        // tile is left untouched.
        updateDevice();
        updateState();
    }

    @Override
    public void refreshMedia() {
        updateNowPlaying();
    }

    /**
     * Hides the extend button, also for a view that is created later.
     */
    public void hideExtendButton() {
        extendVisible = false;
        if (null != extendButton) {
            extendButton.setVisibility(View.GONE);
        }
    }

    public final void updateDevice() {
        DeviceInstance device = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        if (null != deviceStatusView) deviceStatusView.setDevice(device);
    }

    public final void updateState() {
        DeviceStateManager.ConnectionState state = DeviceStateManagerHolder.getInstance().getState();
        if (null != deviceStatusView) deviceStatusView.setState(state);
    }

    public final void updateNowPlaying() {
        VideoItem videoInfo = VideoSessionManager.getInstance().getCurrentVideo();

        // Video tile
        if (null != videoInfo && null != titledImage) {
            titledImage.setTitle(videoInfo.getTitle());
            titledImage.setSubTitle(videoInfo.getSubtitle());
            titledImage.loadImage(videoInfo.getImageUrl());
        }

        if (null != deviceStatusView) deviceStatusView.setIsPlayingVideo(videoInfo != null);
    }

    public View.OnClickListener extendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerCardContract.Listener controller = getController();
            // Clicks are dropped when no controller is set.
            if (null != controller) {
                controller.onExtend();
            }
        }
    };

    public View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerCardContract.Listener controller = getController();
            // Same rule as the extend button: without a controller the click has no effect.
            if (controller != null) {
                controller.onDisconnect();
            }
        }
    };
}
