/*
 * Supplies the alarm provider's screen metadata and also holds everything that defines a wake-up
 * configuration action: its settings model, an editor that builds field wrappers, a Parcel codec
 * and a JSON codec. WakeUpConfigurationSettings owns nine field objects that every other part
 * works on. The editor wraps and binds them, the parceler and serializer copy them field by field,
 * and the serializer's construct turns decoded settings into a WakeUpConfigurationAction. The
 * action wrapper, parceler, serializer and action all report the same WAKE_UP_CONFIGURATION kind.
 * Parcel reads must mirror the write order exactly, and JSON reads and writes share the same nine
 * keys.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.PathFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.service.aidl.java.aidl.parcel.EnumFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.MultiSelectFieldParceler;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalFieldParceler;
import io.selrera.service.aidl.java.aidl.parcel.OptionalIntPairFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.service.android.cache.providers.AlarmProvider;
import io.selrera.settings.android.alarm.AlarmProviderSettings;
import io.selrera.settings.android.fields.AlarmDaysMultiSelectField;
import io.selrera.settings.android.fields.PathField;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TimeOfDayField;
import io.selrera.settings.java.fields.WakeUpModeField;
import io.selrera.settings.java.fields.WakeUpSoundField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapperAdapter;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.DaysFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FileFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TimeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WakeUpModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WakeUpSoundFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;
import io.selrera.ui.wrappers.provider_wrappers.views.AlarmView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Resource-backed getters go through the Android singleton's application, so that application must
 * be available before they are called; the activated button name and description are plain
 * literals.
 */
