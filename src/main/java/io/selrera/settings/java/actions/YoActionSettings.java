/*
 * Holds the four fields of a Yo action and decides from the selected mode when they are complete.
 * getChildren lists all four fields, url included, for the CompositeCondition base.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.TextStringField;
import io.selrera.settings.java.fields.YoModeField;
import io.selrera.settings.java.fields.YoTypeField;

public class YoActionSettings extends CompositeCondition {

	private final YoModeField mode;
	private final PlainStringField username;
	private final YoTypeField yoType;
	private final TextStringField url;

	/**
	 * The default constructor builds every field fresh with its no-argument constructor.
	 */
	public YoActionSettings() {
		this.mode = new YoModeField();
		this.username = new PlainStringField();
		this.yoType = new YoTypeField();
		this.url = new TextStringField();
	}

	/**
	 * The parameters follow the field declarations and the order in getChildren.
	 */
	public YoActionSettings(YoModeField mode, PlainStringField username, YoTypeField yoType, TextStringField url) {
		this.mode = mode;
		this.username = username;
		this.yoType = yoType;
		this.url = url;
	}

	@Override
	public boolean isValid() {
		if (!mode.isValid())
			return false;
		// The mode is read only after mode.isValid() has passed above, so the value comes from a
		// field already checked.
		final YoModeField.MODE mode = this.mode.getValue().value.value;
		// YO mode needs username and yoType. url is never checked, and other modes need nothing more.
		if (mode == YoModeField.MODE.YO)
			return username.isValid() && yoType.isValid();
		return true;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				mode,
				username,
				yoType,
				url
		};
	}

	public YoModeField getModeField() {
		return mode;
	}

	public PlainStringField getUsernameField() {
		return username;
	}

	public YoTypeField getTypeField() {
		return yoType;
	}

	public TextStringField getUrlField() {
		return url;
	}
}
