package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.TextStringField;
import io.selrera.settings.java.fields.YoModeField;
import io.selrera.settings.java.fields.YoTypeField;

public class YoActionSettings extends CompositeCondition {

	private final YoModeField mode;
	private final PlainStringField host;
	private final YoTypeField yoType;
	private final TextStringField text;

	public YoActionSettings() {
		this.mode = new YoModeField();
		this.host = new PlainStringField();
		this.yoType = new YoTypeField();
		this.text = new TextStringField();
	}

	public YoActionSettings(YoModeField mode, PlainStringField host, YoTypeField yoType, TextStringField text) {
		this.mode = mode;
		this.host = host;
		this.yoType = yoType;
		this.text = text;
	}

	@Override
	public boolean isComposite() {
		// mode is required, and it is unpacked only after it passes isValid.
		if (!mode.isValid())
			return false;
		final YoModeField.MODE mode = this.mode.getValue().value.value;
		// YO mode needs host and yoType. text is never checked, and other modes need nothing more.
		if (mode == YoModeField.MODE.YO)
			return host.isValid() && yoType.isValid();
		return true;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				mode,
				host,
				yoType,
				text
		};
	}

	public YoModeField getModeField() {
		return mode;
	}

	public PlainStringField getUsernameField() {
		return host;
	}

	public YoTypeField getTypeField() {
		return yoType;
	}

	public TextStringField getUrlField() {
		return text;
	}
}
