package com.amazon.whisperplay.impl;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TransportUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Filter utils that are specific to whisperplay (DiscoveryService and DiscoveryCallback).
 * The LOCAL_NETWORK channel name in the filter is converted to the legacy name inet.
 */
public class FilterMatcher
{
    private static final String TAG = "FilterMatcher";

    public static final String SERVICE_ID = "ServiceIdentifier";

    @Deprecated
    public static final String PROXIMITY = "Proximity";

    public static final String CHANNELS = "Channels";

    public static final String SAME_ACCOUNT = "SameAccount";

    public static final String SAME_HOUSEHOLD = "SameHousehold";

    public static final String SAME_BUILDING = "SAME_BUILDING";
    public static final String ANYWHERE = "ANYWHERE";

    // FIND_LOCAL_NETWORK reg exp group 1 and 2 are the ',' before and after LOCAL_NETWORK.
    // The are used for replace.
    public static final String CHANNEL_FIND_LOCAL_NETWORK = "(^|,)LOCAL_NETWORK(,|$)";
    // LOCAL_NETWORK is replaced with inet, keeping the surrounding separators
    public static final String CHANNEL_REPLACE_INET = "$1" + "inet" + "$2";


    // Transports treated as passive, i.e. not counted as active transports.
    protected static final List<String> PASSIVE_TRANSPORTS =
            Arrays.asList("inet", "cloud");

    private final Map<String, String> originalFilter;
    private final Map<String, String> filter;
    private final Boolean requiresSameAccount;
    private final Boolean requiresSameHousehold;

    public FilterMatcher(@NotNull Map<String, String> initialFilter)
    {
        // Kept unconverted so getFilter returns exactly what the caller passed, while equality and
        // matching use the converted copy.
        originalFilter = new HashMap<>(initialFilter);
        Map<String, String> initialFilterCopy = new HashMap<>(initialFilter);
        filter = initialFilterCopy;

        // convert the new channel name to legacy channel name
        if (filter.containsKey(CHANNELS))
        {
            String transportsString = filter.get(CHANNELS);
            filter.put(CHANNELS, convertToLegacyChannelNames(transportsString));
        }

        // Boolean.valueOf yields false for a missing key or any text other than a case-insensitive
        // "true".
        requiresSameAccount = Boolean.valueOf(initialFilter.get(SAME_ACCOUNT));
        requiresSameHousehold = Boolean.valueOf(initialFilter.get(SAME_HOUSEHOLD));
    }

    private static String convertToLegacyChannelNames(String transportsString)
    {
        if (transportsString != null)
        {
            // Only the first occurrence is replaced. Example: "ble,LOCAL_NETWORK" becomes
            // "ble,inet".
            return transportsString.replaceFirst(CHANNEL_FIND_LOCAL_NETWORK, CHANNEL_REPLACE_INET);
        }
        return null;
    }

    /**
     * Get a list of active transports from the filter.
     *
     * @return a list of active transports, may consist of nothing if there isn't any. For
     * example, if the filter has {@code "[cloud,
     * inet]"}, the result will be a empty list. If the filter has {@code "[ble, cloud]"}, the
     * result will be a one item list, {@code "[ble]"}.
     */
    @NotNull
    private List<String> getActiveTransportsFromChannels()
    {
        String transportString = filter.get(CHANNELS);
        List<String> transports = toList(transportString);
        Log.debug(TAG, String.format("getActiveTransportsFromChannels gets channels: %s",
                                     transports));
        // An empty channel string gives the immutable empty list, which is returned without being
        // modified.
        if (transports != null && !transports.isEmpty())
        {
            // Removes every passive entry; the list from toList is a fresh ArrayList here, so
            // mutating it does not touch the filter.
            transports.removeAll(PASSIVE_TRANSPORTS);
        }
        return transports;
    }

