/*
 * Phone service that tracks call state and can end a call. The constructor registers a
 * PhoneStateReceiver for PHONE_STATE broadcasts through the application held by
 * AndroidNotifications, which must already exist. The receiver keeps the number from the last
 * ringing broadcast in a static field and clears it on idle. hangUp ends the call through
 * TelecomManager on API 28 and newer, or through reflection on older releases. It then reports
 * success from that stored number. A static holder set through setInstance exposes the single
 * instance.
 */
package io.selrera.services.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Notify;
import io.selrera.core.service.Service2;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Phone implements Service2<Phone> {
    private static final Logger logger = LoggerFactory.getLogger(Phone.class);
    private static Phone instance = null;

    public static Phone getInstance() {
        return instance;
    }

    public static void setInstance(Phone instance) {
        Phone.instance = instance;
    }

    public Phone() {
        PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        AndroidNotifications.getInstance().getApplication().registerReceiver(phoneStateReceiver, intentFilter);
    }

    public static class PhoneStateReceiver extends BroadcastReceiver {
        /**
         * Holds the number from the last RINGING broadcast and is reset to empty on IDLE. It is
         * static so hangUp can read it without a receiver reference, and it can be null when a
         * ringing broadcast carries no number.
         */
        public static String incomingNumber = "";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                logger.error("PhoneStateReceiver**Call State=" + phone_state);

                // OFFHOOK leaves incomingNumber unchanged. Example: ringing with number N, then
                // answering (OFFHOOK), keeps N, and only IDLE clears it.
                if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    logger.error("PhoneStateReceiver**Idle");
                    incomingNumber = "";
                } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    logger.error("PhoneStateReceiver **Offhook");
                } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    String extra_icoming_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    incomingNumber = extra_icoming_number;
                    logger.error("PhoneStateReceiver**Incoming call " + extra_icoming_number);
                }
            } else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                String outgoing_number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                logger.error("PhoneStateReceiver **Outgoing call " + outgoing_number);
                setResultData(null);
            } else {
                logger.error("PhoneStateReceiver **unexpected intent.action=" + intent.getAction());
            }
        }
    }

    public enum Type implements ServiceType {
        PHONE
    }

    @Override
    public ServiceType getServiceType() {
        return Type.PHONE;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> serviceMap) {

    }

    public boolean hangUp(Context context) {
        // From API 28 (P) TelecomManager.endCall is used. Older releases reach the internal
        // telephony object by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // endCall returns false when there was nothing to end. In that case the message goes
            // to Notify.dismiss, and hangUp still continues to the number check.
            if (!tm.endCall()) {
                Notify.getInstance().dismiss("There was no phone call active to hang up");
            }
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // Looks up the getITelephony method on the manager's runtime class, makes it
                // accessible, then calls endCall on the object it returns. Any failure along the
                // way, such as a missing method, denied access or a null result, is logged and
                // makes hangUp return false.
                Class c = Class.forName(tm.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
                c = Class.forName(telephonyService.getClass().getName()); // Get its class
                m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
                m.invoke(telephonyService); // invoke endCall()
            } catch (Exception e) {
                logger.error("PhoneStateReceiver **" + e.toString());
                return false;
            }
        }
        // The result reflects the stored ringing number, not what endCall did. Empty (idle, or
        // never rang) gives false, and any other value gives true, including null, since
        // "".equals(null) is false.
        return !"".equals(PhoneStateReceiver.incomingNumber);
    }
}
