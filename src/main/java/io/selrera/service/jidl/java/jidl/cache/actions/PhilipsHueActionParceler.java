/*
 * Converts PhilipsHueActionSettings to and from a Parcel through the nested
 * PhilipsHueSettingsParcel, whose field layout depends on a revision number. On the hub vendor the
 * revision is Manager's counter, and elsewhere it is ManagerMirror's revision. At revision 5 or
 * below nine fields are exchanged; from 6 on, two more follow: the group and the other-action
 * field. writeToParcel and the Parcel constructor each look the revision up on their own, so both
 * sides must see the same value or the trailing fields are misread.
 */
package io.selrera.service.jidl.java.jidl.cache.actions;

import io.selrera.actions.java.actions.PhilipsHueAction;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.java.jidl.cache.codec.FloatColorCache;
import io.selrera.service.jidl.java.jidl.cache.codec.LightColorModeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.TextPairMultiSelectCache;
import io.selrera.service.jidl.java.jidl.cache.codec.SingleStringCache;
import io.selrera.service.jidl.java.jidl.cache.codec.TextPairSelectCache;
import io.selrera.service.jidl.java.jidl.cache.codec.TextPairCache;
import io.selrera.service.jidl.java.jidl.cache.codec.PhilipsHueOtherActionCache;
import io.selrera.service.jidl.java.jidl.cache.codec.TextPairValueCache;
import io.selrera.service.jidl.java.jidl.cache.codec.PhilipsHueTypeCache;
import io.selrera.service.jidl.java.jidl.cache.codec.SwitchFieldParcel;
import io.selrera.service.jidl.java.jidl.cache.codec.DoubleCache;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.service.mirrors.services.ManagerMirror;
import io.selrera.settings.java.actions.PhilipsHueActionSettings;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.PhilipsHueOtherActionField;
import io.selrera.settings.java.fields.PhilipsHueTypeField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.BridgeGroupField;
import io.selrera.settings.java.fields.BridgeField;
import io.selrera.settings.java.fields.HueLightField;
import io.selrera.settings.java.fields.BridgeSceneField;
import io.selrera.settings.java.fields.BridgeMacSceneField;
import io.selrera.settings.java.fields.ColorField;

public class PhilipsHueActionParceler implements ActionParceler<PhilipsHueActionSettings> {

    @Override
    public void parcelSettings(Parcel p, PhilipsHueActionSettings settings) {
        // The whole settings object goes out as a single typed object, which unparcelSettings
        // reads back with the matching CREATOR.
        p.writeTypedObject(new PhilipsHueSettingsParcel(settings));
    }

    @Override
    public PhilipsHueActionSettings unparcelSettings(Parcel p) {
        // Reads the wrapper through CREATOR, which runs the revision check, and returns only the
        // settings inside it.
        PhilipsHueSettingsParcel settings = p.readTypedObject(PhilipsHueSettingsParcel.CREATOR);
        return settings.settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return PhilipsHueAction.Type.PHILIPS_HUE;
    }

    public static class PhilipsHueSettingsParcel implements Parcelable {
        /**
         * Holds either the settings being written or the settings rebuilt by the Parcel
         * constructor.
         */
        public final PhilipsHueActionSettings settings;

        /**
         * The named helpers do the real work; createFromParcel routes into the revision-aware
         * Parcel constructor.
         */
        public static final Creator<PhilipsHueSettingsParcel> CREATOR = new Creator<PhilipsHueSettingsParcel>() {
            public PhilipsHueSettingsParcel readSettings(Parcel source) {
                return new PhilipsHueSettingsParcel(source);
            }

            public PhilipsHueSettingsParcel[] settingsArray(int len) {
                return new PhilipsHueSettingsParcel[len];
            }

            @Override
            public PhilipsHueSettingsParcel createFromParcel(Parcel source) {
                return readSettings(source);
            }

            @Override
            public PhilipsHueSettingsParcel[] newArray(int len) {
                return settingsArray(len);
            }
        };

        public PhilipsHueSettingsParcel(PhilipsHueActionSettings settings) {
            this.settings = settings;
        }

