/*
 * Observable field holding a route as four nullable coordinates: start and end latitude and
 * longitude. The no-argument constructor starts from a Coordinates whose four fields are all null,
 * so the field stays invalid until every coordinate is set. Coordinates equality and hashing both
 * use all four fields, with null matching only null.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;

public class RouteField extends ObservableValue<RouteField, RouteField.Coordinates> {

    public enum PositionMode {MANUAL, GPS}

    public static class Coordinates implements Equatable<Coordinates> {
        /**
         * Boxed Doubles so that unset reads as null, which isValid relies on; a coordinate of 0.0
         * still counts as set.
         */
        public Double startLat, startLng, endLat, endLng;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Coordinates that = (Coordinates) o;

            // Each field must be equal or both null; one null against a value makes the pair
            // unequal.
            if (startLat != null ? !startLat.equals(that.startLat) : that.startLat != null) return false;
            if (startLng != null ? !startLng.equals(that.startLng) : that.startLng != null) return false;
            if (endLat != null ? !endLat.equals(that.endLat) : that.endLat != null) return false;
            return endLng != null ? endLng.equals(that.endLng) : that.endLng == null;
        }

        @Override
        public int hashCode() {
            // Combines the four hashes with multiplier 31, a null field adding 0; for example, all
            // four null gives a hash of 0.
            int result = startLat != null ? startLat.hashCode() : 0;
            result = 31 * result + (startLng != null ? startLng.hashCode() : 0);
            result = 31 * result + (endLat != null ? endLat.hashCode() : 0);
            result = 31 * result + (endLng != null ? endLng.hashCode() : 0);
            return result;
        }
    }


    public RouteField() {
        super(new Coordinates());
    }

    @Override
    public boolean isValid() {
        // Valid only when none of the four coordinates is null; the values' ranges are not
        // checked.
        return getValue().startLat != null && getValue().startLng != null && getValue().endLat != null && getValue().endLng != null;
    }
}
