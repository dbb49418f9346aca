/*
 * Sends a UserInfo through a Parcel as a login flag byte followed by four strings: uuid, email,
 * first name and last name. The reading constructor consumes them in that order and passes them by
 * position to the UserInfo constructor.
 */
package io.selrera.service.aidl.aidl.grabber;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.service.java.mirrors.services.UserMirror;

public class UserParcel implements Parcelable {
    public final UserMirror.UserInfo user;

    public UserParcel(UserMirror.UserInfo user) {
        this.user = user;
    }

    protected UserParcel(Parcel in) {
        UserMirror.UserInfo tmpUser;
        // The flag byte is consumed before the four strings, and only a byte of 1 reads as logged
        // in.
        boolean loggedIn = in.readByte() == 1;
        tmpUser = new UserMirror.UserInfo(
                loggedIn,
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString());

        this.user = tmpUser;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (user.loggedIn ? 1 : 0));
        dest.writeString(user.uuid);
        dest.writeString(user.email);
        dest.writeString(user.firstName);
        dest.writeString(user.lastName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserParcel> CREATOR = new Creator<UserParcel>() {
        @Override
        public UserParcel createFromParcel(Parcel in) {
            return new UserParcel(in);
        }

        @Override
        public UserParcel[] newArray(int size) {
            return new UserParcel[size];
        }
    };
}
