/*
 * Shows one device as an icon, a name and a type, taken from an inflated layout. A layout style
 * decides which of the three parts are visible, and an icon style picks either a tinted generic
 * drawable or a per-device resource. Construction inflates the layout, finds the children and
 * reads styled attributes into fields, but shows no real device until setDevice stores one and
 * applies the style, the icon and the texts in that order. In the layout editor a sample icon and
 * name are shown instead. resizeIcon scales an icon that is already laid out.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.device.DeviceInstance;
import app.imaging.ViewHelper;

import tv.belsario.R;
import tv.belsario.utils.Logger;

/**
 * View that displays the device icon and name.
 */
public class DeviceInfoView extends FrameLayout {

    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutStyle {}
    /**
     * Integer values of vzb_layoutStyle as switched on in applyLayoutStyle; any other value leaves
     * visibilities as inflated.
     */
    public static final int LAYOUT_TEXT_ONLY = 0;
    public static final int LAYOUT_TEXT_AND_TYPE = 1;
    public static final int LAYOUT_ICON_AND_NAME = 2;
    public static final int LAYOUT_ICON_NAME_AND_TYPE = 3;
    public static final int LAYOUT_ICON_ONLY = 4;


    public static final int ICON_GENERIC = 0;
    public static final int ICON_DEVICE = 1;
    public SquareImageView icon;
    public ViewGroup textContainer;
    public BelsarioTextView friendlyName;
    public BelsarioTextView deviceType;

    /**
     * Defaults kept when the matching attribute is absent from the view's XML, style and theme.
     */
    public int layoutStyle = LAYOUT_ICON_AND_NAME;

    public int iconStyle = ICON_DEVICE;

    public DeviceInstance device;

    public Drawable genericIcon;
    /**
     * Zero is treated as "no tint" in applyIcon, so a fully transparent color set here is never
     * applied.
     */
    public int iconTint;
    public float genericIconLeftMargin;
    /**
     * Applied only by the two text-only layout styles.
     */
    public float textContainerLeftMargin;

    public DeviceInfoView(Context context) {
        this(context, null);
    }

