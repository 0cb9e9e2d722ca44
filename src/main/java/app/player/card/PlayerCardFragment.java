/*
 * Shows the extended player card and passes its widgets' events on to the controller.
 * onViewCreated finds the header, body and footer and hooks their listeners, and refreshVideoInfo
 * fills them from the active device and the session's current video. All four status methods go
 * through showStatus, which builds one VideoStatusMessage for the body. The position and duration
 * fields are shared: only updatePlaybackStatus sets them, and the other states and the device info
 * click reuse them. Each click looks the controller up again and is dropped when there is none.
 */
package app.player.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.device.DeviceInstance;
import app.ui.base.BaseFragment;
import media.VideoItem;
import session.VideoSessionManager;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BelsarioPlayerControlsView;
import tv.belsario.ui.presentations.views.BelsarioVideoControlSeekBar;
import tv.belsario.ui.presentations.views.BodyPlayerLayout;
import tv.belsario.ui.presentations.views.FooterPlayerLayout;
import tv.belsario.ui.presentations.views.HeaderPlayerLayout;

/**
 * Extended player card. The header shows the device and a close button, the body the video's
 * image, its playback controls and seek bars, and the footer its title and subtitle. Clicks go to
 * the controller.
 */
public class PlayerCardFragment extends BaseFragment<PlayerCardContract.PlayerCardController>
        implements PlayerCardContract.PlayerCardView, BelsarioVideoControlSeekBar.OnVideoPositionChangeListener {

    // Views
    public HeaderPlayerLayout header;
    public BodyPlayerLayout body;
    public FooterPlayerLayout footer;

    /**
     * The last position and duration the TV reported, shown again with the loading and paused
     * states, which come without them.
     */
    public long position;
    public long duration;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_player_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are stored before any listener is set, and refreshVideoInfo and showStatus use
        // the stored header and body to tell whether the view exists yet.
        header = (HeaderPlayerLayout) view.findViewById(R.id.playerCard_header);
        body = (BodyPlayerLayout) view.findViewById(R.id.playerCard_body);
        footer = (FooterPlayerLayout) view.findViewById(R.id.playerCard_footer);

        header.setOnDeviceInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerCardContract.PlayerCardController controller = getController();
                if (controller != null) {
                    // Sends the position last stored by updatePlaybackStatus, which is 0 if no
                    // playing status has come yet.
                    controller.onDeviceInfoClick(VideoSessionManager.getInstance().getCurrentVideo(), position);
                }
            }
        });
        // Closing takes the card off the stack; its controller ends with it.
        header.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerListener();
            }
        });
        // controlListener is set when the fragment is constructed, so it already exists here.
        body.setOnVideoControlButtonClickListener(controlListener);
        // The fragment is the seek bar's listener as well, so seeks from the bar and from the
        // controls both end in onSeek.
        body.setOnVideoPositionChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates may have been missed while paused.
        refreshVideoInfo();
    }

    @Override
    public void refreshVideoInfo() {
        // Refresh calls can arrive before the view is created.
        if (null == header) return;

        DeviceInstance device = getActiveDevice();
        header.setDevice(device);
        body.setDevice(device);

        VideoItem videoInfo = VideoSessionManager.getInstance().getCurrentVideo();
        // With no current video, the footer texts and the image keep what they showed before.
        if (null != videoInfo) {
            footer.setTitle(videoInfo.getTitle());
            footer.setSubTitle(videoInfo.getSubtitle());
            body.loadImageUrl(videoInfo.getImageUrl());
        }
    }

    @Override
    public void showLoading() {
        // Only the video fields carry values: after updatePlaybackStatus(30000, 600000),
        // showLoading shows LOADING at 30000 of 600000, with ad values of 0.
        showStatus("LOADING", 0, 0);
    }

    @Override
    public void showPaused() {
        showStatus("PAUSED_BY_USER", 0, 0);
    }

    @Override
    public void updatePlaybackStatus(long position, long duration) {
        // Stored before showStatus runs, because showStatus reads these fields and not its
        // arguments. They are kept even when the body is not yet created.
        this.position = position;
        this.duration = duration;
        showStatus("PLAYING", 0, 0);
    }

    @Override
    public void updateAdProgress(long position, long duration) {
        // The ad's values go into the ad fields only, and the stored video values stay as they
        // were: with the video at 30000 of 600000, updateAdProgress(5000, 15000) shows
        // PAUSED_BY_AD with the video at 30000 of 600000 and the ad at 5000 of 15000.
        showStatus("PAUSED_BY_AD", position, duration);
    }

    /**
     * Shows a status, with the video's last position and duration, on the body's widgets.
     */
    public final void showStatus(String videoStatus, long adPosition, long adDuration) {
        // Before onViewCreated there is no body, and the status is dropped rather than queued.
        if (null == body) return;

        VideoStatusMessage status = new VideoStatusMessage();
        status.setVideoStatus(videoStatus);
        status.setVideoPosition(position);
        status.setVideoDuration(duration);
        status.setAdPosition(adPosition);
        status.setAdDuration(adDuration);
        body.updateStatus(status);
    }

    @Override
    public void onSeek(long position) {
        PlayerCardContract.PlayerCardController controller = getController();
        if (controller != null) {
            controller.onSeekRequested(position);
        }
    }

    public BelsarioPlayerControlsView.OnVideoControlButtonClickListener controlListener = new BelsarioPlayerControlsView.OnVideoControlButtonClickListener() {
        @Override
        public void onSeek(long position) {
            // Hands the seek to the fragment's own onSeek, so both seek paths share one controller
            // check.
            PlayerCardFragment.this.onSeek(position);
        }

        @Override
        public void onPlay() {
            PlayerCardContract.PlayerCardController controller = getController();
            if (controller != null) {
                controller.onPlayClick();
            }
        }

        @Override
        public void onPause() {
            PlayerCardContract.PlayerCardController controller = getController();
            if (controller != null) {
                controller.onPauseClick();
            }
        }

        @Override
        public void onStop() {
            PlayerCardContract.PlayerCardController controller = getController();
            if (controller != null) {
                controller.onStopClick();
            }
        }

        @Override
        public void onClosedCaptionsToggled(boolean active) {
            PlayerCardContract.PlayerCardController controller = getController();
            if (controller != null) {
                controller.onScrubbingChanged(active);
            }
        }
    };
}
