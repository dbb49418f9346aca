/*
 * Flattens one recording item into a string and three ints for a binder call. The public
 * constructor puts recordingId into label, multiplier into minValue, repeatDelayMs into maxValue
 * and delayMs into step. writeToParcel writes these in that order, and CREATOR reads them back in
 * the same order through the private constructor, so the decoded object holds the values without a
 * RecordingItem.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.settings.java.fields.RecordingItemsField.RecordingItemsValue.RecordingItem;

/**
 * One recording item of an ItemListFieldParcel: label is the recording id, then the multiplier,
 * the repeat delay and the delay, in the order of RecordingItem's constructor.
 */
public class RangeParcel implements Parcelable {

    public final String label;
    public final int minValue;
    public final int maxValue;
    public final int step;

    public RangeParcel(RecordingItem item) {
        this(item.recordingId, item.multiplier, item.repeatDelayMs, item.delayMs);
    }

    private RangeParcel(String label, int minValue, int maxValue, int step) {
        this.label = label;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(minValue);
        dest.writeInt(maxValue);
        dest.writeInt(step);
    }

    public static final Creator<RangeParcel> CREATOR = new Creator<RangeParcel>() {
        @Override
        public RangeParcel createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so this read order matches the write order in
            // writeToParcel.
            return new RangeParcel(in.readString(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public RangeParcel[] newArray(int size) {
            return new RangeParcel[size];
        }
    };
}
