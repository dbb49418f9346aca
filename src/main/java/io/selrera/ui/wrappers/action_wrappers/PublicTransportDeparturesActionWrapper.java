/*
 * Describes the public transport departures action to the settings UI and declares one required
 * provider type and one country code for it. Its name, descriptions, read-more text, icons and
 * header color come from application resources. The station is its only editable setting and uses
 * a search field wrapper. getCustomDescription joins a localized prefix with the chosen station's
 * name.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.PublicTransportDeparturesAction;
import io.selrera.actions.java.providers.TrafiklabProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PublicTransportDeparturesSettings;
import io.selrera.settings.java.fields.IdNameField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TrafiklabFieldWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class PublicTransportDeparturesActionWrapper extends ActionWrapperAdapter<PublicTransportDeparturesSettings> {
	@Override
	public Manager.Entity.Kind getType() {
		return PublicTransportDeparturesAction.Type.PUBLIC_TRANSPORT_STATION_DEPARTURES;
	}

	@Override
	public PublicTransportDeparturesSettings defaultSettings() {
		return new PublicTransportDeparturesSettings();
	}

	/**
	 * The requirement is the provider type's string form, placed in a new mutable set on each
	 * call.
	 */
	@Override
	public Set<String> requiredProviders() {
		return new HashSet<>(Arrays.asList(TrafiklabProvider.Type.TRAFIKLAB.toString()));
	}

	/**
	 * Only the country code SE is listed, and a new set is built on each call.
	 */
	@Override
	public Set<String> availableCountries() {
		return new HashSet<>(Collections.singletonList("SE"));
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_public_transport_departures_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_public_transport_departures_description);
	}

	/**
	 * Joins the localized prefix to the selected station's name; for a station named Central, the
	 * result is the prefix text followed directly by Central, with no separator added here.
	 */
	@Override
	public String getCustomDescription(PublicTransportDeparturesSettings settings) {
		SelectField.SelectFieldValue<IdNameField.IdNameState> selectValue = settings.getStationField().getValue();
		return Android.getInstance().getApplication().getString(R.string.action_public_transport_departures_custom_description)
				+ selectValue.value.name;
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_public_transport_departures_read_more_text);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_sl_departures_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_sl_departures_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_sl_departures_image);
	}

	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#009AD3");
	}

	/**
	 * Returns a mutable ArrayList that holds one search wrapper bound to the station field and
	 * labelled with the search label resource.
	 */
	@Override
	public List<FieldWrapper> getFieldWrappers(final PublicTransportDeparturesSettings settings) {
		TrafiklabFieldWrapper trafiklabFieldWrapper = new TrafiklabFieldWrapper(settings.getStationField(), Android.getInstance().getApplication().getResources().getString(R.string.action_public_transport_departures_search_label), null);
		List<FieldWrapper> fieldWrappers = new ArrayList<>();
		fieldWrappers.add(trafiklabFieldWrapper);
		return fieldWrappers;
	}

	/**
	 * Builds midnight in the default time zone with Joda-Time and returns its epoch milliseconds,
	 * so the number depends on the device's zone. The leading zeros make month and day octal
	 * literals, which equal their decimal values here; a month or day written as 08 or 09 would
	 * not compile.
	 */
	@Override
	public long getReleaseDate() {
		return new DateTime(2016, 04, 01, 0, 0, 0).getMillis();
	}

	@Override
	public List<ActionWrapper.ActionCategory> getCategories() {
		return Collections.singletonList(ActionWrapper.ActionCategory.LIFESTYLE);
	}

	@Override
	public int getActionPriority() {
		return 5500;
	}
}
