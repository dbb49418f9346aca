/*
 * Carries a ButtonConfig across a Parcel as three ActionList parcels, one each for its first,
 * second and third lists. Beyond that sequence there is no format of its own, so writeToParcel and
 * the reading constructor must keep the same order.
 */
package io.selrera.service.aidl.aidl.cache.buttons;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.parcel.ParcelHelper;
import io.selrera.service.cache.buttons.ButtonConfig;

public class ButtonParcel implements Parcelable {
    public final ButtonConfig buttonSet;

    public ButtonParcel(ButtonConfig buttonSet) {
        this.buttonSet = buttonSet;
    }

    public ButtonParcel(Parcel in) {
        // Java evaluates constructor arguments left to right, so the three reads yield first,
        // second and third in the order writeToParcel wrote them.
        this.buttonSet = new ButtonConfig(
                ParcelHelper.readParcelable(in, ActionListParcel.CREATOR).buttonData,
                ParcelHelper.readParcelable(in, ActionListParcel.CREATOR).buttonData,
                ParcelHelper.readParcelable(in, ActionListParcel.CREATOR).buttonData
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelable(dest, new ActionListParcel(buttonSet.getFirst()), flags);
        ParcelHelper.writeParcelable(dest, new ActionListParcel(buttonSet.getSecond()), flags);
        ParcelHelper.writeParcelable(dest, new ActionListParcel(buttonSet.getThird()), flags);
    }

    public static Creator<ButtonParcel> CREATOR = new Creator<ButtonParcel>() {
        @Override
        public ButtonParcel createFromParcel(Parcel in) {
            return new ButtonParcel(in);
        }

        @Override
        public ButtonParcel[] newArray(int size) {
            return new ButtonParcel[size];
        }
    };
}
