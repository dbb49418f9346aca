/*
 * Defines the JawboneAction entity, which has TrackActivityRequirement settings and no data. Its
 * kind, JAWBONE, is the same value the executer and serializer return, and that shared value pairs
 * the three. A Notification enum holds one error constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TrackActivityRequirement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JawboneAction extends BaseAction<TrackActivityRequirement, Void> {
    private static final Logger logger = LoggerFactory.getLogger(JawboneAction.class);

    @Override
    public Manager.Entity.Kind getType() {
        return getJawboneType();
    }

    public JawboneAction(String id, TrackActivityRequirement settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    public enum Type implements Manager.Entity.Kind {
        JAWBONE
    }

    public Type getJawboneType() {
        return Type.JAWBONE;
    }

    public enum Notification {
        JAWBONE_POST_TRACK_ERROR
    }
}
