/*
 * Holds one process-wide BTLogMirror in the static current field and forwards sendLog calls to the
 * Logger held as its observable value. setInstance writes that field and getInstance reads it, so
 * getInstance returns null until setInstance has run. It declares no dependencies and its
 * initialize does nothing, so the only thing it needs is a Logger value.
 */
package io.selrera.service.android.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class BTLogMirror extends ObservableValue<BTLogMirror, BTLogMirror.Logger> {
    private static BTLogMirror current;

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> stateMap) {
    }

    @Override
    public ServiceType getServiceType() {
        // Both getServiceType and getType yield Type.BT_LOG, so the two always agree.
        return getType();
    }

    public Type getType() {
        return Type.BT_LOG;
    }

    public static BTLogMirror getInstance() {
        return current;
    }

    public static void setInstance(BTLogMirror current) {
        BTLogMirror.current = current;
    }

    public enum Type implements ServiceType {
        BT_LOG
    }

    @Override
    public Set<? extends Type> getDependencies() {
        return ImmutableSet.of();
    }

    public static interface Callback {
        void onSuccess();

        void onError();
    }

    public static interface Logger {
        void sendLog(String buttonUuid, String comment, Callback callback) throws ServiceException;
    }
    public void sendLog(final String buttonUuid, final String comment, Callback callback) throws ServiceException {
        // getValue() is read at call time, so the Logger most recently set is used; the uuid,
        // comment and callback pass through unchanged, and any ServiceException reaches the
        // caller.
        getValue().sendLog(buttonUuid, comment, callback);
    }
}
