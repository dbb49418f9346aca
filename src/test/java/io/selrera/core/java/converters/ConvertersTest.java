/*
 * Checks that the value converters turn boxed values into JSON and back, and that they reject or
 * drop text they cannot read. Each converter wraps an element converter for one holder type; every
 * case calls toJson or fromJson, or both, and compares the result. Null and JsonNull map to each
 * other.
 */
package io.selrera.core.java.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

import org.junit.Test;

public class ConvertersTest {
    enum Mode { ON, OFF }

    @Test
    public void valuesRoundTripThroughJsonAndNullStaysNull() {
        Converter<JsonElement, Equatable.ScalarValue<String>> text = new ValueConverter<>(new StringConverter());
        assertEquals(new JsonPrimitive("hi"), text.toJson(new Equatable.ScalarValue<>("hi")));
        assertEquals(new Equatable.ScalarValue<>("hi"), text.fromJson(new JsonPrimitive("hi")));
        // A null value serializes to JsonNull.INSTANCE rather than to Java null, and the next line
        // expects fromJson to turn JsonNull back into null.
        assertEquals(JsonNull.INSTANCE, text.toJson(null));
        assertNull(text.fromJson(JsonNull.INSTANCE));

        Converter<JsonElement, Equatable.ValueBox<Integer>> number = new GenericConverter<>(new IntegerConverter());
        assertEquals(new JsonPrimitive(42), number.toJson(new Equatable.ValueBox<>(42)));
        assertEquals(new Equatable.ValueBox<>(42), number.fromJson(new JsonPrimitive(42)));

        Converter<JsonElement, Equatable.ObjectValue<Double>> real = new ValueHolderConverter<>(new DoubleConverter());
        // A delta of 0 is fine because 2.5 is exact in binary, so the round trip must give the
        // same double.
        assertEquals(2.5, real.fromJson(real.toJson(new Equatable.ObjectValue<>(2.5))).value, 0);

        Converter<JsonElement, Equatable.ScalarValue<Mode>> mode = new EnumConverter<>(Mode.class);
        // An enum is written as its constant's name.
        assertEquals(new JsonPrimitive("OFF"), mode.toJson(new Equatable.ScalarValue<>(Mode.OFF)));
        assertEquals(Mode.ON, mode.fromJson(new JsonPrimitive("ON")).value);
    }

    @Test
    public void unknownOrUnparseableTextIsRejected() {
        try {
            // Lowercase "on" matches no constant, since ON is upper case. The converter is
            // expected to throw IllegalArgumentException rather than return null.
            new EnumConverter<>(Mode.class).fromJson(new JsonPrimitive("on"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // In the string form, text that is not a number becomes null instead of an exception.
        // "1e3" is read in exponent notation and gives 1000.0.
        Converter<String, Equatable.ValueBox<Double>> field = new ConverterAdapter<>(new DoubleStringConverter());
        assertNull(field.fromJson("abc"));
        assertEquals(new Equatable.ValueBox<>(1000.0), field.fromJson("1e3"));
    }
}
