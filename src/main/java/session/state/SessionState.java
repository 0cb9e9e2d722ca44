/*
 * Holds the mutable state of one session, with plain getters and setters that do no checks. The
 * fields are public, so callers can also bypass the setters. Every field marked NonNull starts
 * with a non-null default.
 */
package session.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.entrypoint.EntryPointHandler;
import device.selection.AutoSelector;
import ui.cards.CardType;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.homeos.flows.HomeFlowState;

public class SessionState {

    @NonNull
    public EntryPointHandler.Trigger status = EntryPointHandler.Trigger.UNKNOWN;
    public @NonNull SmartPlayOptions playOptions = new SmartPlayOptions();
    /**
     * Unlike playOptions this starts as null, so getHelpOptions returns null until setHelpOptions
     * has been called.
     */
    public SmartHelpOptions helpOptions = null;
    @Nullable
    public BelsarioRequest request;
    /**
     * Final, so the same AutoSelector serves for the whole life of this object and only its
     * contents change.
     */
    @NonNull
    public final AutoSelector tracker = new AutoSelector();
    // the initial state must not be null, the field is @NonNull
    @NonNull public HomeFlowState flowState = HomeFlowState.DEFAULT;
    /**
     * Card types in the order they were added; repeats are kept.
     */
    @NonNull public ArrayList<CardType> listeners = new ArrayList<>();

    /**
     * Get status
     * @return status
     */
    @NonNull
    public EntryPointHandler.Trigger getStatus() {
        return status;
    }

    /**
     * Save status
     * @param status status
     */
    public void setStatus(@NonNull EntryPointHandler.Trigger status) {
        this.status = status;
    }

    /**
     * Get play options
     * @return play options
     */
    @NonNull
    public SmartPlayOptions getPlayOptions() {
        return playOptions;
    }

    /**
     * Save play options
     * @param playOptions play options
     */
    public void setPlayOptions(@NonNull SmartPlayOptions playOptions) {
        this.playOptions = playOptions;
    }

    public BelsarioRequest getRequest() { return request; }
    public void setRequest(BelsarioRequest request) { this.request = request; }

    public void setHelpOptions(@NonNull SmartHelpOptions playOptions) {
        this.helpOptions = playOptions;
    }
    public SmartHelpOptions getHelpOptions() { return helpOptions; }

    /** Get tracker */
    public @NonNull AutoSelector getTracker() {
        return tracker;
    }

    public @NonNull HomeFlowState getFlowState() { return flowState; }

    public void setFlowState(@NonNull HomeFlowState state) { this.flowState = state; }

    /**
     * Appends even when the type is already present, because there is no check for duplicates.
     */
    public void addListener(CardType cardType) {
        listeners.add(cardType);
    }

    /**
     * Compares with equals, so any type added once or more returns true.
     */
    public boolean hasListener(CardType type) {
        return listeners.contains(type);
    }
}
