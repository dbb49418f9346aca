/*
 * Converts SendIntentSettings to and from an Android Parcel by wrapping them in a nested
 * Parcelable whose body is eight field sub-parcels. parcelSettings wraps the settings and hands
 * the wrapper to ParcelHelper.write. unparcelSettings reads the wrapper back through its CREATOR
 * and unwraps it. A Parcel is consumed in the order it was written, so the eight writes in
 * writeToParcel and the eight reads in the Parcel constructor must stay in the same sequence.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.SendIntentAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.IntentModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringListFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.TextMultiKeyFieldParcel;
import io.selrera.settings.android.actions.SendIntentSettings;
import io.selrera.settings.android.fields.IntentModeField;
import io.selrera.settings.java.fields.InputListField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.TextMultiKeyField;

public class SendIntentActionParceler implements ActionParceler<SendIntentSettings> {

    /**
     * The wrapper lets the settings be written as a single Parcelable; it holds them by reference
     * and adds no state of its own.
     */
    public static class SendIntentSettingsParcel implements Parcelable {
        /**
         * Android's Parcelable contract needs this public static CREATOR, and ParcelHelper.read
         * takes it to rebuild the wrapper from the stream.
         */
        public static final Creator<SendIntentSettingsParcel> CREATOR = new Creator<SendIntentSettingsParcel>() {
            @Override
            public SendIntentSettingsParcel createFromParcel(Parcel in) {
                return new SendIntentSettingsParcel(in);
            }

            @Override
            public SendIntentSettingsParcel[] newArray(int size) {
                return new SendIntentSettingsParcel[size];
            }
        };
        public final SendIntentSettings settings;

        /**
         * Reads back mode, action, uri, mime, package, class, categories and extras in that order.
         * The five StringSelectFieldParcel reads all yield PlainStringField, so the casts cannot
         * catch a mix-up among them: writing uri before action would quietly swap those two
         * values.
         */
        protected SendIntentSettingsParcel(Parcel in) {
            settings = new SendIntentSettings(
                    (IntentModeField) ParcelHelper.read(in, IntentModeFieldParcel.CREATOR).field,
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field,
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field,
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field,
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field,
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field,
                    (InputListField) ParcelHelper.read(in, StringListFieldParcel.CREATOR).field,
                    (TextMultiKeyField) ParcelHelper.read(in, TextMultiKeyFieldParcel.CREATOR).field);
        }

        public SendIntentSettingsParcel(SendIntentSettings settings) {
            this.settings = settings;
        }

        /**
         * Zero means the wrapper declares no file descriptors or other special contents.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Each getter's field is wrapped in the parcel type that matches its kind and then
         * written; the Parcel constructor reads them back in exactly this sequence.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new IntentModeFieldParcel(settings.getIntentModeField()), flags);
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getActionField()), flags);
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getUriField()), flags);
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getMimeField()), flags);
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getPackageField()), flags);
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getClassField()), flags);
            ParcelHelper.write(dest, new StringListFieldParcel(settings.getCategoriesField()), flags);
            ParcelHelper.write(dest, new TextMultiKeyFieldParcel(settings.getExtrasField()), flags);
        }
    }

    /**
     * Entry point for writing; the wrapper is created just for this call and is not kept.
     */
    @Override
    public void parcelSettings(Parcel dest, SendIntentSettings settings, int flags) {
        ParcelHelper.write(dest, new SendIntentSettingsParcel(settings), flags);
    }

    /**
     * Counterpart of parcelSettings: it must start at the Parcel position where parcelSettings
     * wrote, or every sub-parcel read falls out of step.
     */
    @Override
    public SendIntentSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, SendIntentSettingsParcel.CREATOR).settings;
    }

    /**
     * Reports SEND_INTENT as the action kind these settings belong to.
     */
    @Override
    public Manager.Entity.Kind getType() {
        return SendIntentAction.Type.SEND_INTENT;
    }
}
