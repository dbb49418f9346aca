/*
 * Offers the buttons held in the button cache as choices in a multi-select setting field. validate
 * subscribes to the cache with a selector for the NAME, SPU and UUID fields and takes the current
 * snapshot into buttonData; each later cache update then replaces that list. getOptions reads
 * buttonData, so validate must run before it. commit runs the base commit first and then drops
 * this class's own button subscription.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.events.Equatable;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.buttons.Button;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.ui.ButtonNames;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class ButtonMultiSelectWrapper extends MultiSelectFieldWrapper<MultiStringSelectField, Equatable.ObjectValue<String>> {
    /**
     * Subscription handle created in validate. commit unsubscribes it only when it is non-null, so
     * a commit without an earlier validate skips the unsubscribe.
     */
    private ButtonsCache.Provider buttonSet;
    /**
     * When false, getOptions leaves out every button whose SPU does not resolve to FLIC.
     */
    private boolean includeNonFlic = false;
    /**
     * Latest view of the cached buttons. It is set from the snapshot in validate and replaced by a
     * new list from the onUpdate callback on each cache change.
     */
    private ButtonList buttonData;

    public ButtonMultiSelectWrapper(MultiStringSelectField field, String label, Notice notice, boolean includeNonFlic) {
        super(field, label, notice);
        this.includeNonFlic = includeNonFlic;
    }

    @Override
    public void validate() throws ServiceException {

        // Subscribe to the button cache and rebuild the button list on every update.
        buttonSet = new ButtonsCache.Provider(
                new ButtonSelector(
                        new ButtonSelector.FieldsSelector(
                                new ButtonSelector.ButtonFieldSelector(
                                        new HashMap<Field, ButtonSelector.ButtonFieldSelector.FlagField>() {
                                            {
                                                // The three fields flagged true are the ones this
                                                // selector requests from the button cache.
                                                put(Field.NAME, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                                                put(Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                                                put(Field.UUID, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                                            }
                                        }
                                )
                        )
                ),
                new ButtonsCache.Spec() {
                    @Override
                    public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> patch) {
                        // Builds a fresh list from the full data set passed with the update; the
                        // patch argument is not read.
                        buttonData = new ButtonList(data);
                    }
                }
        );

        // Registers the provider with the button cache mirror; the snapshot read next comes from
        // this same provider.
        CacheMirror.getInstance().getButtons().update(buttonSet, false);

        // Seeds buttonData from the provider's current data, so options exist before any update
        // arrives. The raw Data cast lets the untyped getData result reach the ButtonList
        // constructor.
        buttonData = new ButtonList((Data) buttonSet.getData());
    }

    @Override
    public void commit() throws ServiceException {
        // The base commit unsubscribes only a binding made through bindCache, which this class
        // never calls. Its button subscription is removed just below.
        super.commit();
        if (buttonSet != null) {
            CacheMirror.getInstance().getButtons().unsubscribe(buttonSet);
        }
    }

    @Override
    public ImmutableList<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> getOptions() {

        ImmutableList.Builder<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> resultBuilder = new ImmutableList.Builder<>();

        // Non-Flic buttons are only listed when includeNonFlic is set.
        for (Button button : buttonData.getAll()) {
            // getSPUEnum turns the button's SPU string into an enum value. FLIC buttons are always
            // listed and are labelled with the constant "FLIC" rather than their raw SPU string.
            if (SPU.FLIC.equals(SPU.getSPUEnum(button.getSpu()))) {
                // Each option uses the device id as the selectable value, adds a display name and
                // sits at LEVEL_2.
                resultBuilder.add(new Triple<>(new Equatable.ObjectValue<>(button.getDeviceId()), ButtonNames.getDisplayName(button.getName(), "FLIC"), GenericMultiSelectField.Level.LEVEL_2));
            } else if (this.includeNonFlic) {
                // Other buttons pass their own SPU string as the second argument of the display
                // name.
                resultBuilder.add(new Triple<>(new Equatable.ObjectValue<>(button.getDeviceId()), ButtonNames.getDisplayName(button.getName(), button.getSpu()), GenericMultiSelectField.Level.LEVEL_2));
            }
        }

        return resultBuilder.build();
    }
}
