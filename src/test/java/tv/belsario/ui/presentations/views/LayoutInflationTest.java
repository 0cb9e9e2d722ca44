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
                {"BelsarioDeviceListScanningView", (Build) BelsarioDeviceListScanningView::new, (Check) (context, view) -> {
                    ProgressBar loading = view.findViewById(R.id.device_loadingBar);
                    assertTrue(loading.getIndeterminateDrawable() instanceof RotateDrawable);
                    ProgressBar turningOn = view.findViewById(R.id.device_turningOn);
                    assertEquals(BelsarioProgressLoadingBar.MAX_PROGRESS, turningOn.getMax());
                    ClipDrawable progress = (ClipDrawable) ((LayerDrawable) turningOn.getProgressDrawable())
                            .findDrawableByLayerId(android.R.id.progress);
                    assertEquals(0xFFFF7043, ((ShapeDrawable) progress.getDrawable()).getPaint().getColor());
                    assertNotNull(view.<android.widget.ImageView>findViewById(R.id.radio_select).getDrawable());
                    assertEquals(View.INVISIBLE, view.findViewById(R.id.divider).getVisibility());
                }},
                {"BelsarioPlayerControlsView", (Build) BelsarioPlayerControlsView::new, (Check) (context, view) -> {
                    BelsarioPlayerControlsView controls = (BelsarioPlayerControlsView) view;
                    for (BelsarioImageButton button : new BelsarioImageButton[]{controls.button1, controls.button2,
                            controls.playPauseButton, controls.button3, controls.button4}) {
                        assertTrue(button.getBackground() instanceof StateListDrawable);
                        assertEquals(0xFF00897B, button.checkedSrcColor);
                    }
                    // the default slots: empty, rewind, stop, empty
                    assertEquals(View.GONE, controls.button1.getVisibility());
                    assertEquals(R.id.vzb_player_control_button_rewind_30_seconds, controls.button2.getId());
                }},
                {"KeypadRemoteView", (Build) KeypadRemoteView::new, (Check) (context, view) -> {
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
                {"styleable pairing card", layout(R.layout.vzb_fragment_styleable_pairing_card),
                        has(R.id.vzb_pairingCode_pinCodeInstructions, BelsarioTextView.class)},
                {"BelsarioVideoSeekBar", (Build) BelsarioVideoSeekBar::new, (Check) (context, view) -> {
                    assertTrue(view.<SeekBar>findViewById(R.id.seekBar).getProgressDrawable() instanceof LayerDrawable);
                    LayerDrawable thumb = (LayerDrawable) context.getDrawable(R.drawable.vzb_player_seekbar_thumb_round);
                    assertNotNull(thumb.findDrawableByLayerId(R.id.seekbar_thumb));
                }},
                {"BelsarioDeviceSelectionPhoneView", (Build) BelsarioDeviceSelectionPhoneView::new, (Check) (context, view) ->
                        assertTrue(view.<TextView>findViewById(R.id.vzb_deviceListItem_friendlyNameTextView).getText().length() > 0)},
                {"BelsarioDeviceSelectionErrorView", (Build) BelsarioDeviceSelectionErrorView::new,
                        has(R.id.vzb_deviceSelectionError_learnMoreButton, View.class)},
                {"ActionControlsView", (Build) ActionControlsView::new, (Check) (context, view) ->
                        assertTrue(view.findViewById(R.id.vzb_actionControls_confirm) instanceof BelsarioButton)},
                {"AudioControlSeekBar", (Build) AudioControlSeekBar::new, has(R.id.audioControlSlider_seekbar, BelsarioSeekBar.class)},
                {"BelsarioAnimatedIconView", (Build) BelsarioAnimatedIconView::new, (Check) (context, view) ->
                        assertNotNull(view.<ImageView>findViewById(R.id.foreground).getDrawable())},
                {"BelsarioCompanionCardView", (Build) BelsarioCompanionCardView::new, has(R.id.companion_image, ImageView.class)},
                {"BelsarioTVBundle", (Build) BelsarioTVBundle::new, has(R.id.vzb_televisionBundle_belsarioIcon, BelsarioAnimatedIconView.class)},
                {"StyleableBelsarioTVBundle", (Build) StyleableBelsarioTVBundle::new,
                        has(R.id.vzb_televisionBundle_phoneIcon, BelsarioImageView.class)},
                {"BelsarioTelevisionView", (Build) BelsarioTelevisionView::new, has(R.id.vzb_televisionView_belsarioIcon, BelsarioAnimatedIconView.class)},
                {"StyleableBelsarioTelevisionView", (Build) StyleableBelsarioTelevisionView::new,
                        has(R.id.vzb_televisionView_appStoreOverlayContainer, ViewGroup.class)},
                {"BelsarioVideoControlSeekBar", (Build) BelsarioVideoControlSeekBar::new, has(R.id.videoSeekBar_seekBar, SeekBar.class)},
                {"VideoSeekBarControl", (Build) VideoSeekBarControl::new, has(R.id.videoSeekBar_seekBar_v3, SeekBar.class)},
                {"BlurLayer", (Build) BlurLayer::new, has(R.id.vzb_blur_layer_source, BlurSourceView.class)},
                {"BodyPlayerLayout", (Build) BodyPlayerLayout::new, has(R.id.body_player_image, ImageView.class)},
                {"FooterPlayerLayout", (Build) FooterPlayerLayout::new, has(R.id.vzb_footer_player_layout_title, BelsarioTextView.class)},
                {"HeaderPlayerLayout", (Build) HeaderPlayerLayout::new, has(R.id.vzb_header_player_layout_device_details, DeviceInfoView.class)},
                {"BottomSheetLayout", (Build) BottomSheetLayout::new, has(R.id.vzb_bottom_sheet_dimmer_layer, DimmerLayer.class)},
                {"DeviceListBottomSheetView", layout(R.layout.vzb_fragment_device_selection_cast_button_overlay),
                        has(R.id.device_list_view, DeviceListView.class)},
                {"DeviceListDialogView", layout(R.layout.vzb_fragment_device_selection_smart_play_overlay),
                        has(R.id.device_list_view, DeviceListView.class)},
                {"DeviceListView", (Build) DeviceListView::new, has(R.id.deviceList_title, BelsarioTextView.class)},
                {"DeviceInfoView", (Build) DeviceInfoView::new, has(R.id.deviceinfo_icon, SquareImageView.class)},
                {"DeviceInfoStackView", (Build) DeviceInfoStackView::new, (Check) (context, view) ->
                        assertTrue(((ViewGroup) view).getChildAt(0) instanceof DeviceInfoView)},
                {"DeviceStatusView", (Build) DeviceStatusView::new, has(R.id.devicestatus_device_info, DeviceInfoView.class)},
                {"DeviceListItemView", (Build) DeviceListItemView::new, has(R.id.deviceListItem_turningOn, ProgressBar.class)},
                {"DraggableIdentificationView", (Build) DraggableIdentificationView::new,
                        has(R.id.vzb_draggable_indicator_blur_layer, BlurLayer.class)},
                {"CastIntroductionView", layout(R.layout.vzb_fragment_cast_introduction_overlay), (Check) (context, view) ->
                        assertNotNull(view.<CastIntroductionView>findViewById(R.id.vzb_castIntroduction_introduction_view).getDeviceListView())},
                {"FindingDeviceView", layout(R.layout.vzb_fragment_finding_device_overlay), has(R.id.header_stack_view, HeaderStackView.class)},
                {"SmartInstallView", layout(R.layout.vzb_fragment_smart_install_overlay), (Check) (context, view) ->
                        assertNotNull(view.<SmartInstallView>findViewById(R.id.vzb_smartinstall_introduction_view).getActionControlsView())},
                {"PlayerControlsStackView", (Build) PlayerControlsStackView::new, (Check) (context, view) ->
                        assertNotNull(((PlayerControlsStackView) view).playbackButtons)},
                {"TitledImageView", (Build) TitledImageView::new, has(R.id.titledimage_image, AspectRatioImageView.class)},
                {"BackgroundLayer", layout(R.layout.vzb_activity_remote), (Check) (context, view) ->
                        assertTrue(((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(0) instanceof BackgroundLayer)},
                {"RemoteButton", (Build) RemoteButton::new, (Check) (context, view) -> assertNotNull(view.getForeground())},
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
        // the views run inside the SDK, which holds the application context
        BelsarioContext.getInstance().setContextForTesting(RuntimeEnvironment.getApplication());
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

    static Check has(int id, Class<?> type) {
        return (context, view) -> assertTrue(type.isInstance(view.findViewById(id)));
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
