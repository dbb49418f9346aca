/*
 * Converts SmartThings actions, whose settings type EmptyAction carries no values, to and from a
 * Parcel. parcelSettings writes a SmartThingsActionHolder through ParcelHelper, and
 * unparcelSettings reads one back through its CREATOR. The holder itself adds no bytes on write
 * and consumes none on read, so the two sides stay in step.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.SmartThingsAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.EmptyAction;

public class SmartThingsActionParceler implements ActionParceler<EmptyAction> {

    @Override
    public void parcelSettings(Parcel parcel, EmptyAction settings, int flags) {
        ParcelHelper.write(parcel, new SmartThingsActionHolder(settings), flags);
    }

    @Override
    public EmptyAction unparcelSettings(Parcel parcel) {
        return ParcelHelper.read(parcel, SmartThingsActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SmartThingsAction.Type.SMARTTHINGS;
    }

    public static class SmartThingsActionHolder implements Parcelable {
        public final EmptyAction settings;

        public SmartThingsActionHolder(EmptyAction settings) {
            this.settings = settings;
        }

        protected SmartThingsActionHolder(Parcel in) {
            // Nothing is read here, matching the empty writeToParcel. The result is a fresh
            // EmptyAction, not the instance that was written.
            settings = new EmptyAction();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes nothing. Any value added here needs a matching read in the Parcel constructor, or
         * data that follows in the parcel would be read from the wrong place.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<SmartThingsActionHolder> CREATOR = new Creator<SmartThingsActionHolder>() {
            @Override
            public SmartThingsActionHolder createFromParcel(Parcel in) {
                return new SmartThingsActionHolder(in);
            }

            @Override
            public SmartThingsActionHolder[] newArray(int size) {
                return new SmartThingsActionHolder[size];
            }
        };
    }

}
