/*
 * Defines the camera action entity. It carries CameraSettings and no data payload, and it always
 * reports the CAMERA kind, which is also the kind returned by this action's serializer and
 * parceler.
 */
package io.selrera.ui.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.CameraSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraAction extends BaseAction<CameraSettings, Void> {
    private static final Logger logger = LoggerFactory.getLogger(CameraAction.class);

    public static enum Type implements Manager.Entity.Kind {
        CAMERA,
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getCameraType();
    }

    /**
     * The data type is Void, so the only value a caller can pass is null.
     */
    public CameraAction(String uuid, CameraSettings settings, Manager.Duration duration, Void data) {
        super(uuid, settings, duration, data);
    }

    public CameraAction.Type getCameraType() {
        return Type.CAMERA;
    }
}
