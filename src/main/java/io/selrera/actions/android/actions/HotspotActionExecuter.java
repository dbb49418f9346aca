/*
 * Switches the device's Wi-Fi access point on, off, or to the opposite of its current state, as
 * chosen by the action's switch field. execute reads the mode and calls configApState.
 * configApState checks the live state with isApOn and, only if it differs, calls the hidden
 * WifiManager methods through reflection. The per-action state is empty and update and terminate
 * do nothing, so each run acts only on the live device state.
 */
package io.selrera.actions.android.actions;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotspotActionExecuter implements ActionExecuter<HotspotAction, HotspotActionExecuter.HotspotState> {
    private static final Logger logger = LoggerFactory.getLogger(HotspotActionExecuter.class);

    @Override
    public HotspotActionExecuter.HotspotState newState(HotspotAction entity) {
        return new HotspotState();
    }

    @Override
    public HotspotActionExecuter.HotspotState execute(HotspotAction action, HotspotState state, Executor.Environment env) {
        // Turning the WiFi AP on/off
        SwitchField.SWITCH_MODE mode = (SwitchField.SWITCH_MODE) ((ScalarValue) ((SelectField.SelectFieldValue) action.getService().getSwitchField().getValue()).value).value;
        // TOGGLE reads the live state first; any mode other than TOGGLE and ON is treated as off.
        if(mode == SwitchField.SWITCH_MODE.TOGGLE) {
            configApState(Android.getInstance().getApplication(), !isApOn(Android.getInstance().getApplication()));
        } else if(mode == SwitchField.SWITCH_MODE.ON) {
            configApState(Android.getInstance().getApplication(), true);
        } else {
            configApState(Android.getInstance().getApplication(), false);
        }
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return HotspotAction.Type.HOTSPOT;
    }

    @Override
    public void terminate(HotspotActionExecuter.HotspotState state) {

    }

    public static class HotspotState {

    }

    @Override
    public HotspotActionExecuter.HotspotState update(HotspotAction entity, HotspotActionExecuter.HotspotState state) {
        return state;
    }

    /**
     * Reads the access-point state through reflection on the hidden isWifiApEnabled method. Any
     * failure, such as a missing method or denied access, reports false, so configApState then
     * treats the AP as off.
     */
    public boolean isApOn(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifimanager);
        }
        catch (Throwable ignored) {}
        return false;
    }

    public boolean configApState(Context context, boolean newState) {
        boolean enabled = isApOn(context);
        // Returns early when the device is already in the wanted state, so Wi-Fi is not switched
        // needlessly; for example, ON while the AP is already on does nothing and reports success.
        if (enabled == newState)
            return true;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            // WiFi is turned off before the hotspot is switched on, since many devices cannot
            // run both at once.
            if (newState) {
                wifiManager.setWifiEnabled(false);
            }
            method.invoke(wifiManager, null, newState);
            // After the AP is turned off, Wi-Fi is switched back on, even if it was off before the
            // hotspot started.
            if (!newState) {
                wifiManager.setWifiEnabled(true);
            }
            return true;

        } catch (Exception e) {
            // Any reflection or permission failure is logged and shown to the user as a
            // notification, and false is returned.
            logger.error("Couldn't toggle hotspot", e);
            Notify.getInstance().showNotification(
                    "Hotspot",
                    "Couldn't toggle hotspot. Most likely this feature is not allowed on this device for non-system apps.");
            return false;
        }
    }
}
