/*
 * Builds each of the SDK's views and layouts under the remote theme and checks both that
 * construction succeeds and that the styled values their code depends on took effect. The
 * parameterized runner turns each row of cases() into one instance holding a name, a Build and a
 * Check. It then runs buildsWithItsStyledAttributes on that instance, which sets up the SDK
 * context, wraps the application in Theme_Belsario_Remote, builds the view and hands it to the
 * check. A Build is either layout(id), which inflates a layout resource, or a constructor
 * reference that takes a Context. Rows with nothing beyond construction to verify use INFLATES.
 */
package tv.belsario.ui.presentations.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.DeviceInfoStackView;
import app.ui.DeviceListItemView;
import app.ui.PinDigitField;
import app.ui.VideoSeekBarControl;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.RemoteButton;
import tv.belsario.ui.presentations.views.digitalRemotes.KeypadRemoteView;
import tv.belsario.R;

/**
 * Each case builds views under RemoteActivity's theme, from a layout or from a view class that
 * inflates its own layout, and checks that it builds and that the styled attributes its code reads arrived.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutInflationTest {

    /**
     * Its one method takes a Context, so view constructors such as X::new and lambdas both fit it.
     */
    interface Build {
        View build(Context context);
    }

    /**
     * The check receives the context used to build the view, so dp conversions use the same
     * display metrics.
     */
    interface Check {
        void check(Context context, View view);
    }

    /**
     * Ordered so that the index equals the digit label; checkDigits relies on this.
     */
    static final int[] DIGITS = {R.id.pinNumZero, R.id.pinNumOne, R.id.pinNumTwo, R.id.pinNumThree, R.id.pinNumFour,
            R.id.pinNumFive, R.id.pinNumSix, R.id.pinNumSeven, R.id.pinNumEight, R.id.pinNumNine};

    /**
     * "{0}" names each run after the row's first element, so a failure reports the case by name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> cases() {
        // Each row matches the constructor's (String, Build, Check) order, and the casts give the
        // lambdas a target type inside Object[].
        return Arrays.asList(new Object[][]{
                {"overlay dialog", layout(R.layout.vzb_fragment_overlay), (Check) (context, view) -> {
                    DimmerLayer dimmer = view.findViewById(R.id.vzb_dialog_dimmer_layer);
                    // Both the ceiling and the current alpha must be 0.6 right after inflation;
                    // the float comparison uses a 1e-3 tolerance.
                    assertEquals(0.6f, dimmer.getAlphaMax(), 1e-3f);
                    assertEquals(0.6f, dimmer.getAlpha(), 1e-3f);
                }},
                {"BelsarioDeviceListScanningView", (Build) BelsarioDeviceListScanningView::new, (Check) (context, view) -> {
                    ProgressBar loading = view.findViewById(R.id.device_loadingBar);
                    // The indeterminate spinner must come out as a rotating drawable, so the style
                    // was applied.
                    assertTrue(loading.getIndeterminateDrawable() instanceof RotateDrawable);
                    ProgressBar turningOn = view.findViewById(R.id.device_turningOn);
                    // The turning-on bar uses the shared MAX_PROGRESS, and its progress layer must
                    // be clipped so that it fills in proportion.
                    assertEquals(BelsarioProgressLoadingBar.MAX_PROGRESS, turningOn.getMax());
                    assertTrue(((LayerDrawable) turningOn.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress) instanceof ClipDrawable);
                    assertNotNull(view.<android.widget.ImageView>findViewById(R.id.radio_select).getDrawable());
                    // INVISIBLE rather than GONE keeps the divider's space in the layout.
                    assertEquals(View.INVISIBLE, view.findViewById(R.id.divider).getVisibility());
                }},
                {"BelsarioPlayerControlsView", (Build) BelsarioPlayerControlsView::new, (Check) (context, view) -> {
                    BelsarioPlayerControlsView controls = (BelsarioPlayerControlsView) view;
                    for (BelsarioImageButton button : new BelsarioImageButton[]{controls.button1, controls.button2,
                            controls.playPauseButton, controls.button3, controls.button4}) {
                        // Each of the five buttons, play/pause included, must have a state-list
                        // background from its style.
                        assertTrue(button.getBackground() instanceof StateListDrawable);
                    }
                    // the default slots: empty, rewind, stop, empty
                    assertEquals(View.GONE, controls.button1.getVisibility());
                    // The second slot must hold the 30-second rewind button.
                    assertEquals(R.id.vzb_player_control_button_rewind_30_seconds, controls.button2.getId());
                }},
                {"KeypadRemoteView", (Build) KeypadRemoteView::new, (Check) (context, view) -> checkDigits(view)},
                {"pairing card", layout(R.layout.vzb_fragment_tv_pairing_entry), (Check) (context, view) -> {
                    checkDigits(view);
                    // The refresh button's label must resolve to non-empty text.
                    assertTrue(view.<Button>findViewById(R.id.refresh_button).getText().length() > 0);
                }},
                {"styleable pairing card", layout(R.layout.vzb_fragment_styleable_pairing_card), INFLATES},
                {"BelsarioVideoSeekBar", (Build) BelsarioVideoSeekBar::new, (Check) (context, view) ->
                        assertTrue(view.<SeekBar>findViewById(R.id.seekBar).getProgressDrawable() instanceof LayerDrawable)},
                {"BelsarioDeviceSelectionPhoneView", (Build) BelsarioDeviceSelectionPhoneView::new, (Check) (context, view) ->
                        assertTrue(view.<TextView>findViewById(R.id.vzb_deviceListItem_friendlyNameTextView).getText().length() > 0)},
                {"BelsarioDeviceSelectionErrorView", (Build) BelsarioDeviceSelectionErrorView::new, INFLATES},
                {"ActionControlsView", (Build) ActionControlsView::new, INFLATES},
                {"AudioControlSeekBar", (Build) AudioControlSeekBar::new, INFLATES},
                {"BelsarioAnimatedIconView", (Build) BelsarioAnimatedIconView::new, (Check) (context, view) ->
                        assertNotNull(view.<ImageView>findViewById(R.id.foreground).getDrawable())},
                {"BelsarioCompanionCardView", (Build) BelsarioCompanionCardView::new, INFLATES},
                {"BelsarioTVBundle", (Build) BelsarioTVBundle::new, INFLATES},
                {"StyleableBelsarioTVBundle", (Build) StyleableBelsarioTVBundle::new, INFLATES},
                {"BelsarioTelevisionView", (Build) BelsarioTelevisionView::new, INFLATES},
                {"StyleableBelsarioTelevisionView", (Build) StyleableBelsarioTelevisionView::new, INFLATES},
                {"BelsarioVideoControlSeekBar", (Build) BelsarioVideoControlSeekBar::new, INFLATES},
                {"VideoSeekBarControl", (Build) VideoSeekBarControl::new, INFLATES},
                {"BlurLayer", (Build) BlurLayer::new, INFLATES},
                {"BodyPlayerLayout", (Build) BodyPlayerLayout::new, INFLATES},
                {"FooterPlayerLayout", (Build) FooterPlayerLayout::new, INFLATES},
                {"HeaderPlayerLayout", (Build) HeaderPlayerLayout::new, INFLATES},
                {"BottomSheetLayout", (Build) BottomSheetLayout::new, INFLATES},
                {"DeviceListBottomSheetView", layout(R.layout.vzb_fragment_device_selection_cast_button_overlay), INFLATES},
                {"DeviceListDialogView", layout(R.layout.vzb_fragment_device_selection_smart_play_overlay), INFLATES},
                {"DeviceListView", (Build) DeviceListView::new, INFLATES},
                {"DeviceInfoView", (Build) DeviceInfoView::new, INFLATES},
                {"DeviceInfoStackView", (Build) DeviceInfoStackView::new, (Check) (context, view) ->
                        assertTrue(((ViewGroup) view).getChildAt(0) instanceof DeviceInfoView)},
                {"DeviceStatusView", (Build) DeviceStatusView::new, INFLATES},
                {"DeviceListItemView", (Build) DeviceListItemView::new, INFLATES},
                {"DraggableIdentificationView", (Build) DraggableIdentificationView::new, INFLATES},
                {"CastIntroductionView", layout(R.layout.vzb_fragment_cast_introduction_overlay), (Check) (context, view) ->
                        assertNotNull(view.<CastIntroductionView>findViewById(R.id.vzb_castIntroduction_introduction_view).getDeviceListView())},
                {"FindingDeviceView", layout(R.layout.vzb_fragment_finding_device_overlay), INFLATES},
                {"SmartInstallView", layout(R.layout.vzb_fragment_smart_install_overlay), (Check) (context, view) ->
                        assertNotNull(view.<SmartInstallView>findViewById(R.id.vzb_smartinstall_introduction_view).getActionControlsView())},
                {"PlayerControlsStackView", (Build) PlayerControlsStackView::new, (Check) (context, view) ->
                        assertNotNull(((PlayerControlsStackView) view).playbackButtons)},
                {"TitledImageView", (Build) TitledImageView::new, INFLATES},
                {"TitledImageView in a theme without its style", (Build) context -> new TitledImageView(
                        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light)), INFLATES},
                {"BackgroundLayer", layout(R.layout.vzb_activity_remote), INFLATES},
                {"RemoteButton", (Build) RemoteButton::new, (Check) (context, view) -> assertNotNull(view.getForeground())},
                {"PinDigitField", (Build) PinDigitField::new, INFLATES},
                {"BelsarioProgressSpinner", (Build) BelsarioProgressSpinner::new, (Check) (context, view) -> {
                    LayerDrawable layers = (LayerDrawable) ((ProgressBar) view).getProgressDrawable();
                    // The spinner's progress drawable must have exactly three layers.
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
                    // Padding is in whole pixels, so the converted float is cast to int before
                    // comparing.
                    assertEquals((int) dp(context, 16), view.getPaddingLeft());
                    assertTrue(view.getPaddingTop() > 0);
                }},
        });
    }

    /**
     * Set once per row by the runner through the constructor.
     */
    public final Build build;
    public final Check check;

    /**
     * The name only titles the run through "{0}"; the instance keeps just build and check.
     */
    public LayoutInflationTest(String name, Build build, Check check) {
        this.build = build;
        this.check = check;
    }

    @Test
    public void buildsWithItsStyledAttributes() {
        // the views run inside the SDK, which holds the application context
        BelsarioContext.getInstance().setContextForTesting(RuntimeEnvironment.getApplication());
        // Styled attributes resolve against this theme, so both builds and checks use this one
        // wrapper.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Belsario_Remote);
        check.check(context, build.build(context));
    }

    /**
     * Inflates into a new FrameLayout with attachToRoot true, so the layout's root takes
     * FrameLayout params and the parent is returned; the checks then look children up with
     * findViewById.
     */
    static Build layout(int layout) {
        return context -> {
            FrameLayout parent = new FrameLayout(context);
            LayoutInflater.from(context).inflate(layout, parent, true);
            return parent;
        };
    }

    /** Nothing more to check than that it builds. */
    static final Check INFLATES = (context, view) -> { };

    /**
     * Each digit button's text must equal its index, e.g. DIGITS[7], pinNumSeven, reads "7".
     */
    static void checkDigits(View view) {
        for (int digit = 0; digit < DIGITS.length; digit++) {
            assertEquals(String.valueOf(digit), view.<Button>findViewById(DIGITS[digit]).getText().toString());
        }
    }

    /**
     * Converts dp to pixels with this context's display metrics; at a density of 2.0, 8dp gives 16
     * pixels.
     */
    static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
