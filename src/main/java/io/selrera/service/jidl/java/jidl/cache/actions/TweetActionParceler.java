/*
 * Converts the tweet action's settings to and from a Parcel. The settings are a SingleFieldAction
 * holding one PlainStringField, written and read as a single SettingsFieldsParcel entry through
 * TweetActionSettingsParcel.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.TweetAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.SettingsFieldsParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.SingleFieldAction;
import io.selrera.settings.java.fields.PlainStringField;

/**
 * Handles the generic SingleFieldAction settings type, but getType reports the tweet action kind
 * only.
 */
public class TweetActionParceler implements ActionParceler<SingleFieldAction> {
    @Override
    public void parcelSettings(Parcel parcel, SingleFieldAction settings) {
        parcel.writeTypedObject(new TweetActionSettingsParcel(settings));
    }

    @Override
    public SingleFieldAction unparcelSettings(Parcel parcel) {
        return parcel.readTypedObject(TweetActionSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return TweetAction.Type.TWEET;
    }

    public static class TweetActionSettingsParcel implements Parcelable {
        public static final Parcelable.Creator<TweetActionSettingsParcel> CREATOR = new Parcelable.Creator<TweetActionSettingsParcel>() {
            @Override
            public TweetActionSettingsParcel[] newArray(int size) {
                return new TweetActionSettingsParcel[size];
            }

            @Override
            public TweetActionSettingsParcel createFromParcel(Parcel parcel) {
                return new TweetActionSettingsParcel(parcel);
            }
        };
        public final SingleFieldAction settings;

        public TweetActionSettingsParcel(SingleFieldAction settings) {
            this.settings = settings;
        }

        protected TweetActionSettingsParcel(Parcel parcel) {
            // Reads the one entry that writeToParcel writes and casts its field to
            // PlainStringField. An entry from a different codec would fail that cast.
            settings = new SingleFieldAction((PlainStringField) parcel.readTypedObject(SettingsFieldsParcel.CREATOR).settingsField);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            // Writes only the action field; nothing else in the settings survives the round trip.
            parcel.writeTypedObject(new SettingsFieldsParcel(settings.getActionField()));
        }
    }
}
