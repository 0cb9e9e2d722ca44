/*
 * Shows content in a Material bottom sheet over a dimmer that can be tapped to dismiss. The
 * constructor inflates a fixed layout, finds its parts, and attaches a BottomSheetBehavior that
 * starts hidden. Each state change and slide reaches one internal callback. That callback fades
 * the dimmer, refreshes the blur views, and then passes the event to every listener added through
 * addCallback. setContentView appends content and then calls refresh, which schedules an expand.
 * Hiding the sheet, by dragging or by tapping the dimmer, ends in the ContentListener's onDismiss.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;

/**
 * Layout which can be expanded or collapse by dragging the content-view.
 */
public class BottomSheetLayout extends ContentView {
    public BlurLayer contentBlurLayer;
    public DraggableIdentificationView draggableIndicator;
    public View header;
    public BottomSheetBehavior behavior;
    public DimmerLayer dimmer;

    public final List<BottomSheetBehavior.BottomSheetCallback> callbacks
            = new ArrayList<>();

    /**
     * The only callback set on the behavior; extra listeners go through the callbacks list rather
     * than replacing this one.
     */
    public BottomSheetBehavior.BottomSheetCallback sheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Registered listeners hear the new state before the dismiss listener runs.
            dispatchStateChanged(bottomSheet, newState);

            // Only the hidden state counts as a dismissal; collapsing to the peek height does not.
            if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                ContentListener listener = getListener();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The dimmer and blur updates run before registered listeners see the same offset.
            setDimmerLayerAlphaWithOffset(slideOffset);

            draggableIndicator.updateBlur();
            contentBlurLayer.enableParentHierarchySource();

            dispatchSlide(bottomSheet, slideOffset);
        }
    };

    @SuppressWarnings("unused")
    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public BottomSheetLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public BottomSheetLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must come first: every findViewById below and in initBehavior resolves ids from this
        // inflated layout.
        inflate(context, R.layout.vzb_bottom_sheet_layout, this);

        dimmer = findViewById(R.id.vzb_bottom_sheet_dimmer_layer);
        dimmer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // behavior is assigned in initBehavior later in the constructor, so it is set by
                // the time any tap arrives.
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        header = findViewById(R.id.vzb_bottom_sheet_header);
        draggableIndicator = findViewById(R.id.vzb_bottom_sheet_draggable_indicator);
        contentBlurLayer = findViewById(R.id.vzb_bottom_sheet_content_blur_layer);

        clipToRoundedOutline();

        // Runs last because BottomSheetBehavior.from needs the inflated sheet view, and the sheet
        // callback touches the dimmer and blur views found above.
        initBehavior();
    }

    private void setDimmerLayerAlphaWithOffset(float slideOffset) {
        // Below the collapsed position (negative offset) the dimmer fades out towards hidden;
        // otherwise it keeps its maximum alpha

        float alphaMax = dimmer.getAlphaMax();
        if (slideOffset < 0f) {
            // Offsets between -1 (hidden) and 0 (collapsed) scale the alpha linearly, e.g.
            // alphaMax 0.6 at offset -0.25 gives 0.6 * 0.75 = 0.45, and at -1 gives 0.
            alphaMax *= (1 + slideOffset);
        }
        dimmer.setAlpha(alphaMax);
    }

    @Override
    @SuppressWarnings("unused")
    public void setContentView(@LayoutRes int viewId) {
        // Inflated with no parent, so the layout's root layout_ attributes are dropped and addView
        // gives the view the container's default params.
        View view = View.inflate(getContext(), viewId, null);
        ViewGroup container = findViewById(R.id.vzb_bottom_sheet_content_container);
        // Each call appends another view, so calling twice stacks two content views in the
        // container.
        container.addView(view);

        refresh();
    }

    @Override
    @SuppressWarnings({"WeakerAccess", "unused"})
    public void refresh() {
        // The expand runs 100 ms later on the UI thread; each call posts its own expand.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, 100L);
    }

    @NonNull
    @SuppressWarnings("unused")
    public BottomSheetBehavior getBottomSheetBehavior() {
        return behavior;
    }

    @SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused"})
    public void addCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        // Duplicates are kept and are called once per registration; removeCallback drops only one
        // occurrence.
        callbacks.add(callback);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public void removeCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        callbacks.remove(callback);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public View getHeaderView() {
        return header;
    }

    public final void initBehavior() {
        // BottomSheetBehavior.from throws if the sheet view is not a direct CoordinatorLayout
        // child with this behavior in its layout params.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(
                findViewById(R.id.vzb_bottom_sheet_bottom_sheet));

        this.behavior = bottomSheetBehavior;
        bottomSheetBehavior.setBottomSheetCallback(sheetCallback);
        // Hideable is needed for the hidden start state and for the dimmer tap; with skipCollapsed
        // false, a downward drag from expanded stops at the peek height first.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setSkipCollapsed(false);
        // Start hidden
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public final void dispatchStateChanged(@NonNull View bottomSheet, int newState) {
        for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
            callback.onStateChanged(bottomSheet, newState);
        }
    }

    public final void dispatchSlide(@NonNull View bottomSheet, float slideOffset) {
        for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
            callback.onSlide(bottomSheet, slideOffset);
        }
    }

    public final void clipToRoundedOutline() {
        // Round the top corners of the content; the outline extends below the view so the
        // bottom corners stay square
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View bottomSheetContent = findViewById(R.id.vzb_bottom_sheet_content);
            bottomSheetContent.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int roundingRadius = 35;
                    // The radius is 35 px. For a 400 x 600 view the rectangle is 0,0,400,635, so
                    // the rounded bottom corners fall outside the view and only the top ones clip.
                    outline.setRoundRect(0, 0, view.getWidth(), (int)(view.getHeight() + roundingRadius), roundingRadius);
                }
            });
            bottomSheetContent.setClipToOutline(true);
        }
    }
}
