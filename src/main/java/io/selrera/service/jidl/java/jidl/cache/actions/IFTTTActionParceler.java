/*
 * Converts a FineLocationOptionAction to and from a Parcel for the action kind returned by
 * getType. The Wrapper writes a boolean field through FieldParcel and then the tag through
 * ActionFieldParceler. Its parcel constructor reads them back in that order, casting them to
 * BooleanField and SingleStringSelectField. parcelSettings and unparcelSettings only wrap and
 * unwrap that Wrapper.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.IFTTTAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.FieldParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.FineLocationOptionAction;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.SingleStringSelectField;

public class IFTTTActionParceler implements ActionParceler<FineLocationOptionAction> {
    @Override
    public void parcelSettings(Parcel parcel, FineLocationOptionAction settings) {
        parcel.writeTypedObject(new Wrapper(settings));
    }

    @Override
    public FineLocationOptionAction unparcelSettings(Parcel parcel) {
        final Wrapper wrapper = parcel.readTypedObject(Wrapper.CREATOR);
        return wrapper.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return IFTTTAction.Type.IFTTT;
    }

    public static class Wrapper implements Parcelable {
        public Wrapper(final FineLocationOptionAction settings) {
            this.settings = settings;
        }

        /**
         * Read order mirrors writeToParcel: first the boolean, then the tag. Java evaluates
         * constructor arguments left to right, which is what makes the reads run in this order.
         */
        protected Wrapper(Parcel parcel) {
            this.settings = new FineLocationOptionAction((BooleanField) parcel.readTypedObject(FieldParcel.CREATOR).field,
                    (SingleStringSelectField) parcel.readTypedObject(ActionFieldParceler.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeTypedObject(new FieldParcel(this.settings.getFineLocation()));
            parcel.writeTypedObject(new ActionFieldParceler(this.settings.getTag()));
        }

        public final FineLocationOptionAction settings;

        /**
         * Creator used by unparcelSettings; createFromParcel delegates to createWrapper, which
         * calls the protected parcel constructor, and newArray returns nulls.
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