    private boolean useSameBuildingProximity(String proximity)
    {
        // Any non-null value other than ANYWHERE, including SAME_BUILDING or an unknown value, is
        // treated as same-building.
        return (proximity != null && !FilterMatcher.ANYWHERE.equals(proximity));
    }

    /**
     * Builds a list of channel ids to be used in the FilterResult. This list will put
     * {@code connectedChannel} as the first element followed by the rest of
     * {@code acceptableChannels}. <br> Example,<br> Filter is {@code "Channels=[ble, nfc]}, and
     * {@code connectedChannel} is "nfc", then returned list will be {@code "[nfc, ble]}. <br>
     *
     * @param connectedChannel A connectedChannel that should appear at the top of returned list.
     * @param acceptableChannels A list of channel ids that is originally filtered by the filter.
     * @return A list of channel ids, or null if {@code connectedChannel} is empty. Please
     * see the example above to understand the order of the channel ids in the list.
     */
    private List<String> getFilterResultChannelList(String connectedChannel,
                                                    List<String> acceptableChannels)
    {
        if (StringUtil.isEmpty(connectedChannel))
        {
            return null;
        }

        List<String> resultChannels = new ArrayList<String>(acceptableChannels);
        // Removing first keeps the connected channel from appearing twice in the result.
        resultChannels.remove(connectedChannel);
        resultChannels.add(0, connectedChannel);
        return resultChannels;
    }

    private List<String> getFilterResultChannelList(String... channelIds)
    {
        List<String> resultChannels = new ArrayList<String>();
        for (String id : channelIds)
        {
            resultChannels.add(id);
        }
        return resultChannels;
    }

    private List<String> toList(String string)
    {
        // Returns an immutable list, so callers must not mutate the result on empty input.
        if (StringUtil.isEmpty(string))
        {
            return Collections.emptyList();
        }
        else
        {
            // Split on bare commas only; entries keep any surrounding spaces, so "ble, nfc" yields
            // " nfc", which will not equal "nfc".
            return new ArrayList<String>(Arrays.asList(string.split(",")));
        }
    }

    /**
     * Gets all the transports that the device connected to.
     *
     * @param device is the device to check the routes
     * @return all connected routes as a set.
     */
    private static Set<String> getDeviceConnectedTransports(Device device)
    {
        if (device == null || device.getRoutesSize() == 0)
        {
            Log.debug(TAG,
                      String.format("getDeviceConnectedTransports: returning empty transports for Device:%s",
                                    WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device)));
            return Collections.emptySet();
        }

