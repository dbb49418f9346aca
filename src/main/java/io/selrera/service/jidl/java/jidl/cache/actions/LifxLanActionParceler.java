/*
 * Converts a LightColorAction to and from a Parcel for the action kind returned by getType.
 * writeToParcel emits five typed objects (target, switch, color mode, color and brightness), and
 * the parcel constructor reads them in that order to rebuild the action. parcelSettings and
 * unparcelSettings wrap and unwrap a single Wrapper around that layout, and CREATOR is how
 * readTypedObject gets a Wrapper from the parcel.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.LifxLanAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.DoubleCache;
import io.selrera.service.jidl.java.jidl.cache.codec.FloatColorCache;
import io.selrera.service.jidl.java.jidl.cache.codec.LifxLanFieldParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.LightColorModeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.SwitchFieldParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.LightColorAction;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.SwitchField;

public class LifxLanActionParceler implements ActionParceler<LightColorAction> {
    @Override
    public void parcelSettings(Parcel parcel, LightColorAction settings) {
        parcel.writeTypedObject(new Wrapper(settings));
    }

    @Override
    public LightColorAction unparcelSettings(Parcel parcel) {
        final Wrapper wrapper = parcel.readTypedObject(Wrapper.CREATOR);
        return wrapper.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return LifxLanAction.Type.LIFX_LAN;
    }

    public static class Wrapper implements Parcelable {
        protected Wrapper(Parcel parcel) {
            // SwitchFieldParcel, LightColorModeCache, FloatColorCache and DoubleCache are the same
            // codecs LifxActionParceler uses for its switch, color mode, chosen color and a double
            // field; only the target codec, LifxLanFieldParcel, differs. Each read is cast, so a
            // codec returning another field type throws ClassCastException.
            this.settings = new LightColorAction((MultiStringSelectField) parcel.readTypedObject(LifxLanFieldParcel.CREATOR).field,
                    (SwitchField) parcel.readTypedObject(SwitchFieldParcel.CREATOR).field,
                    (LightColorModeField) parcel.readTypedObject(LightColorModeCache.CREATOR).field,
                    (ColorField) parcel.readTypedObject(FloatColorCache.CREATOR).field,
                    (DoubleField) parcel.readTypedObject(DoubleCache.CREATOR).field);
        }

        /**
         * Keeps the given action as is; writeToParcel reads its fields through the getters later,
         * when the parcel is written.
         */
        public Wrapper(final LightColorAction settings) {
            this.settings = settings;
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // The target goes first and must be read first, through LifxLanFieldParcel.CREATOR.
            // The remaining four entries keep the same order as the reads.
            parcel.writeTypedObject(new LifxLanFieldParcel(this.settings.getTarget()));
            parcel.writeTypedObject(new SwitchFieldParcel(this.settings.getSwitch()));
            parcel.writeTypedObject(new LightColorModeCache(this.settings.getColorMode()));
            parcel.writeTypedObject(new FloatColorCache(this.settings.getColor()));
            parcel.writeTypedObject(new DoubleCache(this.settings.getBrightness()));
        }

        public final LightColorAction settings;

        /**
         * createFromParcel delegates through createWrapper to the parcel constructor; newArray
         * returns null elements, sized as requested.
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
