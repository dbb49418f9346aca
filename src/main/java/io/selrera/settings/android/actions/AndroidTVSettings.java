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
		return singleStringSelectField;
	}

	private final AndroidTVActionField androidTVActionField;
    private final MusicNavigateField musicNavigateField;
    private final SingleStringSelectField singleStringSelectField;
    private final VolumeActionField volumeActionField;
    private final MultiIntegerField multiIntegerField;

	public MusicNavigateField getMusicNavigateField() {
		return musicNavigateField;
	}

	public MultiIntegerField getVolumeField() {
		return multiIntegerField;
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
        this.singleStringSelectField = new SingleStringSelectField();
        this.volumeActionField = new VolumeActionField();
        this.multiIntegerField = new MultiIntegerField();
	}

	/**
	 * Parameter order differs from field order: the single string select field comes last here.
	 */
	public AndroidTVSettings(AndroidTVActionField androidTVActionField, MusicNavigateField musicNavigateField,
                             VolumeActionField volumeActionField, MultiIntegerField multiIntegerField,
                             SingleStringSelectField singleStringSelectField) {
		this.androidTVActionField = androidTVActionField;
        this.musicNavigateField = musicNavigateField;
        this.volumeActionField = volumeActionField;
        this.multiIntegerField = multiIntegerField;
        this.singleStringSelectField = singleStringSelectField;
	}

	@Override
	public boolean isComposite() {
		// Validity cascades through the chosen options. The action and string select fields must
		// always be valid. The navigate field is checked only for NAVIGATE, the volume field only
		// when navigating by VOLUME, and the integer field only for a SET volume action. For
		// example, any action other than NAVIGATE ignores the last three fields, even if they are
		// invalid.
		return
				androidTVActionField.isValid()
                && singleStringSelectField.isValid()
				&& (androidTVActionField.getValue().value.value != AndroidTVActionField.Action.NAVIGATE
				|| (musicNavigateField.isValid()
				&& (musicNavigateField.getValue().value.value != MusicNavigateField.NAVIGATE.VOLUME
				|| (volumeActionField.isValid() &&
				(volumeActionField.getValue().value.value != VolumeActionField.VOLUME_ACTION.SET
				|| multiIntegerField.isValid())))
		));
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{androidTVActionField, singleStringSelectField, musicNavigateField, volumeActionField, multiIntegerField};
	}
}