        Log.debug(TAG,
                  String.format("getDeviceConnectedTransports: Device:%s, Transports:%s",
                                WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device),
                                device.getRoutes().keySet()));

        // Returns the device's own key set, not a copy.
        return device.getRoutes().keySet();
    }

    /**
     * Gets the first transport on the device that is connectable.
     */
    private static String getConnectableTransport(Device device, List<String> supportedTransports)
    {
        if (device == null || device.getRoutesSize() == 0)
        {
            return null;
        }

        // The order of the route map decides which connectable transport wins.
        for (String transport : device.getRoutes().keySet())
        {
            if (!supportedTransports.contains(transport))
            {
                continue;
            }
            if (isTransportReadyForConnection(transport))
            {
                return transport;
            }
        }

        return null;
    }

    /**
     * Checks whether a transport is active or has a ready external channel.
     *
     * @param transport the transport id
     * @return true if transport is ready for connection false otherwise
     */
    private static boolean isTransportReadyForConnection(final String transport)
    {
        final PlatformManager pm = PlatformManager.getPlatformManager();
        if (pm == null)
        {
            Log.error(TAG, "isTransportReadyForConnection getting null platform manager");
            return false;
        }
        // Active transports count as ready without checking an external channel; passive ones need
        // a ready external channel factory.
        if (isActiveTransport(transport))
        {
            return true;
        }
        final TExternalCommunicationChannelFactory factory = pm.getExternalChannel(transport);
        return factory != null && factory.isChannelReady();
    }

    private static boolean isActiveTransport(final String name)
    {
        if (name == null)
        {
            return false;
        }

        return !PASSIVE_TRANSPORTS.contains(name);
    }

    /**
     * Checks whether the filters in two match. The equality is exact and implies that a device
     * matches the one if and only if it matches the other.
     *
     * @param obj the object to compare with
     * @return whether equal
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof FilterMatcher))
        {
            return false;
        }
        FilterMatcher other = (FilterMatcher) obj;
        // Compares the converted filter, so two filters that differ only by LOCAL_NETWORK versus
        // inet are equal.
        return filter.equals(other.filter);
    }

    /**
     * Computes a hashcode based on the filter that identifies this FilterMatcher.
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode()
    {
        return filter.hashCode();
    }

    /**
     * Returns string representation of the Filter. Can be used for debugging
     *
     * @return string representation of the Filter.
     */
    @Override
    public String toString()
    {
        return "Filter[sid=" + getServiceId() + " account=" + requiresSameAccount +
               " household=" + requiresSameHousehold + " channels=" + filter.get(CHANNELS) + "]";
    }

    /**
     * @return the original filter as passed to the constructor.
     */
    public Map<String, String> getFilter()
    {
        return originalFilter;
    }

    public String getServiceId()
    {
        return filter.get(SERVICE_ID);
    }

    @NotNull
    public List<String> getActiveTransports()
    {
        return getActiveTransportsFromChannels();
    }

    /**
     * @return Return true if the filter only contains active transports such as <br> Channels =
     * ble, or <br> Channels = [ble, nfc]
     */
    public boolean isActiveSearchOnly()
    {
        String transportString = filter.get(CHANNELS);
        List<String> transports = toList(transportString);
        Log.debug(TAG, String.format("isActiveSearchOnly gets channels: %s", transports));
        if (transports != null && !transports.isEmpty())
        {
            // removeAll returns true if any passive entry was present, so the result is true only
            // when every channel is active.
            return !transports.removeAll(PASSIVE_TRANSPORTS);
        }
        // No channels at all counts as not active-only.
        return false;
    }

    /**
     * @return Return true if the filter has a Proximity field or its channels contain at least
     * one active transport.
     */
    public boolean isTimedSearch()
    {
        if (filter.containsKey(PROXIMITY))
        {
            return true;
        }
        // Null cannot occur here since getActiveTransportsFromChannels never returns null; the
        // check only guards the call.
        List<String> activeChannels = getActiveTransportsFromChannels();
        return (activeChannels != null && !activeChannels.isEmpty());
    }

    public boolean requiresSameAccount()
    {
        return requiresSameAccount;
    }

    public boolean requiresSameHousehold()
    {

        return requiresSameHousehold;
    }

    /**
     * Test whether the filter passes a given device and get a list of channels in a FilterResult.
     * If Filter has a Proximity other than ANYWHERE, a list containing inet is returned when
     * discoveryServiceExplorerId is inet (or, without an explorer id, when the device is
     * connected over inet), otherwise null. For ANYWHERE proximity, for a filter without a
     * Proximity field, or for the local device, an empty list is returned.
     *
     * @param device The device to test against.
     * @param discoveryServiceExplorerId The explorer id of DiscoveryService
     * @return A list of channels that should be put into FilterResult, or null if not passed.
     */
    public List<String> getChannelsOfMatchingProximity(Device device,
                                                       String discoveryServiceExplorerId)
    {

        if (WhisperLinkUtil.isLocalDevice(device))
        {
            return Collections.emptyList();
        }

        String proximity = filter.get(PROXIMITY);
        Log.debug(TAG, String.format("passesFilter, found proximity: %s, pass in explorerId: %s",
                                     proximity, discoveryServiceExplorerId));

        // Without a Proximity field, proximity never rejects a device.
        if (proximity == null)
        {
            // Is not a Filter with proximity field.
            return Collections.emptyList();
        }
        else if (useSameBuildingProximity(proximity))
        {
            if (discoveryServiceExplorerId != null)
            {
                // DiscoveryService based method
                // Returns inet results only when the DiscoveryService is by inet.
                String transportId =
                        TransportUtil.getTransportIdByExplorerId(discoveryServiceExplorerId);
                // Non-inet explorers reject the device under same-building proximity, even if the
                // device also has an inet route.
                if ("inet".equals(transportId))
                {
                    return getFilterResultChannelList("inet");
                }
                else
                {
                    return null;
                }
            }
            else
            {
                // Device based method
                Set<String> deviceTransports = getDeviceConnectedTransports(device);
                if (deviceTransports.contains("inet"))
                {
                    return getFilterResultChannelList("inet");
                }
                else
                {
                    return null;
                }
            }
        }
        else if (FilterMatcher.ANYWHERE.equals(proximity))
        {
            return Collections.emptyList();
        }
        else if (proximity != null)
        {
            // If proximity is not empty, but the code hit here, it means the proximity is not
            // supported yet. Return null (Not pass)
            Log.warning(TAG, String.format("Proximity %s is not supported yet.", proximity));
            return null;
        }

        // Also unreachable, since every proximity value is handled above.
        return null;
    }

    /**
     * Gets the channels in the filter as a list of Strings.
     *
     * @return a list of transport strings.
     */
    public List<String> getChannelsAsList()
    {
        return toList(filter.get(CHANNELS));
    }

    /**
     * If current specified Device supports any of the channel(s) listed in the attribute, returns
     * a list of channel ids. If non of the attribute's channels is supported by the given Device,
     * returns null.
     */
    public List<String> getChannelsOfMatchingTransport(Device device)
    {
        if (WhisperLinkUtil.isLocalDevice(device))
        {
            return Collections.emptyList();
        }

        List<String> acceptableChannels = toList(filter.get(CHANNELS));
        // An empty channel list places no transport restriction, so every device passes.
        if (acceptableChannels == null || acceptableChannels.isEmpty())
        {
            return Collections.emptyList();
        }

        // The first filter channel the device has a route for goes first in the result, following
        // the filter's order rather than the device's.
        for (String channel : acceptableChannels)
        {
            if (device.getRoutes().containsKey(channel))
            {
                return getFilterResultChannelList(channel, acceptableChannels);
            }
        }
        return null;
    }

    /**
     * Checks if a Description passes this Filter. This requires that:
     * <p/>
     * Description has same sid as the filter
     *
     * @return whether there is a match.
     */
    public boolean passesDescription(Description description)
    {
        // Throws NullPointerException if the filter has no ServiceIdentifier.
        return getServiceId().equals(description.sid);
    }

    /**
     * Checks if Devices pass same account condition
     */
    public boolean passesSameAccount(Device device, Device localDevice)
    {
        // The device must report the hinted auth level that this check expects for devices on the
        // same account; any other value fails.
        if (requiresSameAccount())
        {
            // Hinted auth level expected for devices on the same account
            return 1337 == WhisperLinkUtil
                    .getHintedAuthLevel(device, localDevice);
        }
        return true;
    }

    /**
     * Checks if Devices pass same household condition
     */
    public boolean passesSameHousehold(Device device, Device localDevice)
    {
        if (requiresSameHousehold())
        {
            // If we are able to connect through cloud, we are same household.
            return device.getRoutes().containsKey("cloud") ||
                   1337 == WhisperLinkUtil
                           .getHintedAuthLevel(device, localDevice);
        }
        return true;
    }

    /**
     * Holds the outcome of one filter test: whether the device passed and the channel ids to
     * report.
     */
    public static class FilterResult
    {
        public boolean passes = false;
        public List<String> channelIds = null;
    }

}
