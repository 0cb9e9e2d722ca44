/*
 * Base for status overlays that receive VideoStatusMessage updates and show or hide themselves.
 * updateStatus asks shouldShow and sets VISIBLE or GONE. Subclasses override shouldShow to pick
 * the statuses they react to and to update their content.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import tv.belsario.sync.message.VideoStatusMessage;

public class VideoStatusOverlay extends RelativeLayout implements VideoStatusListener {
    public VideoStatusOverlay(Context context) {
        super(context);
    }

    public VideoStatusOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoStatusOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoStatusOverlay(Context context, AttributeSet attrs, int defStyleAttr, int i) {
        super(context, attrs, defStyleAttr, i);
    }

    @Override
    public void updateStatus(VideoStatusMessage message) {
        if (this.shouldShow(message)) {
            // GONE rather than INVISIBLE, so a hidden overlay takes no layout space.
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
    }

    public boolean shouldShow(VideoStatusMessage message) {
        // The default keeps the overlay visible for every message.
        return true;
    }
}
