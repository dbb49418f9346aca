/*
 * Connects the seek-direction select field to EnumFieldCache. getEnumClass names the Direction
 * enum as the value type. wrapData, through createParceler, turns a decoded selection into a
 * SeekDirectionField inside this codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SeekDirectionField;
import io.selrera.settings.java.fields.SelectField;

public class SeekDirectionFieldParceler extends EnumFieldCache<SeekDirectionField, SeekDirectionField.Direction> {
    public static final EnumCreator<SeekDirectionField, SeekDirectionField.Direction> factory = new EnumCreator<SeekDirectionField, SeekDirectionField.Direction>() {
        protected SeekDirectionFieldParceler createParceler(SelectField.SelectFieldValue<Equatable.ScalarValue<SeekDirectionField.Direction>> data) {
            return new SeekDirectionFieldParceler(new SeekDirectionField(data));
        }

        @Override
        protected Class<SeekDirectionField.Direction> getEnumClass() {
            return SeekDirectionField.Direction.class;
        }

        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<SeekDirectionField.Direction>> data) {
            return createParceler(data);
        }

        @Override
        public SeekDirectionFieldParceler[] newArray(int size) {
            return new SeekDirectionFieldParceler[size];
        }
    };

    public SeekDirectionFieldParceler(SeekDirectionField field) {
        super(field);
    }
}
