/*
 * Defines the microphone mute action, a BaseAction configured by a SwitchRequirement and carrying
 * no data; its kind is MUTE_MICROPHONE, the same constant the executer and serializer report.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SwitchRequirement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MuteMicrophoneAction extends BaseAction<SwitchRequirement, Void> {
	private static final Logger logger = LoggerFactory.getLogger(MuteMicrophoneAction.class);

	public enum Type implements Manager.Entity.Kind {
		MUTE_MICROPHONE;
	}

	public MuteMicrophoneAction(String id, SwitchRequirement settings, Manager.Duration actionDelay, Void data) {
		super(id, settings, actionDelay, data);
	}

	@Override
	public Manager.Entity.Kind getType() {
		return getMicrophoneType();
	}

	/**
	 * Typed variant of getType that returns the enum constant directly.
	 */
	public Type getMicrophoneType() {
		return Type.MUTE_MICROPHONE;
	}

	public enum Notification {
		TURN_ON_ERROR,
		TURN_OFF_ERROR
	}
}