        protected PhilipsHueSettingsParcel(Parcel p) {
            // The revision must come from the same source that writeToParcel uses. For example,
            // with the hub property and a counter of 5, only nine fields were written, so only
            // nine may be read here.
            int revision = System.getProperty("flic.application.vendor").equals("hub") ? Manager.getCounter() : ManagerMirror.getInstance().getRevision();
            // Revisions 5 and below carry no group or other-action slot, so those two constructor
            // arguments are passed as null instead of being read.
            if (revision <= 5) {
                this.settings = new PhilipsHueActionSettings(
                        (PhilipsHueTypeField) p.readTypedObject(PhilipsHueTypeCache.factory).field,
                        (HueLightField) p.readTypedObject(TextPairSelectCache.factory).field,
                        (SwitchField) p.readTypedObject(SwitchFieldParcel.factory).field,
                        (LightColorModeField) p.readTypedObject(LightColorModeCache.factory).field,
                        (ColorField) p.readTypedObject(FloatColorCache.factory).field,
                        (DoubleField) p.readTypedObject(DoubleCache.CREATOR).field,
                        (BridgeField) p.readTypedObject(SingleStringCache.factory).field,
                        (BridgeMacSceneField) p.readTypedObject(TextPairValueCache.factory).field,
                        (BridgeSceneField) p.readTypedObject(TextPairCache.factory).field,
                        null,
                        null
                );
            } else {
                // From revision 6 the first nine reads are the same as in the older branch, and
                // the group and other-action fields come after them, so the older layout stays a
                // prefix of the newer one.
                this.settings = new PhilipsHueActionSettings(
                        (PhilipsHueTypeField) p.readTypedObject(PhilipsHueTypeCache.factory).field,
                        (HueLightField) p.readTypedObject(TextPairSelectCache.factory).field,
                        (SwitchField) p.readTypedObject(SwitchFieldParcel.factory).field,
                        (LightColorModeField) p.readTypedObject(LightColorModeCache.factory).field,
                        (ColorField) p.readTypedObject(FloatColorCache.factory).field,
                        (DoubleField) p.readTypedObject(DoubleCache.CREATOR).field,
                        (BridgeField) p.readTypedObject(SingleStringCache.factory).field,
                        (BridgeMacSceneField) p.readTypedObject(TextPairValueCache.factory).field,
                        (BridgeSceneField) p.readTypedObject(TextPairCache.factory).field,
                        (BridgeGroupField) p.readTypedObject(TextPairMultiSelectCache.factory).field,
                        (PhilipsHueOtherActionField) p.readTypedObject(PhilipsHueOtherActionCache.factory).field
                );
            }
        }

        @Override
        public void writeToParcel(Parcel p) {
            // The first nine fields are written at every revision, in the order both reader
            // branches expect; each getter's value is wrapped in the codec whose factory reads
            // that slot back.
            p.writeTypedObject(new PhilipsHueTypeCache(settings.getHueType()));
            p.writeTypedObject(new TextPairSelectCache(settings.getHueLight()));
            p.writeTypedObject(new SwitchFieldParcel(settings.getSwitchMode()));
            p.writeTypedObject(new LightColorModeCache(settings.getColorMode()));
            p.writeTypedObject(new FloatColorCache(settings.getChosenColor()));
            p.writeTypedObject(new DoubleCache(settings.getRandomColor()));
            p.writeTypedObject(new SingleStringCache(settings.getHueScene()));
            p.writeTypedObject(new TextPairValueCache(settings.getHueSceneA()));
            p.writeTypedObject(new TextPairCache(settings.getHueSceneB()));
            // On the hub vendor the two trailing fields are written only at counter 6 or later,
            // matching the reader, which takes the hub's revision from the same counter.
            if (System.getProperty("flic.application.vendor").equals("hub")) {
                // At counter 6 the reader takes the eleven-field branch, so both trailing fields
                // are written here; at 5 they are left out.
                if (Manager.getCounter() >= 6) {
                    p.writeTypedObject(new TextPairMultiSelectCache(settings.getHueGroup()));
                    p.writeTypedObject(new PhilipsHueOtherActionCache(settings.getHueOtherAction()));
                }
            } else {
                // Non-hub runtimes use the same threshold, applied to the mirror's revision just
                // as the reader does.
                if (ManagerMirror.getInstance().getRevision() >= 6) {
                    p.writeTypedObject(new TextPairMultiSelectCache(settings.getHueGroup()));
                    p.writeTypedObject(new PhilipsHueOtherActionCache(settings.getHueOtherAction()));
                }
            }
        }
    }
}
