/*
 * Converts a SwitchAction to and from a Parcel for the action kind returned by getType.
 * parcelSettings writes one Wrapper, whose writeToParcel emits two typed objects in a fixed order:
 * the switch field through SwitchFieldParcel, then the device field through MultiSelectLabelCodec.
 * unparcelSettings reads the Wrapper back through Wrapper.CREATOR, and the parcel constructor
 * reads the two objects in that same order to rebuild the action.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.HarmonyAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.MultiSelectLabelCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.SwitchFieldParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.SwitchAction;
import io.selrera.settings.java.fields.HubDeviceField;
import io.selrera.settings.java.fields.SwitchField;

public class HarmonyActionParceler implements ActionParceler<SwitchAction> {
    @Override
    public void parcelSettings(Parcel parcel, SwitchAction settings) {
        parcel.writeTypedObject(new Wrapper(settings));
    }

    @Override
    public SwitchAction unparcelSettings(Parcel parcel) {
        // Returns the action built by the Wrapper's parcel constructor, a new SwitchAction rather
        // than the instance that was written.
        final Wrapper wrapper = parcel.readTypedObject(Wrapper.CREATOR);
        return wrapper.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return HarmonyAction.Type.HARMONY;
    }

    public static class Wrapper implements Parcelable {
        public Wrapper(final SwitchAction settings) {
            this.settings = settings;
        }

        /**
         * The two reads must match writeToParcel one for one; swapping them would give the switch
         * codec the device entry. Each field is cast to its concrete type, so an unexpected field
         * type throws ClassCastException.
         */
        protected Wrapper(Parcel parcel) {
            this.settings = new SwitchAction((SwitchField) parcel.readTypedObject(SwitchFieldParcel.CREATOR).field,
                    (HubDeviceField) parcel.readTypedObject(MultiSelectLabelCodec.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeTypedObject(new SwitchFieldParcel(this.settings.getSwitch()));
            parcel.writeTypedObject(new MultiSelectLabelCodec(this.settings.getDevice()));
        }

        public final SwitchAction settings;

        /**
         * newArray yields an array of nulls of the requested size; a negative size throws
         * NegativeArraySizeException.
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
