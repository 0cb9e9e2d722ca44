/*
 * Overlay that reports whether the main video is buffering or loading and shows a matching label.
 * VideoStatusOverlay.updateStatus calls shouldShow and makes the view VISIBLE for those two
 * statuses and GONE for every other. Every constructor runs init after the superclass constructor,
 * and init inflates the layout and looks up the label.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BelsarioTextView;

public class ContentStatusView extends VideoStatusOverlay {
    public BelsarioTextView loadingLabel;

    public ContentStatusView(Context context) {
        this(context, null);
    }

    public ContentStatusView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.vzb_contentStatusViewStyle);
    }

    public ContentStatusView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context, attributeSet, i, 0);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ContentStatusView(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        init(context, attributeSet, i, i2);
    }

    public void init(Context context, AttributeSet attributeSet, int i, int i2) {
        LayoutInflater.from(context).inflate(R.layout.vzb_view_content_status, this);
        ViewGroup viewGroup = (ViewGroup) this.findViewById(R.id.vzb_player_loadingContainer);
        // -1 is MATCH_PARENT, so the loading container fills this overlay in both dimensions
        // whatever the layout file declares.
        viewGroup.getLayoutParams().height = -1;
        viewGroup.getLayoutParams().width = -1;

        this.loadingLabel = (BelsarioTextView) this.findViewById(R.id.player_loadingLabel);
    }

    @Override
    public boolean shouldShow(VideoStatusMessage videoStatusMessage) {
        // equals is called on the literal, so a null status falls through to false.
        if ("BUFFERING".equals(videoStatusMessage.getVideoStatus())) {
            this.loadingLabel.setText("Buffering");
            return true;
        } else if ("LOADING".equals(videoStatusMessage.getVideoStatus())) {
            this.loadingLabel.setText("Loading");
            return true;
        }
        return false;
    }
}
