/*
 * Converts an Integer to and from text, using the empty string to stand for null in both
 * directions.
 */
package io.selrera.core.java.converters;

import io.selrera.core.events.Converter;

public class IntegerStringConverter implements Converter<String, Integer> {
    public String formatInteger(Integer value) {
        return value == null ? "" : value.toString();
    }

    public Integer parseInteger(String text) {
        try {
            // Text outside the int range, such as "3000000000", or with a decimal part, such as
            // "1.5", fails Integer.valueOf and comes back as null.
            return (text == null || text.equals("")) ? null : Integer.valueOf(text);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String encode(Integer from) {
        return formatInteger(from);
    }

    @Override
    public Integer decode(String rep) {
        return parseInteger(rep);
    }
}
