/*
 * Converts a FineLocationAction to and from a Parcel for the action kind returned by getType.
 * parcelSettings wraps the settings in a Wrapper and writes it as one typed object.
 * unparcelSettings reads that object back through Wrapper.CREATOR, and the Wrapper's parcel
 * constructor rebuilds the action from the single boolean field that writeToParcel wrote.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.FlowAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.FieldParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.FineLocationAction;
import io.selrera.settings.java.fields.BooleanField;

public class FlowActionParceler implements ActionParceler<FineLocationAction> {
    @Override
    public void parcelSettings(Parcel parcel, FineLocationAction settings) {
        parcel.writeTypedObject(new Wrapper(settings));
    }

    @Override
    public FineLocationAction unparcelSettings(Parcel parcel) {
        // readTypedObject is given Wrapper.CREATOR, which ends in the Wrapper(Parcel) constructor,
        // so the parcel must hold exactly what writeToParcel wrote.
        final Wrapper wrapper = parcel.readTypedObject(Wrapper.CREATOR);
        return wrapper.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FlowAction.Type.FLOW;
    }

    public static class Wrapper implements Parcelable {
        public Wrapper(final FineLocationAction settings) {
            this.settings = settings;
        }

        /**
         * Reads the one FieldParcel entry and casts its field to BooleanField; a field of another
         * type makes the cast throw ClassCastException.
         */
        protected Wrapper(Parcel parcel) {
            this.settings = new FineLocationAction((BooleanField) parcel.readTypedObject(FieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // Writes only the fine-location boolean, which is the single entry the parcel
            // constructor expects.
            parcel.writeTypedObject(new FieldParcel(this.settings.getFineLocation()));
        }

        public final FineLocationAction settings;

        /**
         * createFromParcel and newArray forward to createWrapper and createWrapperArray; the array
         * comes back at the requested size with every element null.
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
