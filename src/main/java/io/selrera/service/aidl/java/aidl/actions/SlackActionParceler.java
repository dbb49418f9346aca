/*
 * Converts Slack action settings to and from an Android Parcel under the ActionParceler contract.
 * parcelSettings wraps the settings in SlackActionHolder and writes it with ParcelHelper.
 * unparcelSettings reads a holder back through SlackActionHolder.CREATOR and returns only its
 * settings. getType reports the SLACK kind from SlackAction.Type. The holder's writeToParcel and
 * Parcel constructor handle six fields in one fixed order, so a change to one side must be
 * mirrored on the other.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.SlackAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SlackTypeParcelable;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.settings.java.actions.SlackActionSettings;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.SlackTypeField;
import io.selrera.settings.java.fields.SingleStringSelectField;

/**
 * Parcels SlackActionSettings settings by wrapping them in SlackActionHolder, which writes and reads each
 * field as its own nested parcelable.
 */
public class SlackActionParceler implements ActionParceler<SlackActionSettings> {

    @Override
    public void parcelSettings(Parcel parcel, SlackActionSettings action, int flags) {
        ParcelHelper.write(parcel, new SlackActionHolder(action), flags);
    }

    @Override
    public SlackActionSettings unparcelSettings(Parcel parcel) {
        // The parcel must be positioned where parcelSettings began writing; otherwise every field
        // the holder reads is out of step.
        return ParcelHelper.read(parcel, SlackActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SlackAction.Type.SLACK;
    }

    public static class SlackActionHolder implements Parcelable {
        public final SlackActionSettings settings;

        public SlackActionHolder(SlackActionSettings settings) {
            this.settings = settings;
        }

        protected SlackActionHolder(Parcel in) {
            // Reads in write order: Slack type, channel, group, user, flag, extra. Channel, group
            // and user all use StringValueParcelable, so swapping two of them on one side would
            // not fail on read. It would instead move values between fields.
            settings = new SlackActionSettings(
                    (SlackTypeField) ParcelHelper.read(in, SlackTypeParcelable.CREATOR).field,
                    (SingleStringSelectField) ParcelHelper.read(in, StringValueParcelable.CREATOR).field,
                    (SingleStringSelectField) ParcelHelper.read(in, StringValueParcelable.CREATOR).field,
                    (SingleStringSelectField) ParcelHelper.read(in, StringValueParcelable.CREATOR).field,
                    (BooleanField) ParcelHelper.read(in, BooleanFieldParcel.CREATOR).field,
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            // Zero marks the contents as holding no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new SlackTypeParcelable(settings.getSlackType()), flags);
            ParcelHelper.write(dest, new StringValueParcelable(settings.getSlackChannel()), flags);
            ParcelHelper.write(dest, new StringValueParcelable(settings.getSlackGroup()), flags);
            ParcelHelper.write(dest, new StringValueParcelable(settings.getSlackUser()), flags);
            ParcelHelper.write(dest, new BooleanFieldParcel(settings.getSlackFlag()), flags);
            // The extra value is written with StringSelectFieldParcel and comes back cast to
            // PlainStringField. This wrapper must match the CREATOR used for the last constructor
            // argument.
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getSlackExtra()), flags);
        }

        public static final Creator<SlackActionHolder> CREATOR = new Creator<SlackActionHolder>() {
            @Override
            public SlackActionHolder createFromParcel(Parcel in) {
                // Delegates to the Parcel constructor; unparcelSettings passes this CREATOR to
                // ParcelHelper.read.
                return new SlackActionHolder(in);
            }

            @Override
            public SlackActionHolder[] newArray(int size) {
                return new SlackActionHolder[size];
            }
        };
    }

}
