/*
 * Holds the fields of a VLC remote action and validates them by navigation choice. navigate is
 * always required, a VOLUME navigation also needs a volume action, and only a SET volume action
 * needs the volume level. All other paths return true. The selected remote is exposed through its
 * getter and as a child.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.VolumeActionField;

public class VLCActionSettings extends CompositeCondition {

	private final MusicNavigateField navigate;
	private final SingleStringSelectField selection;
	private final VolumeActionField volumeAction;
	private final MultiIntegerField volumeLevel;

	public VolumeActionField getVolumeActionField() {
		return volumeAction;
	}

	public MultiIntegerField getVolumeField() {
		return volumeLevel;
	}

	public MusicNavigateField getMusicNavigateField() {
		return navigate;
	}

	public SingleStringSelectField getVlcRemoteSelectField() {
		return selection;
	}

	@Override
	public boolean isValid() {
		if (!navigate.isValid())
			return false;
		MusicNavigateField.NAVIGATE navigate = this.navigate.getValue().value.value;
		if (navigate == MusicNavigateField.NAVIGATE.VOLUME) {
			if (!this.volumeAction.isValid())
				return false;
			VolumeActionField.VOLUME_ACTION volumeAction = this.volumeAction.getValue().value.value;
			// A VOLUME navigation with a volume action other than SET skips this return and falls
			// through to true.
			if (volumeAction == VolumeActionField.VOLUME_ACTION.SET)
				return volumeLevel.isValid();
		}
		return true;
	}

	public VLCActionSettings() {
		this.navigate = new MusicNavigateField();
		this.selection = new SingleStringSelectField();
		this.volumeAction = new VolumeActionField();
		// The default constructor seeds the volume level with 179, wrapped in a ValueBox inside a
		// ValueFieldValue. The four-argument constructor takes whatever level it is given.
		this.volumeLevel = new MultiIntegerField(new ValueField.ValueFieldValue<>(new Equatable.ValueBox<>(179)));
	}

	/**
	 * The parameter order puts selection last, unlike the field declarations.
	 */
	public VLCActionSettings(MusicNavigateField navigate, VolumeActionField volumeAction, MultiIntegerField volumeLevel, SingleStringSelectField selection) {
		this.navigate = navigate;
		this.volumeAction = volumeAction;
		this.volumeLevel = volumeLevel;
		this.selection = selection;
	}

	/**
	 * selection is listed as a child, but isValid never checks it.
	 */
	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				navigate,
				selection,
				volumeAction,
				volumeLevel
		};
	}

}