public class AlarmProviderWrapper extends ProviderWrapperAdapter<AlarmProvider.AlarmList, AlarmProvider.AlarmStore, AlarmProviderSettings> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return io.selrera.actions.android.providers.AlarmProvider.Type.ALARM;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_alarm_name);
    }

    @Override
    public String getDescription() {
        // Reads the same string resource as getName, so both return identical text.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_alarm_name);
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_alarm_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_alarm_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_alarm_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Resources.getText keeps any styling spans defined in the string resource, which
        // getString would drop; that is why the return type is CharSequence.
        return Android.getInstance().getApplication().getResources().getText(R.string.provider_alarm_read_more_text);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit intent aimed at AlarmView; the caller supplies the context and starts it.
        return new Intent(context, AlarmView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY ALARMS";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here if you want to modify your current alarms.";
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Editor description of the wake-up action: it builds field wrappers over a
     * WakeUpConfigurationSettings and supplies the header art, colour and priority used when the
     * action is shown.
     */
    public static class WakeUpConfigurationActionWrapper extends ActionWrapperAdapter<WakeUpConfigurationSettings> {
        @Override
        public Manager.Entity.Kind getType() {
            return WakeUpConfigurationAction.Type.WAKE_UP_CONFIGURATION;
        }

        @Override
        public WakeUpConfigurationSettings defaultSettings() {
            return new WakeUpConfigurationSettings();
        }

        @Override
        public Set<String> requiredProviders() {
            // A fresh empty set on each call, so the action declares no provider it depends on.
            return new HashSet<>();
        }

        @Override
        public String getName() {
            return Android.getInstance().getApplication().getString(R.string.action_wake_up_name);
        }

        @Override
        public Drawable getHeaderBackground() {
            return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_alarm_image);
        }

        @Override
        public int getHeaderGradientColor() {
            // A six-digit #RRGGBB string parses to a fully opaque ARGB int.
            return Color.parseColor("#7A54BF");
        }

        /**
         * Each wrapper receives the field object returned by the matching settings getter.
         * Listeners are then bound to the sound and mode fields so that the days and audio-file
         * wrappers show or hide as those values change.
         */
        @Override
        public List<FieldWrapper> getFieldWrappers(WakeUpConfigurationSettings settings) {
            new BooleanFieldWrapper(settings.getActivated(), "Activated", null);
            final TimeFieldWrapper timeFieldWrapper = new TimeFieldWrapper(settings.getTimeField(), "", null);
            final WakeUpSoundFieldWrapper typeFieldWrapper = new WakeUpSoundFieldWrapper(settings.getTypeField(), Android.getInstance().getApplication().getString(R.string.settings_wakeup_label), null);
            final FileFieldWrapper audioFileFieldWrapper = new FileFieldWrapper(settings.getAudioFileField(), Android.getInstance().getApplication().getString(R.string.settings_play_sound_file_label), null, FileFieldWrapper.FileType.audio);
            final SingleLineTextFieldWrapper nameFieldWrapper = new SingleLineTextFieldWrapper(settings.getName(), "Name", null);
            final BooleanFieldWrapper increasingFieldWrapper = new BooleanFieldWrapper(settings.getIncreasing(), "Increasing Volume", null);
            final WakeUpModeFieldWrapper modeFieldWrapper = new WakeUpModeFieldWrapper(settings.getEasyMode(), "Mode", null);
            // Volume is edited as an integer between 0 and 100.
            final IntegerRangeOptionWrapper volumeFieldWrapper = new IntegerRangeOptionWrapper(settings.getVolume(), "Volume", null, 0, 100);
            final DaysFieldWrapper daysFieldWrapper = new DaysFieldWrapper(settings.getDayField(), "Days", null);

            // Days are only shown outside regular mode, the audio file only for a custom sound
            final Android.ServiceTask updateVisibility = new Android.ServiceTask() {
                @Override
                public void run() {
                    // Both nesting levels are checked, so an unselected mode counts like REGULAR
                    // and hides the days. For example, no selection gives GONE, REGULAR gives
                    // GONE, and ADVANCED gives VISIBLE.
                    if (modeFieldWrapper.getField().getValue().value != null && modeFieldWrapper.getField().getValue().value.value != WakeUpModeField.MODE.REGULAR) {
                        daysFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    } else {
                        daysFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    }

                    // Reads through settings.getTypeField(), the same object typeFieldWrapper
                    // wraps. Only CUSTOM shows the file picker; an unset or any other sound hides
                    // it.
                    if (settings.getTypeField().getValue().value != null && settings.getTypeField().getValue().value.value == WakeUpSoundField.MUSIC_MODE.CUSTOM) {
                        audioFileFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    } else {
                        audioFileFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    }
                }
            };
            // Run once right away so the initial visibility matches the values already in the
            // settings, before any change notification arrives.
            updateVisibility.run();
            // Reruns the full visibility update whenever the sound selection changes; the listener
            // is registered under its own key string.
            settings.getTypeField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<WakeUpSoundField.MUSIC_MODE>>>() {
                @Override
                public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<WakeUpSoundField.MUSIC_MODE>>> bindable) {
                    updateVisibility.run();
                }

                @Override
                public String getKey() {
                    return "WakeUpSettings.setupFields";
                }
            });
            // Same update on each mode change, using a second, different key.
            modeFieldWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<WakeUpModeField.MODE>>>() {
                @Override
                public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<WakeUpModeField.MODE>>> bindable) {
                    updateVisibility.run();
                }

                @Override
                public String getKey() {
                    return "WakeUpSettings.setupFields2";
                }
            });

            // The list order is the order the caller receives the wrappers: days directly follow
            // mode, and the audio file directly follows the sound type that controls it.
            List<FieldWrapper> fieldWrappers = new ArrayList<>();
            fieldWrappers.add(nameFieldWrapper);
            fieldWrappers.add(timeFieldWrapper);
            fieldWrappers.add(modeFieldWrapper);
            fieldWrappers.add(daysFieldWrapper);
            fieldWrappers.add(typeFieldWrapper);
            fieldWrappers.add(audioFileFieldWrapper);
            fieldWrappers.add(volumeFieldWrapper);
            fieldWrappers.add(increasingFieldWrapper);
            return fieldWrappers;
        }

        @Override
        public List<ActionWrapper.ActionCategory> getCategories() {
            // Returns a new empty list, so the action belongs to no category.
            return new ArrayList<>();
        }

        @Override
        public int getActionPriority() {
            return 1000000;
        }

        @Override
        public String getCustomDescription(WakeUpConfigurationSettings settings) {
            return "";
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public Drawable getIcon() {
            return null;
        }

        @Override
        public CharSequence getReadMoreText() {
            return "";
        }

        @Override
        public Drawable getSmallIcon() {
            return null;
        }
    }

    /**
     * Moves WakeUpConfigurationSettings across a Parcel by wrapping it in SettingsParcel, which
     * writes each field with a type-specific field parcel.
     */
    public static class WakeUpConfigurationActionParceler implements ActionParceler<WakeUpConfigurationSettings> {

        @Override
        public void parcelSettings(Parcel parcel, WakeUpConfigurationSettings settings, int flags) {
            // Wrapping lets ParcelHelper treat the settings as an ordinary Parcelable.
            ParcelHelper.write(parcel, new SettingsParcel(settings), flags);
        }

        @Override
        public WakeUpConfigurationSettings unparcelSettings(Parcel parcel) {
            // Reads with the matching CREATOR and unwraps the rebuilt settings; it must face data
            // written by parcelSettings.
            return ParcelHelper.read(parcel, SettingsParcel.CREATOR).settings;
        }

        @Override
        public Manager.Entity.Kind getType() {
            return WakeUpConfigurationAction.Type.WAKE_UP_CONFIGURATION;
        }

        /**
         * Parcelable holder for one settings object; the field parcels are written in one fixed
         * order and read back in that same order.
         */
        public static class SettingsParcel implements Parcelable {
            public final WakeUpConfigurationSettings settings;

            public SettingsParcel(WakeUpConfigurationSettings settings) {
                this.settings = settings;
            }

            /**
             * Reads must follow writeToParcel's order exactly: activated, name, volume, days,
             * sound, audio file, time, mode, increasing. That is also the constructor's parameter
             * order, so each result passes straight through. BooleanFieldParcel is read twice,
             * first for activated and last for increasing, so any reordering would swap those
             * flags silently.
             */
            protected SettingsParcel(Parcel parcel) {
                settings = new WakeUpConfigurationSettings(
                        ParcelHelper.read(parcel, BooleanFieldParcel.CREATOR).field,
                        ParcelHelper.read(parcel, StringSelectFieldParcel.CREATOR).field,
                        ParcelHelper.read(parcel, NullableIntegerFieldParcel.CREATOR).field,
                        ParcelHelper.read(parcel, AlarmDaysParcel.CREATOR).field,
                        ParcelHelper.read(parcel, WakeUpSoundParcel.CREATOR).field,
                        ParcelHelper.read(parcel, PathFieldParcel.CREATOR).field,
                        ParcelHelper.read(parcel, OptionalIntPairFieldParcel.CREATOR).field,
                        ParcelHelper.read(parcel, WakeUpModeParcel.CREATOR).field,
                        ParcelHelper.read(parcel, BooleanFieldParcel.CREATOR).field);
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                // Write order is the contract the Parcel constructor above depends on; adding or
                // moving a field needs the same change on both sides.
                ParcelHelper.write(parcel, new BooleanFieldParcel(settings.getActivated()), flags);
                ParcelHelper.write(parcel, new StringSelectFieldParcel(settings.getName()), flags);
                ParcelHelper.write(parcel, new NullableIntegerFieldParcel(settings.getVolume()), flags);
                ParcelHelper.write(parcel, new AlarmDaysParcel(settings.getDayField()), flags);
                ParcelHelper.write(parcel, new WakeUpSoundParcel(settings.getTypeField()), flags);
                ParcelHelper.write(parcel, new PathFieldParcel(settings.getAudioFileField()), flags);
                ParcelHelper.write(parcel, new OptionalIntPairFieldParcel(settings.getTimeField()), flags);
                ParcelHelper.write(parcel, new WakeUpModeParcel(settings.getEasyMode()), flags);
                ParcelHelper.write(parcel, new BooleanFieldParcel(settings.getIncreasing()), flags);
            }

            @Override
            public int describeContents() {
                // Zero means the parcel contains no file descriptors or other special objects.
                return 0;
            }

            /**
             * Parcelable creator that unparcelSettings passes to ParcelHelper.read to rebuild a
             * SettingsParcel.
             */
            public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
                @Override
                public SettingsParcel createFromParcel(Parcel parcel) {
                    return new SettingsParcel(parcel);
                }

                @Override
                public SettingsParcel[] newArray(int size) {
                    return new SettingsParcel[size];
                }
            };
        }

        /**
         * Parcels the wake-up mode select field through the generic enum field parcel. Its CREATOR
         * turns the decoded selection back into a WakeUpModeField.
         */
        public static class WakeUpModeParcel extends EnumActionParcel<WakeUpModeField, WakeUpModeField.MODE> {
            public WakeUpModeParcel(WakeUpModeField field) {
                super(field);
            }

            public static final EnumActionCreator<WakeUpModeField, WakeUpModeField.MODE> CREATOR = new EnumActionCreator<WakeUpModeField, WakeUpModeField.MODE>() {

                @Override
                protected OptionalFieldParceler createField(SelectField.SelectFieldValue<Equatable.ScalarValue<WakeUpModeField.MODE>> value) {
                    // Delegates to createMode, which has the narrower WakeUpModeParcel return
                    // type.
                    return createMode(value);
                }

                protected WakeUpModeParcel createMode(SelectField.SelectFieldValue<Equatable.ScalarValue<WakeUpModeField.MODE>> value) {
                    return new WakeUpModeParcel(new WakeUpModeField(value));
                }

                @Override
                public WakeUpModeParcel[] newArray(int size) {
                    return newModeArray(size);
                }

                public WakeUpModeParcel[] newModeArray(int size) {
                    return new WakeUpModeParcel[size];
                }

                // Gives the base creator the enum type of the mode values.
                @Override
                protected Class<WakeUpModeField.MODE> getEnumClass() {
                    return WakeUpModeField.MODE.class;
                }
            };
        }

        /**
         * Same scheme as WakeUpModeParcel, applied to the sound selection field and its MUSIC_MODE
         * values.
         */
        public static class WakeUpSoundParcel extends EnumActionParcel<WakeUpSoundField, WakeUpSoundField.MUSIC_MODE> {
            public WakeUpSoundParcel(WakeUpSoundField field) {
                super(field);
            }

            public static final EnumActionCreator<WakeUpSoundField, WakeUpSoundField.MUSIC_MODE> CREATOR = new EnumActionCreator<WakeUpSoundField, WakeUpSoundField.MUSIC_MODE>() {

                @Override
                protected OptionalFieldParceler createField(SelectField.SelectFieldValue<Equatable.ScalarValue<WakeUpSoundField.MUSIC_MODE>> value) {
                    return createSound(value);
                }

                protected WakeUpSoundParcel createSound(SelectField.SelectFieldValue<Equatable.ScalarValue<WakeUpSoundField.MUSIC_MODE>> value) {
                    return new WakeUpSoundParcel(new WakeUpSoundField(value));
                }

                @Override
                public WakeUpSoundParcel[] newArray(int size) {
                    return newSoundArray(size);
                }

                public WakeUpSoundParcel[] newSoundArray(int size) {
                    return new WakeUpSoundParcel[size];
                }

                @Override
                protected Class<WakeUpSoundField.MUSIC_MODE> getEnumClass() {
                    return WakeUpSoundField.MUSIC_MODE.class;
                }
            };
        }

        /**
         * Parcels the multi-select field of alarm days, whose values are Day constants, through
         * the generic enum multi-select parcel.
         */
        public static class AlarmDaysParcel extends EnumFieldParcel<AlarmDaysMultiSelectField, AlarmDaysMultiSelectField.Day> {
            public AlarmDaysParcel(AlarmDaysMultiSelectField field) {
                super(field);
            }

            public static final EnumFieldCreator<AlarmDaysMultiSelectField, AlarmDaysMultiSelectField.Day> CREATOR = new EnumFieldCreator<AlarmDaysMultiSelectField, AlarmDaysMultiSelectField.Day>() {

                @Override
                protected MultiSelectFieldParceler createField(GenericMultiSelectField.MultiSelectFieldValue<Equatable.ObjectValue<AlarmDaysMultiSelectField.Day>> value) {
                    // Rebuilds an AlarmDaysMultiSelectField from the decoded selection and wraps
                    // it again.
                    return createAlarmDays(value);
                }

                protected AlarmDaysParcel createAlarmDays(GenericMultiSelectField.MultiSelectFieldValue<Equatable.ObjectValue<AlarmDaysMultiSelectField.Day>> value) {
                    return new AlarmDaysParcel(new AlarmDaysMultiSelectField(value));
                }

                @Override
                public AlarmDaysParcel[] newArray(int size) {
                    return newAlarmDaysArray(size);
                }

                public AlarmDaysParcel[] newAlarmDaysArray(int size) {
                    return new AlarmDaysParcel[size];
                }

                @Override
                protected Class<AlarmDaysMultiSelectField.Day> getEnumClass() {
                    return AlarmDaysMultiSelectField.Day.class;
                }
            };
        }
    }

    /**
     * JSON codec for the action: the nine settings fields go under fixed keys, and the Void data
     * part is always JSON null.
     */
    public static class WakeUpConfigurationActionSerializer extends ActionSerializerAdapter<WakeUpConfigurationSettings, Void> {

        @Override
        public JsonElement serializeSettings(WakeUpConfigurationSettings settings) {
            // Each field writes its own JSON under a snake_case key; deserializeSettings reads
            // back these same nine keys.
            JsonObject jo = new JsonObject();
            jo.add("name", settings.getName().toJson());
            jo.add("volume", settings.getVolume().toJson());
            jo.add("day_field", settings.getDayField().toJson());
            jo.add("time_field", settings.getTimeField().toJson());
            jo.add("type_field", settings.getTypeField().toJson());
            jo.add("audio_file_field", settings.getAudioFileField().toJson());
            jo.add("activated", settings.getActivated().toJson());
            jo.add("easy_mode", settings.getEasyMode().toJson());
            jo.add("increasing", settings.getIncreasing().toJson());
            return jo;
        }

        @Override
        public JsonElement serializeData(Void aVoid) {
            // The action carries no runtime data, so JSON null stands for the Void value.
            return JsonNull.INSTANCE;
        }

        @Override
        public WakeUpConfigurationSettings deserializeSettings(JsonElement json) {
            // Starts from default-constructed settings, and each fromJson call overwrites one
            // field. getAsJsonObject throws IllegalStateException when the input is not a JSON
            // object.
            WakeUpConfigurationSettings settings = new WakeUpConfigurationSettings();
            settings.getName().fromJson(json.getAsJsonObject().get("name"));
            settings.getVolume().fromJson(json.getAsJsonObject().get("volume"));
            settings.getDayField().fromJson(json.getAsJsonObject().get("day_field"));
            settings.getTimeField().fromJson(json.getAsJsonObject().get("time_field"));
            settings.getTypeField().fromJson(json.getAsJsonObject().get("type_field"));
            settings.getAudioFileField().fromJson(json.getAsJsonObject().get("audio_file_field"));
            settings.getActivated().fromJson(json.getAsJsonObject().get("activated"));
            settings.getEasyMode().fromJson(json.getAsJsonObject().get("easy_mode"));
            settings.getIncreasing().fromJson(json.getAsJsonObject().get("increasing"));
            return settings;
        }

        @Override
        public Void deserializeData(JsonElement json) {
            // Matches serializeData: no data is ever restored.
            return null;
        }

        @Override
        public Manager.Entity.Kind getType() {
            return WakeUpConfigurationAction.Type.WAKE_UP_CONFIGURATION;
        }

        @Override
        public Manager.Entity<WakeUpConfigurationSettings, Void> construct(String name, WakeUpConfigurationSettings settings, Manager.Duration delay, Void data) {
            // Builds the runtime action from decoded settings, keeping the given name and delay.
            return new WakeUpConfigurationAction(name, settings, delay, data);
        }
    }

    /**
     * Settings model for a wake-up action, made of nine bindable fields. The editor, parceler and
     * serializer all reach these fields through the getters. Validity depends on the sound and
     * mode selections.
     */
    public static class WakeUpConfigurationSettings extends CompositeCondition {
        private final BooleanField activated;
        private final TimeOfDayField timeField;
        private final WakeUpSoundField typeField;
        private final PathField audioFileField;
        private final PlainStringField name;
        private final MultiIntegerField volume;
        private final AlarmDaysMultiSelectField dayField;
        private final WakeUpModeField easyMode;
        private final BooleanField increasing;

        /**
         * Defaults: both boolean fields start false, and every other field uses its own
         * no-argument default.
         */
        public WakeUpConfigurationSettings() {
            this.activated = new BooleanField(false);
            this.timeField = new TimeOfDayField();
            this.typeField = new WakeUpSoundField();
            this.audioFileField = new PathField();
            this.name = new PlainStringField();
            this.volume = new MultiIntegerField();
            this.dayField = new AlarmDaysMultiSelectField();
            this.easyMode = new WakeUpModeField();
            this.increasing = new BooleanField(false);
        }

        /**
         * Parameter order is the order the Parcel constructor reads in, not the field declaration
         * order; keep the two in step.
         */
        public WakeUpConfigurationSettings(BooleanField activated, PlainStringField name, MultiIntegerField volume,
                                           AlarmDaysMultiSelectField dayField, WakeUpSoundField typeField,
                                           PathField audioFileField,
                                           TimeOfDayField timeField, WakeUpModeField easyMode,
                                           BooleanField increasing) {
            this.activated = activated;
            this.name = name;
            this.volume = volume;
            this.dayField = dayField;
            this.typeField = typeField;
            this.audioFileField = audioFileField;
            this.timeField = timeField;
            this.easyMode = easyMode;
            this.increasing = increasing;
        }

        /**
         * Checks run in order and stop at the first failure. For example, if the sound is CUSTOM
         * and the audio path is null, the result is false even when every other field is valid. If
         * everything passes up to the mode, the result depends on the mode.
         */
        @Override
        public boolean isValid() {
            if (!name.isValid())
                return false;

            if (!timeField.isValid())
                return false;

            // The file is needed only for a CUSTOM sound, and only its path being null counts as
            // missing here.
            if (typeField.getValue().value != null && typeField.getValue().value.value == WakeUpSoundField.MUSIC_MODE.CUSTOM) {
                if (audioFileField.getValue().path == null)
                    return false;
            }

            if (!typeField.isValid())
                return false;

            if (!easyMode.isValid())
                return false;

            // Days are validated only in ADVANCED mode; in any other mode the settings are valid
            // without checking days.
            if (easyMode.getValue().value.value == WakeUpModeField.MODE.ADVANCED)
                return dayField.isValid();
            else
                return true;
        }

        @Override
        public Bindable<?>[] getChildren() {
            // Exposes all nine fields as children of the composite condition, with the mode first.
            return new Bindable<?>[]{easyMode, activated, timeField, typeField, audioFileField, name, increasing, volume, dayField};
        }

        public BooleanField getActivated() {
            return activated;
        }

        public BooleanField getIncreasing() {
            return increasing;
        }

        public TimeOfDayField getTimeField() {
            return timeField;
        }

        public WakeUpSoundField getTypeField() {
            return typeField;
        }

        public PathField getAudioFileField() {
            return audioFileField;
        }

        public WakeUpModeField getEasyMode() {
            return easyMode;
        }

        public PlainStringField getName() {
            return name;
        }

        public MultiIntegerField getVolume() {
            return volume;
        }

        public AlarmDaysMultiSelectField getDayField() {
            return dayField;
        }
    }

    /**
     * Runtime action produced by the serializer's construct; it stores the settings and a delay
     * and has no data of its own.
     */
    public static class WakeUpConfigurationAction extends BaseAction<WakeUpConfigurationSettings, Void> {
        @Override
        public Manager.Entity.Kind getType() {
            // Delegates to wakeUpType, so both methods always give the same constant.
            return wakeUpType();
        }

        /**
         * Single-constant kind shared by the action wrapper, parceler and serializer to identify
         * this action.
         */
        public enum Type implements Manager.Entity.Kind {
            WAKE_UP_CONFIGURATION
        }

        public WakeUpConfigurationAction(String name, WakeUpConfigurationSettings settings, Manager.Duration delay, Void data) {
            super(name, settings, delay, data);
        }

        public Type wakeUpType() {
            return Type.WAKE_UP_CONFIGURATION;
        }
    }
}
