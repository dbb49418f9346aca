/*
 * Fills a spinner with one option per ISO country code from Locale.getISOCountries, and replaces
 * the given label with a fixed string resource.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.util.Pair2;
import io.selrera.settings.java.fields.StringSelectField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

import java.util.Locale;

public class CountryFieldWrapper extends SpinnerFieldWrapper<StringSelectField, Equatable.ScalarValue<String>> {

    public CountryFieldWrapper(StringSelectField field, String label, Notice note) {
        super(field, label, false, note);
    }

    @Override
    public String getLabel() {
        // Ignores the label passed to the constructor and always returns the default-countries
        // string resource.
        return Android.getInstance().getApplication().getResources().getString(R.string.activity_order_spinner_countries_default);
    }

    @Override
    public com.google.common.collect.ImmutableList<Pair2<Equatable.ScalarValue<String>,String>> getItems() {
        com.google.common.collect.ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> options = new com.google.common.collect.ImmutableList.Builder<>();
        for(final String iso : Locale.getISOCountries()) {
            // A locale built from an empty language and the code returns that code from
            // getCountry, so both the option value and its label are the two-letter code, e.g.
            // "DE" and "DE".
            Locale locale = new Locale("", iso);
            options.add(new Pair2<>(
                    new Equatable.ScalarValue<>(locale.getCountry()),
                    iso
                    ));

        }
        return options.build();
    }
}
