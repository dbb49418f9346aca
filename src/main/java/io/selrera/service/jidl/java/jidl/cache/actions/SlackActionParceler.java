/*
 * Converts SlackActionSettings to and from a Parcel through the nested SlackSettingsParcel, which
 * lays out six fields in a fixed order: the type, three single-select fields, a boolean and a
 * plain string. parcelSettings and unparcelSettings wrap and unwrap the settings, and the CREATOR
 * drives reconstruction through the protected Parcel constructor.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.SlackAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.SlackTypeFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.ActionFieldParceler;
import io.selrera.service.jidl.java.jidl.cache.codec.FieldParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.SettingsFieldsParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.SlackActionSettings;
import io.selrera.settings.java.fields.SlackTypeField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.PlainStringField;

public class SlackActionParceler implements ActionParceler<SlackActionSettings> {


    @Override
    public void parcelSettings(Parcel p, SlackActionSettings settings) {
        p.writeTypedObject(new SlackSettingsParcel(settings));
    }

    @Override
    public SlackActionSettings unparcelSettings(Parcel p) {
        // Returns only the settings held by the wrapper that was read through CREATOR.
        SlackSettingsParcel settings = p.readTypedObject(SlackSettingsParcel.CREATOR);
        return settings.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SlackAction.Type.SLACK;
    }

    public static class SlackSettingsParcel implements Parcelable {
        public final SlackActionSettings settings;

        /**
         * Both interface methods delegate to the named helpers with no extra logic.
         */
        public static final Creator<SlackSettingsParcel> CREATOR = new Creator<SlackSettingsParcel>() {
            public SlackSettingsParcel readSettings(Parcel source) {
                return new SlackSettingsParcel(source);
            }

            public SlackSettingsParcel[] settingsArray(int len) {
                return new SlackSettingsParcel[len];
            }

            @Override
            public SlackSettingsParcel createFromParcel(Parcel source) {
                return readSettings(source);
            }

            @Override
            public SlackSettingsParcel[] newArray(int len) {
                return settingsArray(len);
            }
        };

        public SlackSettingsParcel(SlackActionSettings settings) {
            this.settings = settings;
        }

        protected SlackSettingsParcel(Parcel p) {
            // The three single-select slots share one codec, so only their position tells them
            // apart. The second, third and fourth reads map to the settings constructor's second,
            // third and fourth parameters, which writeToParcel fills from channel, group and user
            // in that order.
            this.settings = new SlackActionSettings(
                    (SlackTypeField) p.readTypedObject(SlackTypeFieldParceler.factory).field,
                    (SingleStringSelectField) p.readTypedObject(ActionFieldParceler.factory).field,
                    (SingleStringSelectField) p.readTypedObject(ActionFieldParceler.factory).field,
                    (SingleStringSelectField) p.readTypedObject(ActionFieldParceler.factory).field,
                    (BooleanField) p.readTypedObject(FieldParcel.factory).field,
                    (PlainStringField) p.readTypedObject(SettingsFieldsParcel.factory).field
            );
        }

        @Override
        public void writeToParcel(Parcel p) {
            p.writeTypedObject(new SlackTypeFieldParceler(settings.getSlackType()));
            // Channel, group and user must stay in this order. All three use ActionFieldParceler,
            // so a swap would still read without error but would put the values into the wrong
            // fields.
            p.writeTypedObject(new ActionFieldParceler(settings.getSlackChannel()));
            p.writeTypedObject(new ActionFieldParceler(settings.getSlackGroup()));
            p.writeTypedObject(new ActionFieldParceler(settings.getSlackUser()));
            // The boolean flag and the extra string close the layout and are read back last by the
            // FieldParcel and SettingsFieldsParcel factories.
            p.writeTypedObject(new FieldParcel(settings.getSlackFlag()));
            p.writeTypedObject(new SettingsFieldsParcel(settings.getSlackExtra()));
        }
    }
}