    public DeviceInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceInfoViewStyle);
    }

    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Attributes are read with the vzb_deviceInfoViewStyle attribute, not the defStyleAttr
        // passed to this constructor.
        initViews(context, attrs, R.attr.vzb_deviceInfoViewStyle, defStyleRes);
    }

    /**
     * Resal el icono resultante según la relación pasada por parámetro
     * @param ratio raito en el que se modifica el tamaño del icono. Número fraccional: 1.25, 0.5, 3. Los valores mayores a 1 lo agrandan.
     */
    public void resizeIcon(float ratio) {
        // Uses the laid-out size, so before the first layout the height is 0 and the icon is sized
        // to 0.
        int height = icon.getHeight();
        int width = icon.getWidth();

        // Width takes the height too, keeping the icon square: height 80 with ratio 1.25 gives 100
        // x 100.
        int resizedIconHeight = (int)(height * ratio);

        icon.getLayoutParams().height = resizedIconHeight;
        icon.getLayoutParams().width = resizedIconHeight;

        Logger.v("DeviceInfoView", String.format("resizing device icon from H-W %d, %d to %d %d", height, width, resizedIconHeight, resizedIconHeight));

        // Requires the current drawable to be a BitmapDrawable, or the cast throws. Scaling starts
        // from the current bitmap, so repeated calls compound, e.g. 64 px becomes 80 at 1.25 and
        // 100 after a second call.
        Bitmap bitmap = ((BitmapDrawable)icon.getDrawable()).getBitmap();
        int iconSize = (int)(bitmap.getHeight() * ratio);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false);
        icon.setImageBitmap(scaledBitmap);
    }

    /**
     * device must be non-null, since its name and type are read directly.
     */
    public void setDevice(DeviceInstance device) {
        this.device = device;
        applyLayoutStyle();
        applyIcon();
        friendlyName.setText(this.device.friendlyName);
        deviceType.setText(this.device.getDeviceType().getDisplayName());
    }

    public final void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_device_info, this);

        // Find the different views in the layout
        icon = findViewById(R.id.deviceinfo_icon);
        textContainer = findViewById(R.id.deviceinfo_text_container);
        friendlyName = findViewById(R.id.deviceinfo_friendly_name);
        deviceType = findViewById(R.id.deviceinfo_device_type);

        // Runs after the lookups above because it may change the icon's layout params.
        readAttributes(context, attrs, defStyleAttr, defStyleRes);

        if (isInEditMode()) {
            applyLayoutStyle();
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_roku_active));
            friendlyName.setText("Roku device");
            return;
        }
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VZBDeviceInfoView,
                defStyleAttr,
                defStyleRes
        );

        // Only attributes actually set are visited, so a missing one keeps its field default, for
        // example genericIcon stays null.
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBDeviceInfoView_vzb_layoutStyle == attr) {
                layoutStyle = a.getInt(R.styleable.VZBDeviceInfoView_vzb_layoutStyle, LAYOUT_ICON_AND_NAME);
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_iconStyle == attr) {
                iconStyle = a.getInt(R.styleable.VZBDeviceInfoView_vzb_iconStyle, ICON_DEVICE);
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_genericDeviceIcon == attr) {
                // Wrapped so that DrawableCompat.setTint in applyIcon can tint it.
                genericIcon = DrawableCompat.wrap(
                        ContextCompat.getDrawable(
                                getContext(),
                                a.getResourceId(R.styleable.VZBDeviceInfoView_vzb_genericDeviceIcon, R.drawable.vzb_ic_media_route_on_mono_dark)
                        ));
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_deviceIconColor == attr) {
                iconTint = a.getColor(R.styleable.VZBDeviceInfoView_vzb_deviceIconColor, Color.WHITE);
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_genericDeviceIconLeftMargin == attr) {
                genericIconLeftMargin = a.getDimension(R.styleable.VZBDeviceInfoView_vzb_genericDeviceIconLeftMargin, 0f);
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_textContainerLeftMarginForTextOnlyTypes == attr) {
                textContainerLeftMargin = a.getDimension(R.styleable.VZBDeviceInfoView_vzb_textContainerLeftMarginForTextOnlyTypes, 0f);
            }
        }
        // Generic icons get their configured left margin
        if (iconStyle == ICON_GENERIC) {
            ((LinearLayout.LayoutParams)icon.getLayoutParams()).leftMargin = (int)genericIconLeftMargin;
        }
        a.recycle();
    }

    public final void applyLayoutStyle() {
        // The text-only cases set the text container margin, but the icon cases never reset it, so
        // a later switch to an icon style keeps that margin.
        switch (layoutStyle) {
            case LAYOUT_TEXT_ONLY:
                icon.setVisibility(GONE);
                friendlyName.setVisibility(VISIBLE);
                deviceType.setVisibility(GONE);
                ((LinearLayout.LayoutParams)textContainer.getLayoutParams()).leftMargin = (int)textContainerLeftMargin;
                break;
            case LAYOUT_TEXT_AND_TYPE:
                icon.setVisibility(GONE);
                friendlyName.setVisibility(VISIBLE);
                deviceType.setVisibility(VISIBLE);
                ((LinearLayout.LayoutParams)textContainer.getLayoutParams()).leftMargin = (int)textContainerLeftMargin;
                break;
            case LAYOUT_ICON_AND_NAME:
                icon.setVisibility(VISIBLE);
                friendlyName.setVisibility(VISIBLE);
                deviceType.setVisibility(GONE);
                break;
            case LAYOUT_ICON_NAME_AND_TYPE:
                icon.setVisibility(VISIBLE);
                friendlyName.setVisibility(VISIBLE);
                deviceType.setVisibility(VISIBLE);
                break;
            case LAYOUT_ICON_ONLY:
                icon.setVisibility(VISIBLE);
                friendlyName.setVisibility(GONE);
                deviceType.setVisibility(GONE);

                // Centers the whole container inside this FrameLayout; like the margins, this is
                // not undone by the other styles.
                LinearLayout devInfoContainer = findViewById(R.id.deviceinfo_container);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)devInfoContainer.getLayoutParams();
                params.gravity = Gravity.CENTER;
                break;
        }
    }

    public final void applyIcon() {
        if (iconStyle == ICON_GENERIC) {
            // With no generic drawable, the icon is cleared to null.
            if (iconTint != 0 && genericIcon != null) {
                DrawableCompat.setTint(genericIcon, iconTint);
            }
            icon.setImageDrawable(genericIcon);
        }
        else {
            // Reads the stored device, so this branch needs setDevice to have supplied one.
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), ViewHelper.getDeviceIconRes(device)));
        }
    }

}
