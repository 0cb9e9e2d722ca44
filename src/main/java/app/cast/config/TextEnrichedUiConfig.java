/*
 * Post-processes the delegate's copy: each text getter takes the superclass value and runs it
 * through a UiConfigTextEnricher, which fills device type and app name placeholders and turns icon
 * tokens into image spans. Most getters then call toString, which keeps the characters but
 * discards the spans, so an icon token shows up as a single space; only getSubtitle returns the
 * spanned result. Footer and caption text pass through unenriched.
 */
package app.cast.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TextEnrichedUiConfig extends DelegatingCastConfig {

    @NonNull
    public final UiConfigTextEnricher textEnricher;

    /**
     * The enricher keeps the application context rather than the one passed in.
     */
    public TextEnrichedUiConfig(@Nullable UiConfigProvider delegate, @NonNull Context context) {
        super(delegate);
        textEnricher = new UiConfigTextEnricher(context);
    }

    @NonNull
    @Override
    public String getTitle() {
        // With the title Play on your <remote_device_screen_type> on a small screen, the result is
        // Play on your phone.
        return textEnricher.enrich(super.getTitle()).toString();
    }

    @NonNull
    @Override
    public String getMessage() {
        return textEnricher.enrich(super.getMessage()).toString();
    }

    @NonNull
    @Override
    public String getButtonText() {
        return textEnricher.enrich(super.getButtonText()).toString();
    }

    @NonNull
    @Override
    public String getHintText() {
        return textEnricher.enrich(super.getHintText()).toString();
    }

    @NonNull
    @Override
    public String getTagline() {
        return textEnricher.enrich(super.getTagline()).toString();
    }

    @NonNull
    @Override
    public String getDeviceName() {
        return textEnricher.enrich(super.getDeviceName()).toString();
    }

    @NonNull
    @Override
    public String getPromptText() {
        return textEnricher.enrich(super.getPromptText()).toString();
    }

    @NonNull
    @Override
    public String getCancelText() {
        return textEnricher.enrich(super.getCancelText()).toString();
    }

    @NonNull
    @Override
    public String getConfirmText() {
        return textEnricher.enrich(super.getConfirmText()).toString();
    }

    @NonNull
    @Override
    public String getSecondaryText() {
        return textEnricher.enrich(super.getSecondaryText()).toString();
    }

    @NonNull
    @Override
    public String getHelpText() {
        return textEnricher.enrich(super.getHelpText()).toString();
    }

    @NonNull
    @Override
    public String getErrorText() {
        return textEnricher.enrich(super.getErrorText()).toString();
    }

    @NonNull
    @Override
    public String getSuccessText() {
        return textEnricher.enrich(super.getSuccessText()).toString();
    }

    @NonNull
    @Override
    public String getWarningText() {
        return textEnricher.enrich(super.getWarningText()).toString();
    }

    @NonNull
    @Override
    public String getInfoText() {
        return textEnricher.enrich(super.getInfoText()).toString();
    }

    @NonNull
    @Override
    public String getActionText() {
        return textEnricher.enrich(super.getActionText()).toString();
    }

    @Override
    public String getStatusText() {
        // Not marked NonNull, but enrich maps a null from the superclass to an empty string, so
        // this never returns null.
        return textEnricher.enrich(super.getStatusText()).toString();
    }

    @Override
    public String getNoticeText() {
        return textEnricher.enrich(super.getNoticeText()).toString();
    }

    @NonNull
    @Override
    public String getHeaderText() {
        return textEnricher.enrich(super.getHeaderText()).toString();
    }

    @NonNull
    @Override
    public String getTooltipText() {
        return textEnricher.enrich(super.getTooltipText()).toString();
    }

    @NonNull
    @Override
    public String getLabelText() {
        return textEnricher.enrich(super.getLabelText()).toString();
    }

    @NonNull
    @Override
    public CharSequence getSubtitle() {
        // The only getter that keeps the spanned CharSequence, so icon tokens render as images
        // here.
        return textEnricher.enrich(super.getSubtitle());
    }

    @NonNull
    @Override
    public CharSequence getDescription() {
        // Declared as CharSequence yet converted to String, so any icon span is lost and only its
        // placeholder space remains.
        return textEnricher.enrich(super.getDescription()).toString();
    }

    @NonNull
    @Override
    public String getFooterText() {
        // Returned exactly as the superclass gives it, with placeholders left unreplaced.
        return super.getFooterText();
    }

    @NonNull
    @Override
    public String getCaptionText() {
        return super.getCaptionText();
    }
}
