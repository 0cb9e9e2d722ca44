package tv.belsario.api;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.net.nsd.NsdServiceInfo;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.util.Collections;
import java.util.function.Consumer;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import activity.LayoutsHolder;
import app.discovery.mdns.MdnsDiscoveryProvider;
import app.discovery2.DeviceCache;
import app.discovery2.DiscoveryManager2;
import app.pairing2.PairingCardPresenter;
import app.pairing2.SmartPlayState;
import cardcontroller.ControllerNode;

/** A host app with the sync relay and SSDP on 127.0.0.1, and the cast-icon flow to a stand-in TV as a user goes through it. */
final class KindHost {
    private static ActivityController<RemoteActivity> remote;

    private KindHost() {
    }

    /** Starts the cloud, the relay and the SSDP responder; config may change the cloud's screenDevices; then init. */
    static SdkHost active(Consumer<JsonObject> config) throws Exception {
        SdkHost host = new SdkHost();
        host.startRelayAndSsdp();
        // An earlier test's scan in this process may be asleep for its passive minute: Wi-Fi drops, the scan stops.
        DiscoveryManager2.getInstance().onWifiDisconnected();
        // Edited before init, so init fetches the config with these changes.
        config.accept(host.cloud.apps.getAsJsonObject("belsario-example").getAsJsonObject("data")
                .getAsJsonObject("items").getAsJsonObject("screenDevices"));
        host.init("belsario-example", new SdkHost.Adapter());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        return host;
    }

    /**
     * Android's mDNS discovery, which Robolectric shadows, fed from jmdns on 127.0.0.1: once the SDK discovers
     * type, the service of that type and name that jmdns resolves is found and, when the SDK asks, resolved.
     */
    static void findOverMdns(String type, String name) throws Exception {
        // Both the provider and a discovery listener for type must exist; a service fed earlier
        // would reach no one.
        SdkHost.waitFor("no mDNS discovery", () -> MdnsDiscoveryProvider.instance != null
                && !shadowOf(MdnsDiscoveryProvider.instance.nsdManager).getDiscoveryListeners(type).isEmpty());
        ShadowNsdManager nsd = shadowOf(MdnsDiscoveryProvider.instance.nsdManager);
        ServiceInfo info = null;
        try (JmDNS phone = JmDNS.create(InetAddress.getByName("127.0.0.1"), "phone")) {
            // Up to 10 lists of 1000 ms each, about 10 s, before the service counts as not
            // announced.
            for (int i = 0; info == null && i < 10; i++) {
                for (ServiceInfo service : phone.list(type + ".local.", 1000)) if (service.getName().equals(name)) info = service;
            }
        }
        assertNotNull(name + " not announced over mDNS", info);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(info.getName());
        found.setServiceType(type);
        // Only the first discovery listener of the type is told of the service.
        nsd.getDiscoveryListeners(type).get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(info.getName());
        resolved.setServiceType(type);
        // The first IPv4 address of the service; it must have one, or the index fails.
        resolved.setHost(info.getInet4Addresses()[0]);
        resolved.setPort(info.getPort());
        // The TXT properties become the resolved service's attributes, as the SDK reads them.
        for (String key : Collections.list(info.getPropertyNames())) resolved.setAttribute(key, info.getPropertyString(key));
        // The SDK must have asked to resolve found while handling onServiceFound; otherwise get(0)
        // fails.
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
    }

    /** Starts the cloud, the sync relay and the SSDP responder on 127.0.0.1, then inits the SDK and waits until it is active. */
    static SdkHost lan() throws Exception {
        SdkHost host = new SdkHost();
        host.startRelayAndSsdp();
        host.init("belsario-example", new SdkHost.Adapter());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        // The app is in the foreground: discovery scans actively (also after an earlier test of this process stopped it).
        DiscoveryManager2.getInstance().onForeground();
        return host;
    }

    /** The user taps the cast icon and, if pick, picks the screen found; the cards' activity is returned, for the test to close. */
    static ActivityController<RemoteActivity> castIcon(SdkHost host, boolean pick) throws InterruptedException {
        SdkHost.waitFor("no screen found", () -> !DeviceCache.getInstance().getSortedDevices().isEmpty());
        Activity phone = Robolectric.buildActivity(Activity.class).setup().get();
        host.sdk.getSessionManager().onCastIconClicked(phone);
        SdkHost.waitFor("no card shown", () -> shadowOf(phone).peekNextStartedActivity() != null);
        // Built from the intent the phone started, so the cards get the SDK's extras.
        ActivityController<RemoteActivity> remote = Robolectric.buildActivity(RemoteActivity.class, shadowOf(phone).getNextStartedActivity()).setup();
        // Runs posted work, so a picker card is up before it is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        SmartPlayState picker = SdkHost.picker();
        // Picks only while the picker is up and has not moved on to a child card.
        if (pick && picker != null && picker.child == null) picker.onDeviceSelected(DeviceCache.getInstance().getSortedDevices().get(0));
        return remote;
    }

    /** The PIN card the running flow shows, once shown. */
    static PairingCardPresenter pinCard() throws InterruptedException {
        // The presenter exists before its fragment, and callers cast the fragment, so both are
        // awaited.
        SdkHost.waitFor("no PIN card", () -> leaf() instanceof PairingCardPresenter
                && ((PairingCardPresenter) leaf()).fragment != null);
        return (PairingCardPresenter) leaf();
    }

    /** The user taps the cast icon and picks the screen found; returns the PIN card shown for it. */
    static PairingCardPresenter castIconToPinCard() throws InterruptedException {
        SdkHost.waitFor("the TV was not found", () -> !DeviceCache.getInstance().getSortedDevices().isEmpty());
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutsHolder.getPrimaryManager().createEntryPointManager().onCastIcon(app);
        SdkHost.waitFor("no card shown", () -> shadowOf(app).peekNextStartedActivity() != null);
        remote = Robolectric.buildActivity(RemoteActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // No picker when the SDK picks the only screen itself.
        if (SdkHost.picker() != null) SdkHost.picker().onDeviceSelected(DeviceCache.getInstance().getSortedDevices().get(0));
        return pinCard();
    }

    /** The user leaves the SDK's cards, so that the next flow in this process opens them anew. */
    static void closeCards() {
        // Nothing to do when no cards were opened.
        if (remote == null) return;
        // Finished before the teardown, so the activity is marked finishing.
        remote.get().finish();
        remote.pause().stop().destroy();
        remote = null;
    }

    static ControllerNode leaf() {
        ControllerNode node = LayoutsHolder.getPrimaryManager().getEntryPointManager();
        while (node != null && node.child != null) node = node.child;
        return node;
    }
}
