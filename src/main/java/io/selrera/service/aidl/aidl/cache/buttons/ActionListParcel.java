/*
 * Converts an ActionList to and from an Android Parcel so it can cross a binder call. Writing
 * wraps each Action in an ActionParcel and writes them all as one typed list. Reading rebuilds the
 * ActionParcels with ActionParcel.CREATOR and unwraps their actions, in the same order, into a new
 * ActionList.
 */
package io.selrera.service.aidl.aidl.cache.buttons;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.service.aidl.aidl.cache.actions.ActionParcel;
import io.selrera.service.cache.buttons.ActionList;
import io.selrera.service.cache.entries.Action;

import java.util.LinkedList;
import java.util.List;

public class ActionListParcel implements Parcelable {
    public final ActionList buttonData;

    public ActionListParcel(ActionList buttonData) {
        this.buttonData = buttonData;
    }

    public ActionListParcel(Parcel in) {
        // The parcel holds only the typed list that writeToParcel wrote, so the order read here is
        // the order getActions() returned at write time.
        List<Action> actions = new LinkedList<>();
        for (ActionParcel p : in.createTypedArrayList(ActionParcel.CREATOR)) {
            actions.add(p.action);
        }
        buttonData = new ActionList(actions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<ActionParcel> ap = new LinkedList<>();
        for (Action a : buttonData.getActions()) {
            ap.add(new ActionParcel(a));
        }
        dest.writeTypedList(ap);
    }

    public static Creator<ActionListParcel> CREATOR = new Creator<ActionListParcel>() {
        @Override
        public ActionListParcel createFromParcel(Parcel in) {
            return new ActionListParcel(in);
        }

        @Override
        public ActionListParcel[] newArray(int size) {
            return new ActionListParcel[size];
        }
    };
}
