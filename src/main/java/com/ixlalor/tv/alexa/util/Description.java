/*
 * Builds the event models the device reports about itself. These are change reports for power,
 * connectivity, playback position and seek, and add or update reports that describe the endpoint
 * and its capabilities. Two recursive helpers find or overwrite a key anywhere in a parsed JSON
 * tree. One lazily created instance holds a context and the set of supported interface names given
 * by init, which must run before getAddOrUpdateEventModel. Each change-report builder fills the
 * same skeleton: a header with a fresh random correlation token, an endpoint with the serial from
 * Config and a scope with the account's token type and token, then a payload whose change holds a
 * cause and a property list. Builders log the payload JSON and return the model unsent.
 */
package com.ixlalor.tv.alexa.util;

import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;

import com.ixlalor.tv.alexa.account.AccountModel;
import com.ixlalor.tv.alexa.common.Config;
import com.ixlalor.tv.alexa.common.Constants;
import com.ixlalor.tv.alexa.model.AddOrUpdateEventModel;
import com.ixlalor.tv.alexa.model.ChangeReportModel;
import com.ixlalor.tv.alexa.model.EndpointModel;
import com.ixlalor.tv.alexa.model.ChangeReportEvent;
import com.ixlalor.tv.alexa.model.Header;
import com.ixlalor.tv.alexa.model.PayloadModel;
import com.ixlalor.tv.alexa.model.ScopeModel;
import com.ixlalor.tv.alexa.model.addorupdate.AddOrUpdate;
import com.ixlalor.tv.alexa.model.addorupdate.CapabilityModel;
import com.ixlalor.tv.alexa.model.payload.CauseModel;
import com.ixlalor.tv.alexa.model.payload.ChangeModel;
import com.ixlalor.tv.alexa.model.payload.PropertyModel;
import com.ixlalor.tv.common.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Description {
    private String TAG = Description.class.getSimpleName();
    private Context mContext = null;
    /**
     * Volatile so a thread that sees a non-null reference in getInstance's unlocked check also
     * sees the fully constructed object.
     */
    private static volatile Description mDescription = null;
    /**
     * Interface names used to filter the configured capabilities in getAddOrUpdateEventModel; null
     * until init runs, so that method fails with a NullPointerException before then.
     */
    private Set<String> mSupportedDirectives = null;

    private Description() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static Description getInstance() {
        if (mDescription == null) {
            synchronized (Description.class) {
                if (mDescription == null) {
                    mDescription = new Description();
                }
            }
        }
        return mDescription;
    }

    /**
     * Both arguments are kept by reference, so later changes the caller makes to the set change
     * which capabilities the next add or update report lists.
     */
    public void init(final Context context, Set<String> supportedDirectives) {
        mContext = context;
        mSupportedDirectives = supportedDirectives;
    }

    /**
     * Depth-first search that returns the value of the first non-container entry whose key equals
     * objkey, or null if none is found. Nested objects and arrays are searched before their own
     * key is compared, so a key whose value is an object or array never matches. For
     * {"a":{"id":"7"},"id":"9"}, the result is "7" or "9" depending on which key the object's
     * iterator yields first. Any exception, such as an array element that is not an object, is
     * printed, and the value found so far is returned.
     */
    public String getJsonValue(String objkey, Object jsonObject) {
        String valueString = null;
        try {
            if (jsonObject instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) jsonObject;
                // The null test in the loop condition stops at the first array element whose
                // subtree yields a value.
                for (int i = 0; i < jsonArray.length() && valueString == null; i++) {
                    valueString = getJsonValue(objkey, jsonArray.getJSONObject(i));
                }
            } else if (jsonObject instanceof JSONObject) {
                JSONObject rootObject = (JSONObject) jsonObject;
                Iterator<?> iterator = rootObject.keys();
                // Same early stop as the array loop: once a nested call finds a value, the
                // remaining keys are not visited.
                while (iterator.hasNext() && valueString == null) {
                    String key = iterator.next().toString();
                    Object object = rootObject.get(key);
                    if (object != null) {
                        if (object instanceof JSONArray) {
                            valueString = getJsonValue(objkey, object);
                        } else if (object instanceof JSONObject) {
                            valueString = getJsonValue(objkey, object);
                        } else if (key.equals(objkey)) {
                            System.out.println("jsonObject " + rootObject.toString() + " key " + rootObject.getString(objkey));
                            // A direct match returns at once without setting valueString, so the
                            // loop's stop test only matters for values found in nested containers.
                            return rootObject.getString(objkey);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valueString;
    }

    /**
     * Walks the whole tree in place and sets every non-container entry named objkey to objValue;
     * unlike getJsonValue, it does not stop at the first match. An entry whose current value is an
     * object or array is descended into, never replaced. An exception ends the walk of the subtree
     * where it happened, and replacements already made stay.
     */
    public void modifyJsonKey(String objkey, Object objValue, Object jsonObject) {
        try {
            if (jsonObject instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    modifyJsonKey(objkey, objValue, jsonArray.getJSONObject(i));
                }
            } else if (jsonObject instanceof JSONObject) {
                JSONObject rootObject = (JSONObject) jsonObject;
                Iterator<?> iterator = rootObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    Object object = rootObject.get(key);
                    if (object != null) {
                        if (object instanceof JSONArray) {
                            modifyJsonKey(objkey, objValue, object);
                        } else if (object instanceof JSONObject) {
                            modifyJsonKey(objkey, objValue, object);
                        } else if (key.equals(objkey)) {
                            // The key already exists, so put overwrites its value.
                            rootObject.put(objkey, objValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the power state with the caller's cause type, and account must be non-null because
     * its token fields are read. Example: powerState true gives two properties, powerState "ON"
     * and connectivity {"value":"OK"}; false gives only powerState "OFF". Each property takes its
     * own timestamp from getUTCFormatedTime.
     */
    public ChangeReportModel getPowerStateEvent(boolean powerState, String causeType, final AccountModel account) {
        ChangeReportModel changeevent = new ChangeReportModel();
        ChangeReportEvent eventModel = new ChangeReportEvent();
        changeevent.setEvent(eventModel);
        Header header = new Header();
        header.setNamespace("SmartHome");
        header.setName("ChangeReport");
        header.setPayloadVersion("1");
        // A new random UUID per call, so no two built events share a correlation token.
        header.setCorrelationToken(UUID.randomUUID().toString());
        eventModel.setHeader(header);
        EndpointModel endpoint = new EndpointModel();
        eventModel.setEndpoint(endpoint);
        endpoint.setSN(Config.getSN());
        ScopeModel scope = new ScopeModel();
        endpoint.setScope(scope);
        scope.setType(account.getAccessTokenType());
        scope.setToken(account.getAccessToken());
        PayloadModel payload = new PayloadModel();
        // getEvent() returns the eventModel attached above, so the payload lands on the same event
        // that carries the header and endpoint.
        changeevent.getEvent().setPayload(payload);
        ChangeModel change = new ChangeModel();
        payload.setChange(change);
        CauseModel cause = new CauseModel();
        change.setCause(cause);
        cause.setType(causeType);
        PropertyModel powerProperty = new PropertyModel();
        powerProperty.setName("powerState");
        powerProperty.setNamespace("SmartHome.PowerController");
        powerProperty.setValue(powerState ? "ON" : "OFF");
        powerProperty.setTimeOfSample(Utils.getUTCFormatedTime());
        List<PropertyModel> propertyModels = null;
        // Connectivity is reported as OK only when the device reports itself on; an off report
        // says nothing about connectivity.
        if (powerState) {
            PropertyModel connectivityProperty = new PropertyModel();
            connectivityProperty.setName("connectivity");
            connectivityProperty.setNamespace("SmartHome.EndpointHealth");
            Map<String, String> connectivity = new ArrayMap<String, String>(1);
            connectivity.put("value", "OK");
            connectivityProperty.setValue(connectivity);
            connectivityProperty.setTimeOfSample(Utils.getUTCFormatedTime());
            // Arrays.asList gives a fixed-size list, so adding further properties to it later
            // throws UnsupportedOperationException.
            propertyModels = Arrays.asList(powerProperty, connectivityProperty);
        } else {
            propertyModels = Arrays.asList(powerProperty);
        }
        change.setProperties(propertyModels);
        Logger.d(TAG, " " + changeevent.getEvent().getPayload().toJson());
        return changeevent;
    }

    /**
     * Reports reachability with the cause fixed to PHYSICAL_INTERACTION: connectState true sends
     * {"value":"OK"} and false sends {"value":"UNREACHABLE"}.
     */
    public ChangeReportModel getConnectivityStateEvent(boolean connectState, boolean immediateReportState, final AccountModel account) {
        ChangeReportModel changeevent = new ChangeReportModel();
        ChangeReportEvent eventModel = new ChangeReportEvent();
        changeevent.setEvent(eventModel);

        Header header = new Header();
        header.setNamespace("SmartHome");
        header.setName("ChangeReport");
        header.setPayloadVersion("1");
        header.setCorrelationToken(UUID.randomUUID().toString());
        eventModel.setHeader(header);
        EndpointModel endpoint = new EndpointModel();
        eventModel.setEndpoint(endpoint);
        endpoint.setSN(Config.getSN());
        ScopeModel scope = new ScopeModel();
        endpoint.setScope(scope);
        scope.setType(account.getAccessTokenType());
        scope.setToken(account.getAccessToken());
        PayloadModel payload = new PayloadModel();
        changeevent.getEvent().setPayload(payload);
        ChangeModel change = new ChangeModel();
        payload.setChange(change);
        CauseModel cause = new CauseModel();
        change.setCause(cause);
        cause.setType("PHYSICAL_INTERACTION");
        PropertyModel connectivityProperty = new PropertyModel();
        connectivityProperty.setName("connectivity");
        connectivityProperty.setNamespace("SmartHome.EndpointHealth");
        Map<String, String> connectivity = new ArrayMap<String, String>(1);
        if (connectState) {
            connectivity.put("value", "OK");
        } else {
            connectivity.put("value", "UNREACHABLE");
        }
        connectivityProperty.setValue(connectivity);
        // When immediateReportState is true, the sample time is an empty string instead of the
        // current UTC time.
        if (!immediateReportState) {
            connectivityProperty.setTimeOfSample(Utils.getUTCFormatedTime());
        } else {
            connectivityProperty.setTimeOfSample("");
        }
        change.setProperties(Arrays.asList(connectivityProperty));
        Logger.d(TAG, " " + changeevent.getEvent().getPayload().toJson());
        return changeevent;
    }

    /**
     * Convenience overload that passes immediateReportState as false, so the property always
     * carries a current timestamp.
     */
    public ChangeReportModel getConnectivityStateEvent(boolean connectState, final AccountModel account) {
        return getConnectivityStateEvent(connectState, false, account);
    }

    /**
     * Builds an AddReport when add is true and an UpdateReport otherwise. Unlike the change
     * reports, the scope and endpoint sit inside the payload. Device details come from Config, the
     * OTA system property (which falls back to "UNKNOWN") and Build.MODEL.
     */
    public AddOrUpdateEventModel getAddOrUpdateEventModel(boolean add, final AccountModel account) {
        AddOrUpdateEventModel addOrUpdate = new AddOrUpdateEventModel();
        AddOrUpdate event = new AddOrUpdate();
        addOrUpdate.setEvent(event);

        Header header = new Header();
        header.setNamespace("SmartHome");
        if (add) {
            header.setName("AddReport");
        } else {
            header.setName("UpdateReport");
        }
        header.setPayloadVersion("1");
        header.setCorrelationToken(UUID.randomUUID().toString());
        event.setHeader(header);
        PayloadModel payload = new PayloadModel();
        event.setPayload(payload);
        ScopeModel scope = new ScopeModel();
        payload.setScope(scope);
        scope.setType(account.getAccessTokenType());
        scope.setToken(account.getAccessToken());
        EndpointModel endpoint = new EndpointModel();
        payload.setEndpoint(endpoint);

        endpoint.setSN(Config.getSN());
        endpoint.setFriendlyName(Config.getFriendlyName());
        endpoint.setCategory(Config.smartHomeConfig.getDeviceInfo().getCategory());
        endpoint.setFirmwareversion(Utils.getOTAVersion());
        endpoint.setSoftwareversion(Config.getSoftwareVersionName());
        endpoint.setModel(Build.MODEL);
        // Platform is looked up by the Build.DEVICE codename and left unset when the map has no
        // entry or an empty one.
        String platformName = Constants.Config.NAMED_PLAFORM.get(Build.DEVICE);
        if (platformName != null && !platformName.isEmpty()) {
            endpoint.setPlatform(platformName);
        }

        // Keeps the configured capabilities whose interface name is in the supported set, in
        // configuration order. Example: configured [A, B, C] with supported {C, A} gives [A, C].
        List<CapabilityModel> supportedCapabilites = new ArrayList<CapabilityModel>(mSupportedDirectives.size());
        for (CapabilityModel capabilityModel : Config.smartHomeConfig.getCapabilities().getCapabilities()) {
            if (mSupportedDirectives.contains(capabilityModel.getInterface())) {
                supportedCapabilites.add(capabilityModel);
            }
        }
        endpoint.setCapabilites(supportedCapabilites);
        // Only the first WakeOnLANController capability is given MAC addresses; the break ends the
        // search whether or not any address was found.
        for (CapabilityModel capabilityModel : endpoint.getCapabilites()) {
            if (capabilityModel.getInterface().equals("SmartHome.WakeOnLANController")) {
                // Addresses come from eth0 and wlan0 in the order the system enumerates the
                // interfaces, formatted as lowercase hyphen-separated hex by Utils.macToString.
                List<String> macAddresses = Utils.getMacAddresses(Arrays.asList("eth0", "wlan0"));
                // With no matching interface, the capability keeps no configuration and the
                // endpoint gets no MAC list.
                if (macAddresses != null && !macAddresses.isEmpty()) {
                    CapabilityModel.Configuration configuration = new CapabilityModel.Configuration();
                    configuration.mMACdresses = macAddresses;
                    capabilityModel.setConfiguration(configuration);
                    // The same address list is handed to both the capability configuration and the
                    // endpoint.
                    endpoint.setMACAdresses(configuration.mMACdresses);
                }
                break;
            }
        }
        return addOrUpdate;
    }

    /**
     * Reports the playback state, passed through unchecked as {"state": state}, together with the
     * current position in milliseconds. The cause is fixed to PHYSICAL_INTERACTION.
     */
    public ChangeReportModel getPlaybackStateEvent(String state, long offset, final AccountModel account) {
        ChangeReportModel changeevent = new ChangeReportModel();
        ChangeReportEvent eventModel = new ChangeReportEvent();
        changeevent.setEvent(eventModel);
        Header header = new Header();
        header.setNamespace("SmartHome");
        header.setName("ChangeReport");
        header.setPayloadVersion("1");
        header.setCorrelationToken(UUID.randomUUID().toString());
        eventModel.setHeader(header);
        EndpointModel endpoint = new EndpointModel();
        eventModel.setEndpoint(endpoint);
        endpoint.setSN(Config.getSN());
        ScopeModel scope = new ScopeModel();
        endpoint.setScope(scope);
        scope.setType(account.getAccessTokenType());
        scope.setToken(account.getAccessToken());
        PayloadModel payload = new PayloadModel();
        changeevent.getEvent().setPayload(payload);
        ChangeModel change = new ChangeModel();
        payload.setChange(change);
        CauseModel cause = new CauseModel();
        change.setCause(cause);
        cause.setType("PHYSICAL_INTERACTION");
        PropertyModel playbackStateProperty = new PropertyModel();
        playbackStateProperty.setName("playbackState");
        playbackStateProperty.setNamespace("SmartHome.PlaybackStateReporter");
        Map<String, String> playbackState = new ArrayMap<String, String>(1);
        playbackState.put("state", state);
        playbackStateProperty.setValue(playbackState);
        // Each property reads the clock separately, so the two sample times can differ when the
        // calls fall on either side of a second boundary.
        playbackStateProperty.setTimeOfSample(Utils.getUTCFormatedTime());

        PropertyModel seekProperty = new PropertyModel();
        seekProperty.setName("positionMilliseconds");
        // offset is boxed and stored as a number, unlike the map-valued properties above.
        seekProperty.setValue(offset);
        seekProperty.setNamespace("SmartHome.SeekController");
        seekProperty.setTimeOfSample(Utils.getUTCFormatedTime());

        change.setProperties(Arrays.asList(playbackStateProperty, seekProperty));
        Logger.d(TAG, " " + changeevent.getEvent().getPayload().toJson());
        return changeevent;
    }

    /**
     * Same skeleton as getPlaybackStateEvent but reports only the position, with no playback
     * state.
     */
    public ChangeReportModel getSeekCompleteEvent(long offset, final AccountModel account) {
        ChangeReportModel changeevent = new ChangeReportModel();
        ChangeReportEvent eventModel = new ChangeReportEvent();
        changeevent.setEvent(eventModel);
        Header header = new Header();
        header.setNamespace("SmartHome");
        header.setName("ChangeReport");
        header.setPayloadVersion("1");
        header.setCorrelationToken(UUID.randomUUID().toString());
        eventModel.setHeader(header);
        EndpointModel endpoint = new EndpointModel();
        eventModel.setEndpoint(endpoint);
        endpoint.setSN(Config.getSN());
        ScopeModel scope = new ScopeModel();
        endpoint.setScope(scope);
        scope.setType(account.getAccessTokenType());
        scope.setToken(account.getAccessToken());
        PayloadModel payload = new PayloadModel();
        changeevent.getEvent().setPayload(payload);
        ChangeModel change = new ChangeModel();
        payload.setChange(change);
        CauseModel cause = new CauseModel();
        change.setCause(cause);
        cause.setType("PHYSICAL_INTERACTION");

        PropertyModel seekProperty = new PropertyModel();
        seekProperty.setName("positionMilliseconds");
        seekProperty.setValue(offset);
        seekProperty.setNamespace("SmartHome.SeekController");
        seekProperty.setTimeOfSample(Utils.getUTCFormatedTime());

        change.setProperties(Arrays.asList(seekProperty));
        Logger.d(TAG, " " + changeevent.getEvent().getPayload().toJson());
        return changeevent;
    }
}
