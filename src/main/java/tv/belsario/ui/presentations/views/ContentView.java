/*
 * Abstract FrameLayout base for content panels. Subclasses supply setContentView and refresh, and
 * an optional ContentListener can be attached to hear onDismiss.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

public abstract class ContentView extends FrameLayout {
  public interface ContentListener {
    void onDismiss();
  }

  /**
   * This may be null, so callers must check it before calling onDismiss.
   */
  @Nullable public ContentListener listener;

  public ContentView(Context context) {
    // The shorter constructors chain down with null attrs and style 0.
    this(context, null);
  }

  public ContentView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public abstract void setContentView(@LayoutRes int layout);

  public abstract void refresh();

  public void setListener(@Nullable ContentListener listener) {
    this.listener = listener;
  }

  @Nullable
  public ContentListener getListener() {
    return listener;
  }


}
