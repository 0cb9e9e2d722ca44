/*
 * Shows an ad companion card, an image fetched from the status's companion image URL plus a
 * remaining-time label, and is driven by repeated updateCard calls with playback status. The flags
 * needsFetch and hasCard control the fetch: the first update after construction or after clearCard
 * starts one image load, and clearCard resets both flags so the next update loads again. The card
 * appears only once its image has arrived and playback has passed position 1, sliding in from the
 * bottom. clearCard slides it out and hides it. Tapping a loaded card opens status.extra as a URI.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewHelper;
import app.playback.MediaStatus2;

import tv.belsario.R;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

public class BelsarioCompanionCardView extends FrameLayout {

    public static final String TAG = "BelsarioCompanionCardView";

    public BelsarioImageView companionImage;
    public BelsarioTextView companionText;

    /**
     * Set false before the load starts, so later updates during the same card never fetch again,
     * even if the load fails.
     */
    public boolean needsFetch = true;
    /**
     * Starts true, so a clearCard before any update still runs the reset branch, including the
     * slide-out animation.
     */
    public boolean hasCard = true;

    public BelsarioCompanionCardView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BelsarioCompanionCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BelsarioCompanionCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioCompanionCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Public interface
     */
    public void updateCard(final MediaStatus2 status) {
        if(needsFetch){
            needsFetch = false;
            hasCard = true;
            setImageAndClickThrough(status);
        }
        // shouldShowCard is false once the view is visible, so showCard and its slide-in run once
        // per visible period.
        if(shouldShowCard(status)) {
            showCard();
        }
        // Refreshed on every update while visible. For example, duration 30 and position 12 pass
        // 18 to the display formatter.
        if(BelsarioCompanionCardView.this.getVisibility() == VISIBLE) {
            companionText.setText("Ad: " + StringUtils.getDisplayTimeText(status.duration - status.position));
        }
    }

    public void clearCard(){
        Logger.v(TAG, "Clearing companion card");
        // Only the first clear after a card resets the image and listener and animates out; hiding
        // happens on every call.
        if(hasCard){
            hasCard = false;
            needsFetch = true;
            // shouldShowCard requires a non-null drawable, so clearing it stops the next card from
            // showing with this card's image before its own loads.
            companionImage.setImageDrawable(null);
            BelsarioCompanionCardView.this.setOnClickListener(null);
            animateOut();
        }
        BelsarioCompanionCardView.this.setVisibility(GONE);
    }

    /**
     * Internal functions
     */
    public final void initViews() {
        View.inflate(getContext(), R.layout.vzb_view_companion_card, this);
        companionImage = findViewById(R.id.companion_image);
        companionText = findViewById(R.id.companion_text);
    }

    public final void showCard() {
        Logger.v(TAG, "showing companion card");
        BelsarioCompanionCardView.this.setVisibility(VISIBLE);
          animateIn();

    }
    /**
     * A null URL, an empty URL or the literal "UNKNOWN" all mean no card.
     */
    public final boolean isCardAvailable(final MediaStatus2 status) {
        Logger.v(TAG, status.toString());
        return status.companionImageUrl != null &&
                !status.companionImageUrl.isEmpty() &&
                !status.companionImageUrl.equals("UNKNOWN");
    }

    /**
     * All three must hold: the card is hidden, its image has loaded, and position is above 1.
     */
    public final boolean shouldShowCard(final MediaStatus2 status) {
        return BelsarioCompanionCardView.this.getVisibility() == GONE &&
                companionImage.getDrawable() != null &&
                status.position > 1;
    }

    /**
     * When no card is available nothing loads, the drawable stays null, and the card stays hidden
     * until clearCard resets the flags.
     */
    private void setImageAndClickThrough(final MediaStatus2 status){
        if(isCardAvailable(status)){
            Logger.v(TAG, "Fetching companion card");
            // Set the image
            ViewHelper.loadBitmap(status.companionImageUrl, new ICommandCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap image) {
                    Logger.v(TAG, "Companion card fetched");
                    companionImage.setImageBitmap(image);
                    // The listener is attached only after the image arrives, so a card without an
                    // image has no click-through.
                    setClickListener(status);
                }
                // On failure the drawable stays null and needsFetch stays false, so the card never
                // shows and no retry happens until clearCard.
                @Override
                public void onFailure(BelsarioError error) {
                    // fail silently
                }
            });
        }else{
            Logger.v(TAG, "Companion card not available");
        }
    }

    private void setClickListener(final MediaStatus2 status){
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the status captured when the fetch started, not the latest update's.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(status.extra));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.v(TAG, "No activity to open companion click-through");
                }
            }
        });
    }

    /**
     * Animation
     */
    public final void animateIn(){
        Animation transition = AnimationUtils.loadAnimation(getContext(), R.anim.vzb_slide_in_bottom);
        // These durations replace those in the animation resources: 500 ms in and 300 ms out.
        transition.setDuration(500);
        BelsarioCompanionCardView.this.startAnimation(transition);
    }

    public final void animateOut(){
        Animation transition = AnimationUtils.loadAnimation(getContext(), R.anim.vzb_slide_out_bottom);
        transition.setDuration(300);
        BelsarioCompanionCardView.this.startAnimation(transition);
    }
}
