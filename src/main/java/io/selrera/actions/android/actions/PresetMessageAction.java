/*
 * Defines the preset message action as a BaseAction over its settings and an empty data class. An
 * enum with a single constant serves as its entity kind.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PresetMessageSettings;

public class PresetMessageAction extends BaseAction<PresetMessageSettings, PresetMessageAction.PresetMessageData> {

    public enum Type implements Manager.Entity.Kind {
        PRESET_MESSAGE;
    }

    public static class PresetMessageData {}

    @Override
    public Manager.Entity.Kind getType() {return getPresetType();}

    public PresetMessageAction(String id, PresetMessageSettings settings, Manager.Duration duration, PresetMessageData data) {
        super(id, settings, duration, data);
    }

    public Type getPresetType() { return Type.PRESET_MESSAGE; }

}
