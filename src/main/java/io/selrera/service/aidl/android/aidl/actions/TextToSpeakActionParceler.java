/*
 * Carries a text-to-speech action's three fields across a Parcel. parcelSettings wraps the
 * TripleFieldAction in ParcelHolder, whose writeToParcel writes one field parcel per field.
 * unparcelSettings reads a holder back through CREATOR, whose Parcel constructor reads the same
 * three parcels and builds a new TripleFieldAction. Nothing in the stream names the fields, so the
 * write and read sequences must match position for position.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.TextToSpeakAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.LanguageFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.DoubleValueParcel;
import io.selrera.settings.android.actions.TripleFieldAction;
import io.selrera.settings.android.fields.LanguageField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.DoubleField;

public class TextToSpeakActionParceler implements ActionParceler<TripleFieldAction> {
    @Override
    public void parcelSettings(Parcel p, TripleFieldAction settings, int flags) {
        ParcelHelper.write(p, new ParcelHolder(settings), flags);
    }

    @Override
    public TripleFieldAction unparcelSettings(Parcel p) {
        return ParcelHelper.read(p, ParcelHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return TextToSpeakAction.Type.TEXT_TO_SPEAK;
    }

    public static class ParcelHolder implements Parcelable {
        public final TripleFieldAction settings;

        public ParcelHolder(TripleFieldAction settings) {
            this.settings = settings;
        }

        /**
         * Reads in the order writeToParcel wrote: string field, then double field, then language
         * field. Each cast assumes the matching parcel type at that position. If the two orders
         * drift apart, a read consumes another field's data or the cast throws ClassCastException.
         */
        protected ParcelHolder(Parcel in) {
            this.settings = new TripleFieldAction(
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field,
                    (DoubleField) ParcelHelper.read(in, DoubleValueParcel.CREATOR).field,
                    (LanguageField) ParcelHelper.read(in, LanguageFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The first field goes first, and any change to this order needs the same change in
            // the Parcel constructor.
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getFirstField()), flags);
            ParcelHelper.write(dest, new DoubleValueParcel(settings.getSecondField()), flags);
            ParcelHelper.write(dest, new LanguageFieldParcel(settings.getThirdField()), flags);
        }

        public static final Parcelable.Creator<ParcelHolder> CREATOR = new Parcelable.Creator<ParcelHolder>() {
            @Override
            public ParcelHolder createFromParcel(Parcel in) {
                return new ParcelHolder(in);
            }

            @Override
            public ParcelHolder[] newArray(int size) {
                return new ParcelHolder[size];
            }
        };
    }
}
