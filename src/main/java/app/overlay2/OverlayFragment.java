/*
 * Hosts an overlay screen: it inflates the overlay layout, finds the ContentView inside it, tags
 * that view and registers itself as the view's content listener. Subclasses place their own
 * content into that view through setContentLayout, which only takes effect once onViewCreated has
 * run. The listener is cleared in onDestroy, and a dismiss from the view removes the fragment from
 * the card stack when it is a ResultListener.
 */
package app.overlay2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;

import app.ui.base.BaseFragment;
import app.ui.base.FragmentController;
import tv.belsario.ui.presentations.views.ContentView;

public class OverlayFragment<CONTROLLER extends FragmentController> extends BaseFragment<CONTROLLER> implements ContentView.ContentListener
{
    public ContentView overlayView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.vzb_fragment_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // With false, the base class hides the action bar if it is showing. Passing true would do
        // nothing.
        setActionBarEnabled(false);
        super.onViewCreated(view, savedInstanceState);
        overlayView = view.findViewById(R.id.vzb_overlay_layout);

        // If the inflated layout lacks this id, overlayView stays null, so the listener is never
        // set and setContentLayout is ignored.
        if (overlayView != null)
        {
            overlayView.setTag("overlay_layout");
            overlayView.setListener(this);
        }
    }

    @Override
    public void onDestroy()
    {
        if (overlayView != null)
        {
            // Detaches this fragment as the view's listener before the base teardown runs.
            overlayView.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss()
    {
        // Takes this card off the stack when dismissed, if this subclass is a card (ResultListener).
        registerListener();
    }

    public void setContentLayout(@LayoutRes int layout)
    {
        if (overlayView != null)
        {
            // Calls made before onViewCreated, or when the view was not found, are dropped without
            // error.
            overlayView.setContentView(layout);
        }
    }

}
