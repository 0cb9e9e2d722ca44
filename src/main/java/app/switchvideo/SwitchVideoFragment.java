/*
 * Shows the current and requested videos and asks the user whether to switch from one to the
 * other. Each resume, and each refresh from the presenter, reads both videos from
 * VideoSessionManager, starts loading their posters and rebuilds the body text from a format
 * resource with the two quoted titles. The cancel and confirm buttons share one click listener,
 * which forwards to the presenter returned by getController, if there is one.
 */
package app.switchvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import media.VideoItem;
import session.VideoSessionManager;
import app.ui.base.BaseFragment;
import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SwitchVideoFragment extends BaseFragment<SwitchVideoContract.Presenter> implements View.OnClickListener,SwitchVideoContract.View2 {

    public static final String TAG = "a";

    public BelsarioTelevisionView currentVideoView;
    public BelsarioTelevisionView requestedVideoView;
    public TextView bodyTextView;

    public String bodyFormat;
    public String currentVideoName;
    public String requestedVideoName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The format receives the current name first and the requested name second; these defaults
        // are used until a video with a title is read.
        bodyFormat = getResources().getString(R.string.vzb_video_switch_details);
        currentVideoName = "A video";
        requestedVideoName = "the requested video";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_switch_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((Button) view.findViewById(R.id.vzb_switchVideo_cancelButton)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.vzb_switchVideo_confirmSwitchButton)).setOnClickListener(this);

        currentVideoView = view.findViewById(R.id.vzb_switchVideo_currentVideoTelevisionView);
        requestedVideoView = view.findViewById(R.id.vzb_switchVideo_requestedVideoTelevisionView);

        bodyTextView = view.findViewById(R.id.vzb_switchVideo_bodyTextView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume keeps the names and posters in step with session changes made
        // while the fragment was paused.
        refreshVideos();
    }

    @Override
    public void refresh() {
        refreshVideos();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vzb_switchVideo_cancelButton) {
            onCancelClicked();
        } else if (id == R.id.vzb_switchVideo_confirmSwitchButton) {
            onConfirmClicked();
        }
    }

    public final void refreshVideos() {
        // Each update calls updateBodyText, so the text is set twice per refresh, and the second
        // time it carries both new names.
        updateRequestedVideo();
        updateCurrentVideo();
    }

    public final void updateCurrentVideo() {
        VideoItem currentVideo = VideoSessionManager.getInstance().getCurrentVideo();
        // A null current video leaves the previous name and poster in place rather than clearing
        // them.
        if (currentVideo != null) {
            Logger.d(TAG, "Current Video Info = " + currentVideo.toString());

            String imageUrl = currentVideo.getImageUrl();
            // An empty URL skips the poster load entirely.
            if (!imageUrl.isEmpty()) {
                currentVideoView.setPosterImageWithCallback(imageUrl, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        // The poster is shown only after a successful load, and a failed load
                        // leaves the view untouched.
                        currentVideoView.showPosterBitmap();
                    }

                    @Override
                    public void onFailure(BelsarioError error) {

                    }
                });
            }

            String title = currentVideo.getTitle();
            if (!title.isEmpty()) {
                // Titles are wrapped in single quotes; for example, a title of News yields 'News'.
                // An empty title resets the name to "A video".
                currentVideoName = "'" + title + "'";
            } else {
                currentVideoName = "A video";
            }
        }

        updateBodyText();
    }

    public final void updateRequestedVideo() {
        VideoItem requestedVideo = VideoSessionManager.getInstance().getRequestedVideo();
        if (requestedVideo != null) {
            Logger.d(TAG, "Requested Video Info = " + requestedVideo.toString());

            String imageUrl = requestedVideo.getImageUrl();
            if (!imageUrl.isEmpty()) {
                requestedVideoView.setPosterImageWithCallback(imageUrl, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        requestedVideoView.showPosterBitmap();
                    }

                    @Override
                    public void onFailure(BelsarioError error) {

                    }
                });
            }

            String title = requestedVideo.getTitle();
            if (!title.isEmpty()) {
                requestedVideoName = "'" + title + "'";
            } else {
                // Example: no requested video keeps the onCreate default "the requested video",
                // while a requested video with an empty title sets "requested video".
                requestedVideoName = "requested video";
            }
        }

        updateBodyText();
    }

    public final void updateBodyText() {
        // Example: a current title News with no requested video formats with 'News' and "the
        // requested video".
        String text = String.format(this.bodyFormat, currentVideoName, requestedVideoName);
        bodyTextView.setText(text);
    }

    public final void onCancelClicked() {
        SwitchVideoContract.Presenter controller = getController();
        // A null controller means no presenter is attached, and the click is ignored.
        if (controller != null) {
            controller.onCancelSwitch();
        }
    }

    public final void onConfirmClicked() {
        SwitchVideoContract.Presenter controller = getController();
        if (controller != null) {
            controller.onConfirmSwitch();
        }
    }
}
