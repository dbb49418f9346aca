/*
 * Carries one ButtonConfig across a Parcel as three ButtonsParcel objects in a fixed order: first,
 * second and third action list. The parcel constructor reads them back in that same order to
 * rebuild the config.
 */
package io.selrera.service.jidl.jidl.parcels.cache.buttons;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.cache.buttons.ButtonConfig;

public class ButtonStateParcel implements Parcelable {
    /**
     * Creator for the CONFIG case in ButtonFieldPatchParcel, and for any other reader of this
     * type.
     */
    public static Parcelable.Creator<ButtonStateParcel> CREATOR = new Parcelable.Creator() {
        public ButtonStateParcel readButtonState(Parcel parcel) {
            return new ButtonStateParcel(parcel);
        }

        public ButtonStateParcel[] newButtonStateArray(int i) {
            return new ButtonStateParcel[i];
        }

        @Override
        public ButtonStateParcel createFromParcel(Parcel parcel) {
            return readButtonState(parcel);
        }

        @Override
        public ButtonStateParcel[] newArray(int i) {
            return newButtonStateArray(i);
        }
    };
    /**
     * The ButtonConfig being carried. ButtonFieldPatchParcel reads this field when it decodes a
     * CONFIG value.
     */
    public final ButtonConfig selector;

    public ButtonStateParcel(ButtonConfig buttonConfig) {
        this.selector = buttonConfig;
    }

    public ButtonStateParcel(Parcel parcel) {
        // Java evaluates constructor arguments from left to right. The three reads therefore
        // consume the lists in the order writeToParcel wrote them, so getFirst's list goes back
        // into the first slot.
        this.selector = new ButtonConfig(parcel.readTypedObject(ButtonsParcel.CREATOR).buttons, parcel.readTypedObject(ButtonsParcel.CREATOR).buttons, parcel.readTypedObject(ButtonsParcel.CREATOR).buttons);
    }

    @Override
    public void writeToParcel(Parcel parcel) {
        // Write order must stay first, second, third to match the argument order of the reading
        // constructor.
        parcel.writeTypedObject(new ButtonsParcel(this.selector.getFirst()));
        parcel.writeTypedObject(new ButtonsParcel(this.selector.getSecond()));
        parcel.writeTypedObject(new ButtonsParcel(this.selector.getThird()));
    }
}
