/*
 * Plugs the volume-action select field and its enum into EnumFieldCache. getEnumClass names
 * VOLUME_ACTION. wrapData, through createParceler, builds a VolumeActionField from each decoded
 * SelectFieldValue and wraps it in this codec.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.VolumeActionField;

public class VolumeActionFieldParceler extends EnumFieldCache<VolumeActionField, VolumeActionField.VOLUME_ACTION> {
    public static final EnumCreator<VolumeActionField, VolumeActionField.VOLUME_ACTION> factory = new EnumCreator<VolumeActionField, VolumeActionField.VOLUME_ACTION>() {
        // Builds the field first and the codec around it, matching what the public constructor
        // accepts.
        protected VolumeActionFieldParceler createParceler(SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>> data) {
            return new VolumeActionFieldParceler(new VolumeActionField(data));
        }

        @Override
        protected Class<VolumeActionField.VOLUME_ACTION> getEnumClass() {
            return VolumeActionField.VOLUME_ACTION.class;
        }

        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>> data) {
            return createParceler(data);
        }

        @Override
        public VolumeActionFieldParceler[] newArray(int size) {
            return new VolumeActionFieldParceler[size];
        }
    };
    /**
     * Alias of factory; both names point to the same creator instance.
     */
    public static final EnumCreator<VolumeActionField, VolumeActionField.VOLUME_ACTION> CREATOR = factory;

    public VolumeActionFieldParceler(VolumeActionField field) {
        super(field);
    }
}
