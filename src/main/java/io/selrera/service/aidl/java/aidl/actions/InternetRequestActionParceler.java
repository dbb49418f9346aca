/*
 * Serializes the settings of an internet-request action into a Parcel and rebuilds them from one,
 * as the ActionParceler for the INTERNET_REQUEST kind. parcelSettings wraps the settings in
 * InternetRequestSettingsParcel and hands it to ParcelHelper. unparcelSettings reads that wrapper
 * back through its CREATOR and returns the settings inside it. The wrapper writes seven field
 * wrappers in a fixed order, and its Parcel constructor reads the same seven in the same order, so
 * the two sequences must always be edited together.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.InternetRequestAction;
import io.selrera.core.java.services.Manager;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.InternetRequestFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringChoiceFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.TextMultiKeyFieldParcel;
import io.selrera.settings.java.actions.InternetRequestActionSettings;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.TextMultiKeyField;
import io.selrera.settings.java.fields.TextStringField;
import io.selrera.parcel.ParcelHelper;

/**
 * Converts InternetRequestActionSettings settings to and from a Parcel by wrapping them in
 * InternetRequestSettingsParcel. parcelSettings and unparcelSettings must stay symmetric, because
 * the reader consumes exactly what the writer produced.
 */
public class InternetRequestActionParceler implements ActionParceler<InternetRequestActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, InternetRequestActionSettings settings, int flags) {
        // The caller's flags are passed through unchanged, so each nested field wrapper is written
        // with the same flags.
        ParcelHelper.writeParcelable(dest, new InternetRequestSettingsParcel(settings), flags);
    }

    @Override
    public InternetRequestActionSettings unparcelSettings(Parcel source) {
        // The source must be positioned where parcelSettings started writing. The temporary
        // wrapper is dropped and only the settings it rebuilt are returned.
        return ParcelHelper.readParcelable(source, InternetRequestSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Returns the kind that identifies which action's settings this parceler reads and writes.
        return InternetRequestAction.Type.INTERNET_REQUEST;
    }

    /**
     * Parcelable carrier for one settings object. It holds no state other than that reference and
     * exists so ParcelHelper can treat the whole settings as a single Parcelable.
     */
    public static class InternetRequestSettingsParcel implements Parcelable {
        public final InternetRequestActionSettings settings;

        public InternetRequestSettingsParcel(InternetRequestActionSettings settings) {
            this.settings = settings;
        }

        // Fields are read in the same order writeToParcel writes them.
        protected InternetRequestSettingsParcel(Parcel in) {
            // Body and response are both read with StringSelectFieldParcel, so only their position
            // tells them apart: the fourth read fills the fourth constructor argument and the
            // fifth read fills the fifth. Each .field is cast to the field type the constructor
            // expects, so a wrapper that yields a different class fails here with a
            // ClassCastException.
            this.settings = new InternetRequestActionSettings((InternetRequestField) ParcelHelper.readParcelable(in, InternetRequestFieldParcel.CREATOR).field, (TextStringField) ParcelHelper.readParcelable(in, StringChoiceFieldParcel.CREATOR).field, (TextMultiKeyField) ParcelHelper.readParcelable(in, TextMultiKeyFieldParcel.CREATOR).field, (PlainStringField) ParcelHelper.readParcelable(in, StringSelectFieldParcel.CREATOR).field, (PlainStringField) ParcelHelper.readParcelable(in, StringSelectFieldParcel.CREATOR).field, (MultiIntegerField) ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field, (BooleanField) ParcelHelper.readParcelable(in, BooleanFieldParcel.CREATOR).field);
        }

        @Override
        public int describeContents() {
            // Returns 0 because no special contents, such as the file-descriptor bit, are reported
            // for this wrapper.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order is the wire format: request mode, url, headers, body, response,
            // timeout, retry flag. Inserting or moving a line without changing the constructor in
            // the same way shifts every later read onto the wrong wrapper.
            ParcelHelper.writeParcelable(dest, new InternetRequestFieldParcel(settings.getRequestMode()), flags);
            ParcelHelper.writeParcelable(dest, new StringChoiceFieldParcel(settings.getUrl()), flags);
            ParcelHelper.writeParcelable(dest, new TextMultiKeyFieldParcel(settings.getHeaders()), flags);
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getBody()), flags);
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getResponse()), flags);
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getTimeout()), flags);
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getRetryOnFail()), flags);
        }

        /**
         * unparcelSettings uses this CREATOR to rebuild the wrapper from the stream, and it
         * delegates to the protected Parcel constructor.
         */
        public static final Creator<InternetRequestSettingsParcel> CREATOR = new Creator<InternetRequestSettingsParcel>() {
            @Override
            public InternetRequestSettingsParcel createFromParcel(Parcel in) {
                return new InternetRequestSettingsParcel(in);
            }

            @Override
            public InternetRequestSettingsParcel[] newArray(int size) {
                // Array factory required by Parcelable.Creator. The slots start out null.
                return new InternetRequestSettingsParcel[size];
            }
        };
    }
}
