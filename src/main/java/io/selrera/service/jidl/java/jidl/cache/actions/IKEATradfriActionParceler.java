/*
 * Converts an IkeaLightAction to and from a Parcel for the action kind returned by getType. Five
 * fields travel as five typed objects, each through its own codec: light, switch, color mode,
 * color and brightness. writeToParcel fixes their order, and the parcel constructor reads them
 * back in the same order, casting each codec's field to the type the IkeaLightAction constructor
 * takes. parcelSettings and unparcelSettings only put the Wrapper into the parcel and take it out.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.IKEATradfriAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.ColorFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.LightColorModeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.MultiSelectNameCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.SwitchFieldParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.IkeaLightAction;
import io.selrera.settings.java.fields.HubLightField;
import io.selrera.settings.java.fields.IKEATradlosColorField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SwitchField;

public class IKEATradfriActionParceler implements ActionParceler<IkeaLightAction> {
    @Override
    public void parcelSettings(Parcel parcel, IkeaLightAction settings) {
        parcel.writeTypedObject(new Wrapper(settings));
    }

    @Override
    public IkeaLightAction unparcelSettings(Parcel parcel) {
        final Wrapper wrapper = parcel.readTypedObject(Wrapper.CREATOR);
        return wrapper.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return IKEATradfriAction.Type.IKEA_TRADFRI;
    }

    public static class Wrapper implements Parcelable {
        public Wrapper(final IkeaLightAction settings) {
            this.settings = settings;
        }

        /**
         * Each read uses the codec whose write sits at the same position in writeToParcel; for
         * example, the third entry is LightColorModeCache in both. Java evaluates the arguments
         * left to right, so the argument list and the parcel layout are one and the same sequence.
         */
        protected Wrapper(Parcel parcel) {
            this.settings = new IkeaLightAction((HubLightField) parcel.readTypedObject(MultiSelectNameCodec.CREATOR).field,
                    (SwitchField) parcel.readTypedObject(SwitchFieldParcel.CREATOR).field,
                    (LightColorModeField) parcel.readTypedObject(LightColorModeCache.CREATOR).field,
                    (IKEATradlosColorField) parcel.readTypedObject(ColorFieldCodec.CREATOR).field,
                    (MultiIntegerField) parcel.readTypedObject(IntegerGroupFieldCodec.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeTypedObject(new MultiSelectNameCodec(this.settings.getLight()));
            parcel.writeTypedObject(new SwitchFieldParcel(this.settings.getSwitch()));
            parcel.writeTypedObject(new LightColorModeCache(this.settings.getColorMode()));
            parcel.writeTypedObject(new ColorFieldCodec(this.settings.getIkeaColor()));
            parcel.writeTypedObject(new IntegerGroupFieldCodec(this.settings.getBrightnessField()));
        }

        public final IkeaLightAction settings;

        /**
         * createFromParcel builds one Wrapper from the parcel's current position; newArray returns
         * a null-filled array of the requested size.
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
