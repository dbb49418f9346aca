/*
 * Serializes a setting-keys field for a binder call and rebuilds it on the other side. writeField
 * emits an int count, then three strings per option (unit, setting key, option key), then the
 * setting-key list. CREATOR.parseField reads them back in that exact order and wraps them in a new
 * field and parcel. For example, two options and the key list [a] produce the int 2, six strings,
 * then the list.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.SettingKeysField;
import io.selrera.settings.java.fields.SettingKeysField.SettingKeysValue;
import io.selrera.settings.java.fields.SettingKeysField.SettingKeysValue.SettingOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a SettingKeysField: the count of options, each as unit, setting key and option key,
 * then the list of chosen setting keys.
 */
public class ItemSetParcel extends FieldParcel<SettingKeysField, SettingKeysValue> {

    public ItemSetParcel(SettingKeysField field) {
        super(field);
    }

    @Override
    protected void writeField(SettingKeysField field, Parcel out, int flags) {
        SettingKeysValue value = field.getValue();
        out.writeInt(value.items.size());
        for (SettingOption option : value.items) {
            out.writeString(option.unit);
            out.writeString(option.settingKey);
            out.writeString(option.optionKey);
        }
        out.writeStringList(value.settingKeys);
    }

    public static final FieldCreator<SettingKeysField, SettingKeysValue> CREATOR = new FieldCreator<SettingKeysField, SettingKeysValue>() {
        @Override
        protected ItemSetParcel parseField(Parcel in) {
            // The count bounds the loop that reads the triples; reading in any order other than
            // the one writeField uses would shift every later value.
            int count = in.readInt();
            List<SettingOption> items = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                items.add(new SettingOption(in.readString(), in.readString(), in.readString()));
            }
            // createStringArrayList pairs with writeStringList above and gives null back when null
            // was written.
            List<String> settingKeys = in.createStringArrayList();
            return new ItemSetParcel(new SettingKeysField(new SettingKeysValue(items, settingKeys)));
        }

        @Override
        public ItemSetParcel[] newArray(int size) {
            return new ItemSetParcel[size];
        }
    };
}
