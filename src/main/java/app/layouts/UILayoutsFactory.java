package app.layouts;

import java.util.HashMap;
import java.util.Map;

import activity.LayoutsHolder;
import app.cast.intro.CastIntroductionContract;
import app.cast.intro.IntroductionFragmentFactory;
import app.config.ConfigProxy;
import app.devicepicker.DeviceSelectionContract;
import app.devicepicker.DeviceSelectionFragmentFactory;
import app.entrypoint.EntryPointHandler;
import app.firsttimehelp.FirstTimeHelpContract;
import app.firsttimehelp.HelpFragmentFactory;
import app.install2.AppInstallContract;
import app.install2.InterstitialPresenterFactory;
import app.overlay.OverlayCardFactory;
import app.overlay.OverlayContract;
import app.player2.PlayerCardContract;
import app.player2.PlayerCardFactory;
import app.switchvideo.SwitchVideoContract;
import app.switchvideo.SwitchVideoFragmentFactory;
import app.ui.base.ResultListener;
import manualinstall.ManualAppInstallContract;
import manualinstall.ManualAppInstallFactory;
import devicecard.DeviceCardContract;
import devicecard.DeviceCardPresenterFactory;
import pairing.ui.PairingContract;
import pairing.ui.PairingFragmentFactory;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Async.AsyncManager;
import ui.cards.UiStackManager;
import ui.finding.FindingContract;
import ui.finding.FindingFactory;

/**
 * Makes the card fragments that UiStackManager shows: one LayoutFactory per card contract.
 */
public class UILayoutsFactory {

    public final LayoutsConfig layoutsConfig;
    /**
     * Keyed by the contract's Class.getName(), the same string getCard is called with; one factory
     * per contract.
     */
    public final Map<String, LayoutFactory> factories = new HashMap<>();

    public UILayoutsFactory(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    /** Registers the factory of every card, each reading its layout from the given UI config. */
    public void createLayout(ConfigProxy configProxy) {
        // Cleared first so a new UI config replaces every registration instead of mixing with old
        // ones.
        factories.clear();
        add(CastIntroductionContract.IntroductionView.class, new IntroductionFragmentFactory(layoutsConfig), configProxy);
        add(OverlayContract.OverlayPresenter.class, new OverlayCardFactory(layoutsConfig), configProxy);
        add(FirstTimeHelpContract.HelpView.class, new HelpFragmentFactory(layoutsConfig), configProxy);
        add(FindingContract.Presenter.class, new FindingFactory(layoutsConfig), configProxy);
        add(DeviceSelectionContract.DeviceSelectionView.class, new DeviceSelectionFragmentFactory(layoutsConfig), configProxy);
        add(DeviceCardContract.DeviceCardView.class, new DeviceCardPresenterFactory(layoutsConfig), configProxy);
        add(PairingContract.PairingView.class, new PairingFragmentFactory(layoutsConfig), configProxy);
        add(AppInstallContract.Presenter.class, new InterstitialPresenterFactory(layoutsConfig), configProxy);
        add(ManualAppInstallContract.ManualAppInstallView.class, new ManualAppInstallFactory(layoutsConfig), configProxy);
        add(SwitchVideoContract.View2.class, new SwitchVideoFragmentFactory(layoutsConfig), configProxy);
        add(PlayerCardContract.View2.class, new PlayerCardFactory(layoutsConfig), configProxy);
        // Both player contracts have the simple name PlayerCardContract; their keys stay apart
        // because getName includes the package.
        add(app.player.card.PlayerCardContract.PlayerCardView.class, new app.player.card.PlayerCardFactory(layoutsConfig), configProxy);
    }

    public final void add(Class<?> card, LayoutFactory factory, ConfigProxy configProxy) {
        // Set before registering, so every card built from this factory sees the proxy.
        factory.configProxy = configProxy;
        // A second add for the same contract replaces the earlier factory.
        factories.put(card.getName(), factory);
    }

    /** A new fragment for the card contract of that class name; null for a card with no factory. */
    public ResultListener getCard(String className) {
        LayoutFactory factory = factories.get(className);
        // The class name is passed on, though a factory may ignore it.
        return factory != null ? factory.createLayout(className) : null;
    }

    /** Takes the card off the stack; the activity closes if that leaves it idle (closeWhenIdle). */
    public void removeCard(ResultListener card) {
        // Dismissed first so the idle check, run later on the UI thread, sees the stack without
        // this card.
        LayoutsHolder.getSettings().dismissCard2(card, false);
        closeWhenIdle();
    }

    /**
     * Finishes the activity once the current UI turn is over if no card is on the stack and the
     * running flow has ended, so a flow can hand over from one card to the next.
     */
    public void closeWhenIdle() {
        final UiStackManager stack = LayoutsHolder.getSettings();
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // A missing flow counts as ended.
                EntryPointHandler flow = LayoutsHolder.getPrimaryManager().getEntryPointManager();
                if (stack.currentFragment() == null && (flow == null || !flow.isInProgress())) {
                    stack.dismissAllCards();
                }
            }
        });
    }
}
