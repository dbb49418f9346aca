/*
 * Compares the local clock with the service clock and pushes the local time to the service when
 * they differ by more than one day.
 */
package io.selrera.ui.utils.remote;

import io.selrera.service.ServiceException;
import io.selrera.service.jidl.mirrors.services.ClockMirror;
import io.selrera.ui.ui.activities.ActivityUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClockSync {
    private static Logger logger = LoggerFactory.getLogger(ClockSync.class);

    public static void syncClock(final ActivityUtils.Callback callback) {
        long now = System.currentTimeMillis();
        ClockMirror clockService = ClockMirror.getInstance();
        try {
            long uiTime = now;
            long serviceTime = clockService.getTimestamp();
            // 24L*60*60*1000 is 86,400,000 ms; within that range no callback fires at all.
            if (Math.abs(uiTime - serviceTime) > 24L * 60 * 60 * 1000) {
                clockService.setTimestamp(now);
                callback.onSuccess();
            }
        } catch (ServiceException ex) {
            // Service errors are reported through onStart.
            callback.onStart();
            logger.error("ClockSyncUtil", ex);
        }
    }
}
