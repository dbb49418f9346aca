/*
 * Runs a Bose speaker action. execute gets the Bose provider executer and finds the speaker named
 * by the speaker select field in the provider's speaker data. It then branches on the action field
 * into navigation, starting a preset, or toggling power. Navigation splits further into play,
 * pause, play/pause, next, previous, or a volume change whose kind comes from the volume action
 * field. The state object holds nothing and is returned unchanged by execute and update.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.BoseProvider;
import io.selrera.actions.java.providers.BoseProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.BoseActionField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.VolumeActionField;

public class BoseActionExecuter implements ActionExecuter<BoseAction, BoseActionExecuter.BoseActionState> {

	@Override
	public BoseActionState newState(BoseAction action) {
		return new BoseActionState();
	}

	@Override
	public BoseActionState execute(BoseAction action, BoseActionState state, Executor.Environment environment) {
		BoseProviderExecuter executer = (BoseProviderExecuter)Executor.getInstance().getProviderExecuter(BoseProvider.Type.BOSE);
		// The speaker id must be a String, or this cast throws.
		String speakerId = (String)((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getBoseSpeakerField().getValue()).value).value;
		BoseProvider.SpeakerData speakerData = executer.getProvider().getData();
		BoseProvider.Speaker speaker = speakerData.speakers.get(speakerId);
		// An id with no matching speaker makes the whole action do nothing.
		if (speaker != null) {
			Object boseAction = ((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getActionField().getValue()).value).value;
			// Action kinds are compared by reference, so a value that is not one of the three
			// BOSE_ACTION constants matches no branch.
			if (boseAction == BoseActionField.BOSE_ACTION.NAVIGATE) {
				MusicNavigateField.NAVIGATE direction = (MusicNavigateField.NAVIGATE)((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getNavigateField().getValue()).value).value;
				switch (direction) {
					case PLAY:
						executer.play(speaker);
						break;
					case PAUSE:
						executer.pause(speaker);
						break;
					case PLAY_PAUSE:
						executer.playPause(speaker);
						break;
					case NEXT:
						executer.next(speaker);
						break;
					case PREVIOUS:
						executer.previous(speaker);
						break;
					case VOLUME:
						VolumeActionField.VOLUME_ACTION volumeAction = (VolumeActionField.VOLUME_ACTION)((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getVolumeActionField().getValue()).value).value;
						switch (volumeAction) {
							case UP:
								executer.volumeUp(speaker);
								break;
							case DOWN:
								executer.volumeDown(speaker);
								break;
							case SET:
								// SET takes an Integer from the volume field and passes it
								// straight to setVolume.
								executer.setVolume(speaker, (Integer)((Equatable.ValueBox)((ValueField.ValueFieldValue)action.getSettings().getVolumeField().getValue()).value).value);
								break;
						}
						break;
				}
			} else if (boseAction == BoseActionField.BOSE_ACTION.PRESET) {
				BoseProvider.PresetNumber presetNumber = null;
				// The preset select's Integer is unboxed for the switch. For example, 3 maps to
				// PRESET_3. Any value outside 1 to 6 leaves presetNumber null, so no preset
				// starts.
				switch ((Integer)((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getBosePresetField().getValue()).value).value) {
					case 1:
						presetNumber = BoseProvider.PresetNumber.PRESET_1;
						break;
					case 2:
						presetNumber = BoseProvider.PresetNumber.PRESET_2;
						break;
					case 3:
						presetNumber = BoseProvider.PresetNumber.PRESET_3;
						break;
					case 4:
						presetNumber = BoseProvider.PresetNumber.PRESET_4;
						break;
					case 5:
						presetNumber = BoseProvider.PresetNumber.PRESET_5;
						break;
					case 6:
						presetNumber = BoseProvider.PresetNumber.PRESET_6;
						break;
				}
				if (presetNumber != null) {
					executer.startPresetNumber(speaker, presetNumber);
				}
			} else if (boseAction == BoseActionField.BOSE_ACTION.TOGGLE_POWER) {
				executer.togglePower(speaker);
			}
		}
		return state;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return BoseAction.Type.BOSE;
	}

	@Override
	public BoseActionState update(BoseAction action, BoseActionState state) {
		return state;
	}

	@Override
	public void terminate(BoseActionState state) {
	}

	public static class BoseActionState {
	}
}
