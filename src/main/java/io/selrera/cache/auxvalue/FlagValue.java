/*
 * Carries a boolean flag across a parcel as exactly one boolean. FlagValue wraps a BooleanSelector
 * and writes its selected field, while the nested FlagHolder wraps a BooleanPatch and writes its
 * value field. Each parcel constructor reads that single boolean back, so reading and writing stay
 * symmetric.
 */
package io.selrera.cache.auxvalue;

import io.selrera.cache.value.BooleanSelector;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;

public abstract class FlagValue<O> implements Parcelable {

    public final BooleanSelector<O> flag;

    public FlagValue(BooleanSelector<O> flag) {
        this.flag = flag;
    }

    protected FlagValue(Parcel parcel) {
        flag = new BooleanSelector<>(parcel.readBoolean());
    }

    @Override
    public void writeToParcel(Parcel parcel) {
        parcel.writeBoolean(flag.selected);
    }

    public static abstract class FlagHolder implements Parcelable {
        public final BooleanSelector.BooleanPatch flag;

        public FlagHolder(BooleanSelector.BooleanPatch flag) {
            this.flag = flag;
        }

        protected FlagHolder(Parcel parcel) {
            flag = new BooleanSelector.BooleanPatch(parcel.readBoolean());
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeBoolean(flag.value);
        }
    }
}
