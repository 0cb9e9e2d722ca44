/*
 * Collects platform plug-ins for an Android host and exposes the features and
 * communication-channel factories they supply. activatePlugIns loads a fixed list of configuration
 * classes by reflection and adds the factories they return to a plug-in store that is static and
 * so shared by every instance. loadPluginFeatures then lets each feature factory fill this
 * instance's feature map, which supportsFeature and getFeature read. The two channel methods sort
 * the channel factories by kind into caller-supplied maps keyed by channel id. The loaders only
 * see factories already in the store, so plug-ins added by activation reach them only if
 * activation runs first.
 */
package com.amazon.whisperlink.port.platform;

import android.content.Context;

import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.platform.PlugInStore;
import com.amazon.whisperlink.platform.PluginFeatureFactory;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.platform.plugin.PlugInConfiguration;
import com.amazon.whisperlink.transport.ComChannelFactoryFactory;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformInitializerAndroidBase {
    private static final String TAG = "PlatformInitializerAndroidBase";
    private static final String PLUGIN_PACKAGE = "com.amazon.whisperlink.plugin.config.";

    /**
     * Static, so plug-ins activated through one initializer instance, or a subclass, are visible
     * to every other one.
     */
    protected static PlugInStore mPlugIns = new PlugInStore();

    /**
     * Keyed by feature class and filled only through loadPluginFeatures, which hands this live map
     * to each feature factory; supportsFeature and getFeature just look keys up here.
     */
    protected Map<Class<? extends PlatformFeature>, PlatformFeature> mDynamicFeatures =
            new HashMap<>();

    private RemoteSettingsMonitor remoteSettingsMonitor = new RemoteSettingsMonitorImpl();

    private <F extends PlatformFeature> boolean isDynamicFeatureSupported(Class<F> clazz) {
        return mDynamicFeatures.containsKey(clazz);
    }

    public PlugInStore getPlugInStore() {
        return mPlugIns;
    }

    public <F extends PlatformFeature> boolean supportsFeature(Class<F> featureClass) {
        return isDynamicFeatureSupported(featureClass);
    }

    /**
     * The cast is unchecked and returns null when no entry exists. If a factory stored an object
     * of another type under this key, the ClassCastException surfaces at the caller's assignment,
     * not here.
     */
    public <F extends PlatformFeature> F getFeature(Class<F> featureClass) {
        return (F) mDynamicFeatures.get(featureClass);
    }

    /**
     * Factories run in the order the store returns them, each writing into the same map. A null
     * list means none are registered and the map is left unchanged.
     */
    public void loadPluginFeatures() {
        List<PluginFeatureFactory> pluginFactories =
                mPlugIns.getFactories(PluginFeatureFactory.class);
        if (pluginFactories != null) {
            for (PluginFeatureFactory pluginFactory : pluginFactories) {
                pluginFactory.createFeatures(mDynamicFeatures);
            }
        }
    }

    public void addInternalChannel(
            Map<String, TInternalCommunicationChannelFactory> channelProtocolMapping,
            TInternalCommunicationChannelFactory cFactory) {
        // Map.put semantics apply: a factory whose id is already present replaces the earlier one,
        // so among duplicates the last added wins. Unlike the external variant, any exception here
        // propagates to the caller.
        channelProtocolMapping.put(cFactory.getCommunicationChannelId(), cFactory);
    }

    public void addExternalChannel(
            Map<String, TExternalCommunicationChannelFactory> channelProtocolMapping,
            TExternalCommunicationChannelFactory cFactory) {
        // Any exception from reading the id or from the put is logged and this factory is skipped,
        // so one faulty external transport does not stop the rest from loading.
        try {
            channelProtocolMapping.put(cFactory.getCommunicationChannelId(), cFactory);
        } catch (Exception exception) {
            Log.warning(
                    TAG,
                    "Failed to load external transport: "
                            + cFactory
                            + "message="
                            + exception.getMessage());
        }
    }

    /**
     * Calls createFactories on every channel factory-factory and keeps only the internal kind.
     * createExternalPluginChannels calls createFactories again for the external kind, so each
     * factory-factory builds its set once per method.
     */
    public void createInternalPluginChannels(
            Map<String, TInternalCommunicationChannelFactory> channelProtocolMapping) {
        List<ComChannelFactoryFactory> ccfFactories =
                mPlugIns.getFactories(ComChannelFactoryFactory.class);
        if (ccfFactories != null) {
            for (ComChannelFactoryFactory ccfFactory : ccfFactories) {
                TCommunicationChannelFactory[] factories = ccfFactory.createFactories();
                if (factories != null) {
                    for (TCommunicationChannelFactory factory : factories) {
                        // A factory implementing both interfaces passes this check and the one in
                        // createExternalPluginChannels, so it lands in both maps.
                        if (factory instanceof TInternalCommunicationChannelFactory) {
                            addInternalChannel(
                                    channelProtocolMapping,
                                    (TInternalCommunicationChannelFactory) factory);
                        }
                    }
                }
            }
        }
    }

    public void createExternalPluginChannels(
            Map<String, TExternalCommunicationChannelFactory> channelProtocolMapping) {
        List<ComChannelFactoryFactory> ccfFactories =
                mPlugIns.getFactories(ComChannelFactoryFactory.class);
        if (ccfFactories != null) {
            for (ComChannelFactoryFactory ccfFactory : ccfFactories) {
                TCommunicationChannelFactory[] factories = ccfFactory.createFactories();
                if (factories != null) {
                    for (TCommunicationChannelFactory factory : factories) {
                        if (factory instanceof TExternalCommunicationChannelFactory) {
                            addExternalChannel(
                                    channelProtocolMapping,
                                    (TExternalCommunicationChannelFactory) factory);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the shared store from PluginResolver's fixed class list; call before
     * loadPluginFeatures and the channel methods.
     */
    public void activatePlugIns(Context androidContext) {
        PluginResolver.activatePlugins(androidContext, mPlugIns);
    }

    public RemoteSettingsMonitor getRemoteSettingsMonitor() {
        return remoteSettingsMonitor;
    }

    /**
     * Class used to resolve plugins.
     */
    public static class PluginResolver {
        private static final String TAG = "PluginResolver";

        /** List of plugin configuration class names. */
        private static final List<String> plugins =
                Arrays.asList(
                        PLUGIN_PACKAGE + "CloudTransportConfig",
                        PLUGIN_PACKAGE + "SecurityConfig",
                        PLUGIN_PACKAGE + "CloudExplorerConfig",
                        PLUGIN_PACKAGE + "CoreExtendedWpConfig",
                        PLUGIN_PACKAGE + "CoreSecurityConfig");

        /**
         * Hands each plug-in the application context derived from the given one, not the given
         * context itself.
         */
        public static void activatePlugins(Context androidContext, PlugInStore plugInStore) {
            Log.debug(TAG, "ENTER Activate Plugins");
            Context context = androidContext.getApplicationContext();
            List<String> classNames = plugins;
            loadPlugins(context, classNames, plugInStore);
            Log.debug(TAG, "EXIT Activate Plugins");
        }

        private static void loadPlugins(
                Context context, List<String> classNames, PlugInStore plugins) {
            // Entries are tried in list order. Every failure, including a class that is not a
            // plug-in, is caught per entry, so later plug-ins still load.
            for (String className : classNames) {
                try {
                    Log.debug(TAG, "Loading class:" + className);
                    // A class absent from the build is logged only at info level and skipped,
                    // which makes every entry on the list optional.
                    Class<?> itemPlugin = Class.forName(className);
                    // Requires an accessible no-argument constructor; failures land in the
                    // InstantiationException or IllegalAccessException handlers below.
                    Object plugin = itemPlugin.newInstance();
                    if (plugin instanceof PlugInConfiguration) {
                        PlugInConfiguration pc = ((PlugInConfiguration) plugin);
                        // Whatever factories initPlugin returns join the shared store; an
                        // exception thrown by initPlugin is caught by the general handler.
                        plugins.addFactories(pc.initPlugin(context));
                        Log.debug(TAG, className + " Loaded and configured");
                    } else {
                        Log.error(TAG, "Not a Plug In:" + className);
                        // Caught by the general Exception handler in this same loop, so it only
                        // ends up logged as a configuration error.
                        throw new RuntimeException("Not a Plugin:" + className);
                    }
                } catch (ClassNotFoundException exception) {
                    Log.info(
                            TAG,
                            "Plugin ClassNotFoundException; ignore; " + "class=" + className);
                } catch (InstantiationException exception) {
                    Log.error(TAG, "Cannot create plugin.", exception);
                } catch (IllegalAccessException exception) {
                    Log.error(TAG, "Exception loading plugin.", exception);
                } catch (Exception exception) {
                    Log.error(TAG, "Exception configuring plugin.", exception);
                }
            }
        }
    }
}
