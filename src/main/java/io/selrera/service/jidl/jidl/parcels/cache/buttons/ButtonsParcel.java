/*
 * Converts an ActionList to and from a typed list of ActionParcel objects. Each Action is wrapped
 * for writing and unwrapped after reading, so the order of the actions is kept. ButtonStateParcel
 * uses three of these to carry a ButtonConfig.
 */
package io.selrera.service.jidl.jidl.parcels.cache.buttons;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.cache.entries.Action;
import io.selrera.service.cache.buttons.ActionList;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParcel;

import java.util.LinkedList;
import java.util.List;

public class ButtonsParcel implements Parcelable {
    public static Parcelable.Creator<ButtonsParcel> CREATOR = new Parcelable.Creator() {
        public ButtonsParcel readButtons(Parcel parcel) {
            return new ButtonsParcel(parcel);
        }

        public ButtonsParcel[] newButtonsArray(int i) {
            return new ButtonsParcel[i];
        }

        @Override
        public ButtonsParcel createFromParcel(Parcel parcel) {
            return readButtons(parcel);
        }

        @Override
        public ButtonsParcel[] newArray(int i) {
            return newButtonsArray(i);
        }
    };
    /**
     * The action list carried by this parcel. ButtonStateParcel passes it into ButtonConfig on
     * read.
     */
    public final ActionList buttons;

    public ButtonsParcel(ActionList actionList) {
        this.buttons = actionList;
    }

    public ButtonsParcel(Parcel parcel) {
        List<Action> linkedList = new LinkedList<>();
        // The typed list is read with ActionParcel's Creator, and each element's action is
        // unwrapped in list order. An empty list written on the other side yields an ActionList
        // with no actions.
        for (ActionParcel actionParcel : parcel.createTypedArrayList(ActionParcel.CREATOR)) {
            linkedList.add(actionParcel.action);
        }
        this.buttons = new ActionList(linkedList);
    }

    @Override
    public void writeToParcel(Parcel parcel) {
        // Each Action is wrapped in an ActionParcel so writeTypedList can encode it. The wrappers
        // keep the order returned by getActions, which the reading constructor relies on.
        List linkedList = new LinkedList();
        for (Action actionParcel : this.buttons.getActions()) {
            linkedList.add(new ActionParcel(actionParcel));
        }
        parcel.writeTypedList(linkedList);
    }
}
