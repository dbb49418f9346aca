/*
 * Converts InternetRequestActionSettings to and from a Parcel for the action kind returned by
 * getType. parcelSettings wraps the settings and writes one Wrapper. unparcelSettings reads one
 * back through Wrapper.CREATOR and returns the settings it rebuilt. The Wrapper's writeToParcel
 * and its parcel constructor share one positional layout, and each entry goes through a codec
 * chosen for its field type.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.InternetRequestAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.FieldParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.IntegerGroupFieldCodec;
import io.selrera.service.jidl.java.jidl.cache.codec.InternetRequestCache;
import io.selrera.service.jidl.java.jidl.cache.codec.InternetRequestValueFieldParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.SettingsFieldsParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.TextMultiKeyFieldParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.InternetRequestActionSettings;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.TextMultiKeyField;
import io.selrera.settings.java.fields.TextStringField;

/**
 * Parcels InternetRequestActionSettings for the INTERNET_REQUEST kind as seven typed objects: mode, URL,
 * headers, body, response, timeout, retry flag.
 */
public class InternetRequestActionParceler implements ActionParceler<InternetRequestActionSettings> {
    @Override
    public void parcelSettings(Parcel parcel, InternetRequestActionSettings settings) {
        parcel.writeTypedObject(new Wrapper(settings));
    }

    @Override
    public InternetRequestActionSettings unparcelSettings(Parcel parcel) {
        final Wrapper wrapper = parcel.readTypedObject(Wrapper.CREATOR);
        return wrapper.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return InternetRequestAction.Type.INTERNET_REQUEST;
    }

    public static class Wrapper implements Parcelable {
        public Wrapper(final InternetRequestActionSettings settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel parcel) {
            // Java evaluates these arguments left to right, so the seven reads run in the listed
            // order and must match writeToParcel entry for entry. Body and response both use
            // SettingsFieldsParcel, so the codec cannot tell them apart: only position decides
            // which is which, and swapping the two writes would swap body and response with no
            // cast error. The last read, a FieldParcel, is cast to BooleanField for the retry
            // flag.
            this.settings = new InternetRequestActionSettings((InternetRequestField) parcel.readTypedObject(InternetRequestCache.CREATOR).field,
                    (TextStringField) parcel.readTypedObject(InternetRequestValueFieldParcel.CREATOR).field,
                    (TextMultiKeyField) parcel.readTypedObject(TextMultiKeyFieldParcel.CREATOR).field,
                    (PlainStringField) parcel.readTypedObject(SettingsFieldsParcel.CREATOR).field,
                    (PlainStringField) parcel.readTypedObject(SettingsFieldsParcel.CREATOR).field,
                    (MultiIntegerField) parcel.readTypedObject(IntegerGroupFieldCodec.CREATOR).field,
                    (BooleanField) parcel.readTypedObject(FieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // The request mode goes first, and InternetRequestCache reads it back first as an
            // InternetRequestField.
            parcel.writeTypedObject(new InternetRequestCache(this.settings.getRequestMode()));
            parcel.writeTypedObject(new InternetRequestValueFieldParcel(this.settings.getUrl()));
            parcel.writeTypedObject(new TextMultiKeyFieldParcel(this.settings.getHeaders()));
            parcel.writeTypedObject(new SettingsFieldsParcel(this.settings.getBody()));
            parcel.writeTypedObject(new SettingsFieldsParcel(this.settings.getResponse()));
            parcel.writeTypedObject(new IntegerGroupFieldCodec(this.settings.getTimeout()));
            // The retry flag is the last entry, so anything appended after it must also be read
            // after the FieldParcel in the parcel constructor.
            parcel.writeTypedObject(new FieldParcel(this.settings.getRetryOnFail()));
        }

        public final InternetRequestActionSettings settings;

        /**
         * Creator handed to readTypedObject by unparcelSettings. createFromParcel goes through
         * createWrapper to the protected parcel constructor, and newArray returns an array of
         * nulls.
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
