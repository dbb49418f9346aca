/*
 * Converts LifxActionSettings to and from a Parcel for the action kind returned by getType.
 * parcelSettings writes one Wrapper, whose writeToParcel sends every setting through a codec
 * matched to the field's type. unparcelSettings reads the Wrapper back through Wrapper.CREATOR,
 * and the parcel constructor passes the decoded fields to the LifxActionSettings constructor in
 * read order. Several codecs repeat, so the structure depends on position rather than on codec
 * type.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.LifxAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.DoubleCache;
import io.selrera.service.jidl.java.jidl.cache.codec.FloatColorCache;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.LifxEffectTypeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.LifxTypeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.LightColorModeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.SwitchFieldParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.TripleStringMultiSelectCache;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.LifxActionSettings;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.LifxEffectTypeField;
import io.selrera.settings.java.fields.LifxTypeField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.LocationGroupIdField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.SwitchField;

/**
 * Parcels LifxActionSettings for the LIFX kind as twelve typed objects. The write order is the layout
 * shared by writeToParcel and the parcel constructor.
 */
public class LifxActionParceler implements ActionParceler<LifxActionSettings> {
    @Override
    public void parcelSettings(Parcel parcel, LifxActionSettings settings) {
        parcel.writeTypedObject(new Wrapper(settings));
    }

    @Override
    public LifxActionSettings unparcelSettings(Parcel parcel) {
        final Wrapper wrapper = parcel.readTypedObject(Wrapper.CREATOR);
        return wrapper.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return LifxAction.Type.LIFX;
    }

    public static class Wrapper implements Parcelable {
        public Wrapper(final LifxActionSettings settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel parcel) {
            // Reads run left to right, as Java evaluates arguments. Three entries come through
            // FloatColorCache (fifth, ninth and tenth) and two through DoubleCache (sixth and
            // eleventh). A repeated codec therefore cannot catch a misplaced entry: the casts
            // still succeed and the value lands in another parameter. The ninth and tenth reads
            // become the constructor's ninth and tenth arguments, in that order.
            this.settings = new LifxActionSettings((LifxTypeField) parcel.readTypedObject(LifxTypeCache.CREATOR).field,
                    (LocationGroupIdField) parcel.readTypedObject(TripleStringMultiSelectCache.CREATOR).field,
                    (SwitchField) parcel.readTypedObject(SwitchFieldParcel.CREATOR).field,
                    (LightColorModeField) parcel.readTypedObject(LightColorModeCache.CREATOR).field,
                    (ColorField) parcel.readTypedObject(FloatColorCache.CREATOR).field,
                    (DoubleField) parcel.readTypedObject(DoubleCache.CREATOR).field,
                    (SingleStringSelectField) parcel.readTypedObject(ActionFieldParceler.CREATOR).field,
                    (LifxEffectTypeField) parcel.readTypedObject(LifxEffectTypeCache.CREATOR).field,
                    (ColorField) parcel.readTypedObject(FloatColorCache.CREATOR).field,
                    (ColorField) parcel.readTypedObject(FloatColorCache.CREATOR).field,
                    (DoubleField) parcel.readTypedObject(DoubleCache.CREATOR).field,
                    (MultiIntegerField) parcel.readTypedObject(IntegerGroupFieldCodec.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeTypedObject(new LifxTypeCache(this.settings.getLifxType()));
            parcel.writeTypedObject(new TripleStringMultiSelectCache(this.settings.getLightTarget()));
            parcel.writeTypedObject(new SwitchFieldParcel(this.settings.getSwitchMode()));
            parcel.writeTypedObject(new LightColorModeCache(this.settings.getColorMode()));
            // getRandomColor is written through DoubleCache and read back in the sixth position as
            // a DoubleField, not a ColorField.
            parcel.writeTypedObject(new FloatColorCache(this.settings.getChosenColor()));
            parcel.writeTypedObject(new DoubleCache(this.settings.getRandomColor()));
            parcel.writeTypedObject(new ActionFieldParceler(this.settings.getSceneSelection()));
            parcel.writeTypedObject(new LifxEffectTypeCache(this.settings.getEffectType()));
            // Effect colors are written as getEffectColorB then getEffectColorA, so the ninth
            // parcel entry holds effect color B and the tenth holds effect color A.
            parcel.writeTypedObject(new FloatColorCache(this.settings.getEffectColorB()));
            parcel.writeTypedObject(new FloatColorCache(this.settings.getEffectColorA()));
            parcel.writeTypedObject(new DoubleCache(this.settings.getEffectCycle()));
            // The effect value is the last entry, a MultiIntegerField read back through
            // IntegerGroupFieldCodec.
            parcel.writeTypedObject(new IntegerGroupFieldCodec(this.settings.getEffectValue()));
        }

        public final LifxActionSettings settings;

        /**
         * Creator used by unparcelSettings. createFromParcel calls createWrapper, which runs the
         * protected parcel constructor, and newArray returns an array of nulls of the given size.
         */
        public static final Creator<Wrapper> CREATOR = new Creator<Wrapper>() {
            @Override
            public Wrapper createFromParcel(Parcel parcel) {
                return createWrapper(parcel);
            }

            @Override
            public Wrapper[] newArray(int size) {
                return createWrapperArray(size);
            }

            public Wrapper createWrapper(Parcel parcel) {
                return new Wrapper(parcel);
            }

            public Wrapper[] createWrapperArray(int size) {
                return new Wrapper[size];
            }
        };
    }
}
