/*
 * Converts a Double to and from text, using the empty string to stand for null in both directions.
 */
package io.selrera.core.java.converters;

import io.selrera.core.events.Converter;

public class DoubleStringConverter implements Converter<String, Double> {
    public String formatDouble(Double value) {
        return value == null ? "" : value.toString();
    }

    public Double parseDouble(String text) {
        Double val;
        try {
            // Any parse failure, such as "abc", yields null instead of an exception, so malformed
            // text decodes the same as an empty field.
            val = text == null || text.equals("") ? null : Double.valueOf(text);
        } catch (Exception e) {
            val = null;
        }
        return val;
    }

    @Override
    public String encode(Double from) {
        return formatDouble(from);
    }

    @Override
    public Double decode(String s) {
        return parseDouble(s);
    }
}
