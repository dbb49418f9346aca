/*
 * Converts ChromeCast action settings to and from a Parcel for the CHROME_CAST kind. The parceler
 * wraps settings in ChromeCastActionHolder, whose writeToParcel emits seven fields in a fixed
 * order. Its Parcel constructor reads those seven fields back in that same order and passes them
 * positionally to the settings constructor. Two of the fields share the nullable integer parcel
 * type, so the read order alone decides which value lands where.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.ChromeCastAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.ChromeCastActionParcel;
import io.selrera.service.aidl.java.aidl.parcel.MusicNavigateFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.service.aidl.java.aidl.parcel.VolumeActionFieldParcel;
import io.selrera.settings.java.actions.ChromeCastActionSettings;

public class ChromeCastActionParceler implements ActionParceler<ChromeCastActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return ChromeCastAction.Type.CHROME_CAST;
    }

    @Override
    public void parcelSettings(Parcel out, ChromeCastActionSettings settings, int flags) {
        ParcelHelper.write(out, new ChromeCastActionHolder(settings), flags);
    }

    @Override
    public ChromeCastActionSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, ChromeCastActionHolder.CREATOR).chromeCastAction;
    }

    /**
     * Parcelable holder that carries the settings through ParcelHelper.
     */
    public static class ChromeCastActionHolder implements Parcelable {
        public final ChromeCastActionSettings chromeCastAction;

        public ChromeCastActionHolder(ChromeCastActionSettings chromeCastAction) {
            this.chromeCastAction = chromeCastAction;
        }

        /**
         * The read order is action, string select, string value, navigate, volume action, nullable
         * volume, nullable skip. The last two reads use the same creator, so swapping them would
         * not fail. Instead it would silently swap values: a volume of 5 with skip empty would
         * come back as volume empty and skip 5.
         */
        protected ChromeCastActionHolder(Parcel in) {
            chromeCastAction = new ChromeCastActionSettings(ParcelHelper.read(in, ChromeCastActionParcel.CREATOR).field,
                    ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field,
                    ParcelHelper.read(in, StringValueParcelable.CREATOR).field,
                    ParcelHelper.read(in, MusicNavigateFieldParcel.CREATOR).field,
                    ParcelHelper.read(in, VolumeActionFieldParcel.CREATOR).field,
                    ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field,
                    ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            ParcelHelper.write(out, new ChromeCastActionParcel(chromeCastAction.getChromeCastActionField()), flags);
            // The URL field uses the optional select parcel, which writes a marker and a presence
            // byte before any value. An unset URL therefore still takes space and reads back as an
            // empty selection.
            ParcelHelper.write(out, new StringSelectFieldParcel(chromeCastAction.getYoutubeUrlField()), flags);
            ParcelHelper.write(out, new StringValueParcelable(chromeCastAction.getChromeCastField()), flags);
            ParcelHelper.write(out, new MusicNavigateFieldParcel(chromeCastAction.getMusicNavigateField()), flags);
            ParcelHelper.write(out, new VolumeActionFieldParcel(chromeCastAction.getVolumeAction()), flags);
            // Volume is written before skip. The constructor relies on this order because both use
            // NullableIntegerFieldParcel.
            ParcelHelper.write(out, new NullableIntegerFieldParcel(chromeCastAction.getVolumeField()), flags);
            ParcelHelper.write(out, new NullableIntegerFieldParcel(chromeCastAction.getSkipField()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Creator used by unparcelSettings to rebuild the holder from a parcel.
         */
        public static final Creator<ChromeCastActionHolder> CREATOR = new Creator<ChromeCastActionHolder>() {
            @Override
            public ChromeCastActionHolder createFromParcel(Parcel in) {
                return new ChromeCastActionHolder(in);
            }

            @Override
            public ChromeCastActionHolder[] newArray(int size) {
                return new ChromeCastActionHolder[size];
            }
        };
    }
}
