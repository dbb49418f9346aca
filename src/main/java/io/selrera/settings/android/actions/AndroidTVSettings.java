package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.AndroidTVActionField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.VolumeActionField;

public class AndroidTVSettings extends CompositeCondition {
	public SingleStringSelectField getAndroidTvField() {
		return deviceField;
	}

	private final AndroidTVActionField androidTVActionField;
    private final MusicNavigateField musicNavigateField;
    private final SingleStringSelectField deviceField;
    private final VolumeActionField volumeActionField;
    private final MultiIntegerField volumeField;

	public MusicNavigateField getMusicNavigateField() {
		return musicNavigateField;
	}

	public MultiIntegerField getVolumeField() {
		return volumeField;
	}

	public VolumeActionField getVolumeActionField() {
		return volumeActionField;
	}

	public AndroidTVActionField getAction() {
		return androidTVActionField;
	}

	public AndroidTVSettings() {
		this.androidTVActionField = new AndroidTVActionField();
        this.musicNavigateField = new MusicNavigateField();
        this.deviceField = new SingleStringSelectField();
        this.volumeActionField = new VolumeActionField();
        this.volumeField = new MultiIntegerField();
	}

	/**
	 * Parameter order differs from field order: the device field comes last here.
	 */
	public AndroidTVSettings(AndroidTVActionField androidTVActionField, MusicNavigateField musicNavigateField,
                             VolumeActionField volumeActionField, MultiIntegerField volumeField,
                             SingleStringSelectField deviceField) {
		this.androidTVActionField = androidTVActionField;
        this.musicNavigateField = musicNavigateField;
        this.volumeActionField = volumeActionField;
        this.volumeField = volumeField;
        this.deviceField = deviceField;
	}

	@Override
	public boolean isValid() {
		// Validity cascades through the chosen options. The action and device fields must
		// always be valid. The navigate field is checked only for NAVIGATE, the volume action field
		// only when navigating by VOLUME, and the volume field only for a SET volume action. For
		// example, any action other than NAVIGATE ignores the last three fields, even if they are
		// invalid.
		return
				androidTVActionField.isValid()
                && deviceField.isValid()
				&& (androidTVActionField.getValue().value.value != AndroidTVActionField.Action.NAVIGATE
				|| (musicNavigateField.isValid()
				&& (musicNavigateField.getValue().value.value != MusicNavigateField.NAVIGATE.VOLUME
				|| (volumeActionField.isValid() &&
				(volumeActionField.getValue().value.value != VolumeActionField.VOLUME_ACTION.SET
				|| volumeField.isValid())))
		));
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{androidTVActionField, deviceField, musicNavigateField, volumeActionField, volumeField};
	}
}
