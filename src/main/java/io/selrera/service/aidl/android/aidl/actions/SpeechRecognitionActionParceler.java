/*
 * Parcels SpeechRecognitionSettings as an empty nested Parcelable: writeToParcel puts in no
 * content, and the Parcel constructor reads none and builds default settings. parcelSettings and
 * unparcelSettings still route the wrapper and its CREATOR through ParcelHelper, keeping the same
 * write/read pairing as the other parcelers.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.SpeechRecognitionAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.android.actions.SpeechRecognitionSettings;

public class SpeechRecognitionActionParceler implements ActionParceler<SpeechRecognitionSettings> {

    public static class SpeechRecognitionSettingsParcel implements Parcelable {
        public static final Creator<SpeechRecognitionSettingsParcel> CREATOR = new Creator<SpeechRecognitionSettingsParcel>() {
            @Override
            public SpeechRecognitionSettingsParcel createFromParcel(Parcel in) {
                return new SpeechRecognitionSettingsParcel(in);
            }

            @Override
            public SpeechRecognitionSettingsParcel[] newArray(int size) {
                return new SpeechRecognitionSettingsParcel[size];
            }
        };
        public final SpeechRecognitionSettings settings;

        /**
         * Reads nothing, so every rebuilt wrapper holds a new SpeechRecognitionSettings from the
         * no-argument constructor, not the instance that was sent.
         */
        protected SpeechRecognitionSettingsParcel(Parcel in) {
            settings = new SpeechRecognitionSettings();
        }

        public SpeechRecognitionSettingsParcel(SpeechRecognitionSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Empty to match the constructor above, which reads nothing; adding a write here needs a
         * matching read there.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {}
    }

    /**
     * The wrapper is created only for this write.
     */
    @Override
    public void parcelSettings(Parcel dest, SpeechRecognitionSettings settings, int flags) {
        ParcelHelper.write(dest, new SpeechRecognitionSettingsParcel(settings), flags);
    }

    @Override
    public SpeechRecognitionSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, SpeechRecognitionSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Returns SPEECH_RECOGNITION as the action kind.
        return SpeechRecognitionAction.Type.SPEECH_RECOGNITION;
    }
}
