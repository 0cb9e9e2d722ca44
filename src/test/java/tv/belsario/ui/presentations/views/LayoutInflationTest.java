package tv.belsario.ui.presentations.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.PinDigitField;
import tv.belsario.R;

/**
 * Each case builds views under RemoteActivity's theme, from a layout or from a view class that
 * inflates its own layout, and checks that the layout's views and the styled attributes arrived.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutInflationTest {

    interface Build {
        View build(Context context);
    }

    interface Check {
        void check(Context context, View view);
    }

    static final int[] DIGITS = {R.id.pinNumZero, R.id.pinNumOne, R.id.pinNumTwo, R.id.pinNumThree, R.id.pinNumFour,
            R.id.pinNumFive, R.id.pinNumSix, R.id.pinNumSeven, R.id.pinNumEight, R.id.pinNumNine};

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> cases() {
        return Arrays.asList(new Object[][]{
                {"overlay dialog", layout(R.layout.vzb_fragment_overlay), (Check) (context, view) -> {
                    assertTrue(view.findViewById(R.id.vzb_overlay_layout) instanceof DialogView);
                    DimmerLayer dimmer = view.findViewById(R.id.vzb_dialog_dimmer_layer);
                    assertEquals(0.6f, dimmer.getAlphaMax(), 1e-3f);
                    assertEquals(0.6f, dimmer.getAlpha(), 1e-3f);
                    assertTrue(view.findViewById(R.id.vzb_dialog_content_container) instanceof ViewGroup);
                }},
                {"device list row", layout(R.layout.vzb_layout_device_list_item), (Check) (context, view) -> {
                    ProgressBar loading = view.findViewById(R.id.device_loadingBar);
                    assertTrue(loading.getIndeterminateDrawable() instanceof RotateDrawable);
                    ProgressBar turningOn = view.findViewById(R.id.device_turningOn);
                    assertEquals(BelsarioProgressLoadingBar.MAX_PROGRESS, turningOn.getMax());
                    ClipDrawable progress = (ClipDrawable) ((LayerDrawable) turningOn.getProgressDrawable())
                            .findDrawableByLayerId(android.R.id.progress);
                    assertEquals(0xFFFF7043, ((ShapeDrawable) progress.getDrawable()).getPaint().getColor());
                    assertNotNull(view.<android.widget.ImageView>findViewById(R.id.radio_select).getDrawable());
                    assertNotNull(view.findViewById(R.id.divider));
                }},
                {"player controls", layout(R.layout.vzb_view_player_controls), (Check) (context, view) -> {
                    for (int id : new int[]{R.id.playerControls_button1, R.id.playerControls_button2,
                            R.id.vzb_player_control_button_play_pause, R.id.playerControls_button3, R.id.playerControls_button4}) {
                        BelsarioImageButton button = view.findViewById(id);
                        assertTrue(button.getBackground() instanceof StateListDrawable);
                        assertEquals(0xFF00897B, button.checkedSrcColor);
                    }
                }},
                {"keypad", layout(R.layout.vzb_layout_keypad_remote_view_numpad), (Check) (context, view) -> {
                    checkDigits(view);
                    assertTrue(view.findViewById(R.id.pinButtonRightContainer) instanceof ViewGroup);
                }},
                {"pairing card", layout(R.layout.vzb_fragment_tv_pairing_entry), (Check) (context, view) -> {
                    checkDigits(view);
                    assertTrue(view.findViewById(R.id.pinButtonLeftContainer) instanceof ViewGroup);
                    assertTrue(view.findViewById(R.id.pinButtonRightContainer) instanceof ViewGroup);
                    assertTrue(view.findViewById(R.id.vzb_pairingCode_pairingCodeContainer) instanceof FrameLayout);
                    assertTrue(view.<Button>findViewById(R.id.refresh_button).getText().length() > 0);
                }},
                {"classic seek bar", layout(R.layout.vzb_view_video_seekbar_classic), (Check) (context, view) -> {
                    assertTrue(view.<SeekBar>findViewById(R.id.seekBar).getProgressDrawable() instanceof LayerDrawable);
                    LayerDrawable thumb = (LayerDrawable) context.getDrawable(R.drawable.vzb_player_seekbar_thumb_round);
                    assertNotNull(thumb.findDrawableByLayerId(R.id.seekbar_thumb));
                }},
                {"PinDigitField", (Build) PinDigitField::new, (Check) (context, view) ->
                        assertTrue(view.findViewById(R.id.pin_text_field) instanceof EditText)},
                {"BelsarioProgressSpinner", (Build) BelsarioProgressSpinner::new, (Check) (context, view) -> {
                    LayerDrawable layers = (LayerDrawable) ((ProgressBar) view).getProgressDrawable();
                    assertEquals(3, layers.getNumberOfLayers());
                    assertTrue(((ProgressBar) view).getIndeterminateDrawable() instanceof RotateDrawable);
                }},
                {"BelsarioSeekBar", (Build) BelsarioSeekBar::new, (Check) (context, view) ->
                        // the style asks for the round thumb, not the bar drawn in code
                        assertTrue(((SeekBar) view).getThumb() instanceof GradientDrawable)},
                {"delete key", (Build) context -> new BelsarioImageButton(context, null,
                        R.attr.vzb_pairingScreen_numPadDeleteButtonStyle), (Check) (context, view) -> {
                    assertNotNull(((BelsarioImageButton) view).getDrawable());
                    assertTrue(view.getBackground() instanceof StateListDrawable);
                }},
                {"SpacedLinearLayout", (Build) SpacedLinearLayout::new, (Check) (context, view) ->
                        assertEquals(dp(context, 8), ((SpacedLinearLayout) view).childSpacing, 1e-3f)},
                {"ScreenContainerLayout", (Build) context -> new ScreenContainerLayout(context, null), (Check) (context, view) -> {
                    assertEquals((int) dp(context, 16), view.getPaddingLeft());
                    assertTrue(view.getPaddingTop() > 0);
                }},
        });
    }

    public final Build build;
    public final Check check;

    public LayoutInflationTest(String name, Build build, Check check) {
        this.build = build;
        this.check = check;
    }

    @Test
    public void buildsWithItsStyledAttributes() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Belsario_Remote);
        check.check(context, build.build(context));
    }

    static Build layout(int layout) {
        return context -> {
            FrameLayout parent = new FrameLayout(context);
            LayoutInflater.from(context).inflate(layout, parent, true);
            return parent;
        };
    }

    static void checkDigits(View view) {
        for (int digit = 0; digit < DIGITS.length; digit++) {
            assertEquals(String.valueOf(digit), view.<Button>findViewById(DIGITS[digit]).getText().toString());
        }
    }

    static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
