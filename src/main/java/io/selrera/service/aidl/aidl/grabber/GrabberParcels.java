/*
 * Sends a Grabber.Session through a Parcel inside the GrabberParcel holder class. A leading byte
 * marks presence: 1 is followed by the session's extras map and then its url, and 0 is followed by
 * nothing.
 */
package io.selrera.service.aidl.aidl.grabber;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.core.android.services.Grabber;

import java.util.HashMap;

public class GrabberParcels {
    public static class GrabberParcel implements Parcelable {
        private final Grabber.Session grabber;

        public GrabberParcel(Grabber.Session grabber) {
            this.grabber = grabber;
        }

        protected GrabberParcel(Parcel in) {
            // A parcel that starts with 0 yields an empty session, with an empty map and an empty
            // url, instead of null, so getGrabber never returns null on a read instance.
            if (in.readByte() == 1) {
                this.grabber = new Grabber.Session(
                        in.readHashMap(null),
                        in.readString());
            } else {
                this.grabber = new Grabber.Session(new HashMap<>(), "");
            }

        }

        public Grabber.Session getGrabber() {
            return grabber;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (grabber == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                // The map is written before the url, matching the read order in the constructor.
                dest.writeMap(grabber.extras);
                dest.writeString(grabber.url);
            }
        }

        public static final Creator<GrabberParcel> CREATOR = new Creator<GrabberParcel>() {
            @Override
            public GrabberParcel createFromParcel(Parcel in) {
                return new GrabberParcel(in);
            }

            @Override
            public GrabberParcel[] newArray(int size) {
                return new GrabberParcel[size];
            }
        };
    }
}
