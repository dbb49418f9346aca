/*
 * Offers the cached buttons as choices in a single-select setting field, storing each choice as
 * its device id. validate subscribes to the button cache only once, selecting the NAME and SPU
 * fields, but reloads buttonData from the provider on every call. Cache updates also replace
 * buttonData through the onUpdate callback. getItems turns buttonData into value and label pairs
 * and lists non-FLIC buttons only when includeNonFlic is set.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.buttons.SPU;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.buttons.Button;
import io.selrera.service.cache.buttons.ButtonCodec;
import io.selrera.service.cache.buttons.ButtonList;
import io.selrera.service.cache.buttons.ButtonSelector;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.settings.java.fields.StringSelectField2;
import io.selrera.ui.ButtonNames;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class ButtonSelectWrapper extends SelectFieldWrapper<StringSelectField2, ScalarValue<String>> {
    /**
     * Chosen at construction; false limits getItems to buttons whose SPU resolves to FLIC.
     */
    private boolean includeNonFlic = false;
    /**
     * Read by getItems, so it must first be set by the second constructor or by validate.
     */
    private ButtonList buttonData;
    /**
     * Stays null until the first validate, which uses that null to create and register the
     * subscription only once.
     */
    private ButtonsCache.Provider buttonSet;

    public ButtonSelectWrapper(StringSelectField2 field, String label, Notice notice, boolean includeNonFlic) {
        super(field, label, notice);
        this.includeNonFlic = includeNonFlic;
    }

    /**
     * Lets a caller supply a ButtonList up front, so getItems can run before validate. A later
     * validate replaces this list with the cache snapshot.
     */
    public ButtonSelectWrapper(StringSelectField2 field, String label, Notice notice, boolean includeNonFlic, ButtonList buttonData) {
        super(field, label, notice);
        this.includeNonFlic = includeNonFlic;
        this.buttonData = buttonData;
    }

    @Override
    public void validate() throws ServiceException {

        // Subscribe to the button cache and rebuild the button list on every update.
        if (buttonSet == null) {
        buttonSet = new ButtonsCache.Provider(
                new ButtonSelector(
                        new ButtonSelector.FieldsSelector(
                                new ButtonSelector.ButtonFieldSelector(
                                        new HashMap<Field, ButtonSelector.ButtonFieldSelector.FlagField>() {
                                            {
                                                put(Field.NAME, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                                                put(Field.SPU, new ButtonSelector.ButtonFieldSelector.FlagField(true));
                                            }
                                        }
                                )
                        )
                ),
                new ButtonsCache.Spec() {
                    @Override
                    public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> patch) {
                        // Rebuilds the list from the full data set on each update; the patch
                        // argument is not read.
                        buttonData = new ButtonList(data);
                    }
                }
        );

        CacheMirror.getInstance().getButtons().update(buttonSet, false);
        }

        // Runs on every validate, so each call refreshes the list from the provider's current
        // data. The raw Data cast passes the untyped result to ButtonList.
        buttonData = new ButtonList((Data) buttonSet.getData());
    }

    @Override
    public ImmutableList<Pair2<ScalarValue<String>, String>> getItems() {

        ImmutableList.Builder<Pair2<ScalarValue<String>, String>> resultBuilder = new ImmutableList.Builder<>();

        // Non-Flic buttons are only listed when includeNonFlic is set.
        for (Button button : buttonData.getAll()) {
            if (SPU.FLIC.equals(SPU.getSPUEnum(button.getSpu()))) {
                // FLIC buttons get the fixed "FLIC" SPU label, and the device id is wrapped as a
                // ScalarValue for the value.
                resultBuilder.add(new Pair2<>(new ScalarValue<>(button.getDeviceId()), ButtonNames.getDisplayName(button.getName(), "FLIC")));
            } else if (this.includeNonFlic) {
                // Other buttons pass their own SPU string to the display name.
                resultBuilder.add(new Pair2<>(new ScalarValue<>(button.getDeviceId()), ButtonNames.getDisplayName(button.getName(), button.getSpu())));
            }
        }

        return resultBuilder.build();
    }
}
