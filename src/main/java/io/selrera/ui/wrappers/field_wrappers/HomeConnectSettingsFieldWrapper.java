/*
 * Draws a grouped radio list of the setting options of one Home Connect program and records the
 * chosen options in a SettingKeysField value. validate() subscribes to the HOME_CONNECT provider
 * entry and keeps the session in provider current, while setSelection() names the appliance id and
 * program key. buildItems() walks session, appliance, program and settings to produce (option,
 * display name) pairs, and as side effects rebuilds settingNames and trims the field's settingKeys
 * and items. createView() inflates the layout and calls rebuildList(), which puts a header above
 * each setting and one row per option. A click either unselects the chosen option or replaces any
 * other option of the same setting key.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.HomeConnectProvider;
import io.selrera.settings.java.fields.SettingKeysField;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeConnectSettingsFieldWrapper extends FieldWrapperBase<SettingKeysField, SettingKeysField.SettingKeysValue> implements ModifyVisibility {

    /**
     * Holds the header and option rows; null before createView() and after onDestroyView(), and
     * rebuildList() returns early while it is null.
     */
    private LinearLayout listLayout;
    /**
     * Activity kept from createView() so rebuildList() can create views later, for example from
     * refresh().
     */
    private FragmentActivity host;
    /**
     * Kept apart from the label view so showValidationError() can append the required suffix and a
     * later click can restore the plain text.
     */
    private final String label;
    private View view;
    private TextView labelView;
    /**
     * Appliance id and program key to show; while it or either key is null, buildItems() returns
     * no items.
     */
    private SettingSelection selection;
    /**
     * Session from the provider cache, assigned in validate() and again on every cache update.
     */
    private HomeConnectProvider.Session provider;
    private ViewGroup container;
    /**
     * Remembered so a visibility set before the view exists is applied when createView() runs.
     */
    private ModifyVisibility.Visibility visibility;
    /**
     * Setting key to display name, rebuilt by each buildItems() call and read by rebuildList() for
     * the group headers.
     */
    private Map<String, String> settingNames;

    /**
     * Only stores the selection; the list is not redrawn until refresh() or createView() runs.
     */
    public void setSelection(SettingSelection selection) {
        this.selection = selection;
    }

    public HomeConnectSettingsFieldWrapper(SettingKeysField field, String label, Notice notice) {
        super(field, label, notice);
        this.label = label;
        // Starts visible until setVisibility() says otherwise.
        this.visibility = ModifyVisibility.Visibility.VISIBLE;
    }

    @Override
    public void onDestroyView() {
        // Dropping the views makes rebuildList() and setVisibility() skip their view work until
        // createView() runs again.
        super.onDestroyView();
        labelView = null;
        listLayout = null;
        view = null;
    }

    @Override
    public void showValidationError(boolean showAll) {
        // Acts only when the field is invalid and the label view exists; the suffix and error
        // colour stay until a click in rebuildList() resets the label.
        if (!getField().isValid()) {
            String label = this.label;
            if (labelView != null) {
                labelView.setText(label + " (" + Android.getInstance().getApplication().getString(R.string.global_field_required) + ")");
                labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.error));
            }
        }
    }

    @Override
    public void createView(final FragmentActivity host, final ViewGroup container, final FieldWrapper.ViewCallback callback) {
        this.host = host;
        this.container = container;

        // buildItems() here also refreshes settingNames; allowsEmpty() returns true in this class,
        // so this error path is reached only when a subclass overrides it.
        if (buildItems().isEmpty() && !allowsEmpty()) {
            callback.onError();
            return;
        }

        view = LayoutInflater.from(host).inflate(R.layout.field_generic_select, null, false);

        labelView = (TextView) view.findViewById(R.id.field_generic_select_label);
        labelView.setText(label);
        if (getTheme().equals(FieldWrapper.Theme.WHITE))
            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
        // A null or empty label hides the label view entirely.
        if (label == null || label.equals("")) {
            labelView.setVisibility(View.GONE);
        }

        LinearLayout infoView = (LinearLayout) view.findViewById(R.id.field_info);
        // The info icon is shown only when there are utils to open from it.
        if (getUtils() == null) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getUtils().show(host);
                    }
                }
            );
        }

        listLayout = (LinearLayout) view.findViewById(R.id.field_generic_select_list);

        // rebuildList() needs listLayout and host, so it has to come after both are set above.
        rebuildList();

        // Applies the visibility remembered in the field now that the view exists.
        setVisibility(visibility);

        callback.onViewCreated(view);
    }

    // Lists the options grouped under a label per setting; one option per setting can be selected.
    private void rebuildList() {
        if (listLayout == null)
            return;

        List<Pair2<SettingKeysField.SettingKeysValue.SettingOption, String>> items = new ArrayList<>(buildItems());

        // Clearing first lets refresh() redraw without duplicating rows.
        listLayout.removeAllViews();

        final List<RadioButton> radios = new ArrayList<>();
        // Maps each shown option to its radio; every row's click handler uses it to uncheck the
        // other options of the same setting key.
        final HashMap<SettingKeysField.SettingKeysValue.SettingOption, RadioButton> radioHashMap = new HashMap<>();

        // With no items, the optional empty text is shown and no headers or rows are built.
        if (items.isEmpty()) {
            if (getEmptyText()!=null) {
                TextView empty = new TextView(host);
                empty.setText(getEmptyText());
                empty.setTypeface(UiService.Fonts.fontRegular);
                listLayout.addView(empty);
            }
            return;
        }

        String lastSettingKey = null;

        for (final Pair2<SettingKeysField.SettingKeysValue.SettingOption, String> option : items) {
            // A header is added whenever the setting key changes from the previous item, which
            // relies on buildItems() emitting each setting's options together: keys A, A, B give
            // headers before the first A and before B.
            if (lastSettingKey==null || !lastSettingKey.equals(option.getFirst().settingKey)) {
                View labelView = createLabelView(container);
                TextView label = (TextView) labelView.findViewById(R.id.field_label);
                // Used when settingNames has no entry for the key.
                String settingName="Unknown setting";
                if (settingNames != null && settingNames.containsKey(option.getFirst().settingKey)) {
                    settingName=settingNames.get(option.getFirst().settingKey);
                }
                label.setText(settingName);
                listLayout.addView(labelView);
                lastSettingKey = option.getFirst().settingKey;
            }
            LinearLayout layout = new LinearLayout(host);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // Gives each row 3dp of padding above and below.
            int padding = (int)HelpFunctions.dpToPx(3.0F);
            layout.setPadding(0,padding,0,padding);

            RadioButton button = new RadioButton(host);
            // The radio itself ignores taps so that every tap on the row goes to the row's
            // listener.
            button.setClickable(false);

            // Unchecked radios are tinted gray2 and checked ones the app base colour.
            final ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[] {
                            ContextCompat.getColor(host,R.color.gray2),
                            ContextCompat.getColor(host, UiService.getInstance().getBaseColor())
                    }
            );

            // setButtonTintList exists only from Lollipop on, and the tint is applied only for the
            // STANDARD theme.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                if (getTheme()== FieldWrapper.Theme.STANDARD)
                    button.setButtonTintList(colorStateList);
            }

            radios.add(button);
            radioHashMap.put(option.getFirst(), button);

            final TextView textView = new TextView(host);

            if (getTheme().equals(FieldWrapper.Theme.STANDARD))
                textView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
            else
                textView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
            textView.setText(option.getSecond());
            textView.setTextSize(14);
            textView.setTypeface(UiService.Fonts.fontLight);

            // The starting checked state comes from the field value, so a redraw keeps earlier
            // choices.
            if (getField().getValue().containsItem(option.getFirst()))
                radioHashMap.get(option.getFirst()).setChecked(true);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trace with (A,x) selected: tapping (A,x) removes it and notifies with update
                    // false; tapping (A,y) removes (A,x), then adds (A,y); tapping (B,z) when no B
                    // option is chosen just adds it.
                    boolean update = false;

                    if (getField().getValue().containsSettingKey(option.getFirst().settingKey)) {
                        if (getField().getValue().containsItem(option.getFirst())) {
                            getField().getValue().removeItem(option.getFirst());


                            radioHashMap.get(option.getFirst()).setChecked(false);

                            getField().notifyUpdated();
                        } else {
                            update = true;
                            // The map holds the options of every setting, so each one is filtered
                            // by setting key before removal.
                            Set<SettingKeysField.SettingKeysValue.SettingOption> optionSet = radioHashMap.keySet();
                            for (SettingKeysField.SettingKeysValue.SettingOption settingOption : optionSet) {
                                if (settingOption.settingKey.equals(option.getFirst().settingKey)) {
                                    // Only radios whose option was actually removed from the value
                                    // are unchecked.
                                    if (getField().getValue().removeItem(settingOption)) {
                                        radioHashMap.get(settingOption).setChecked(false);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        update = true;
                    }

                    if (update) {
                        // The option is added straight to the value's items list, after which the
                        // label is reset to clear any required-field marking.
                        getField().getValue().items.add(option.getFirst());
                        getField().notifyUpdated();
                        labelView.setText(label);
                        if (getTheme().equals(FieldWrapper.Theme.STANDARD))
                            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                        else
                            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
                        radioHashMap.get(option.getFirst()).setChecked(true);

                    }
                }
            });

            layout.addView(button);
            layout.addView(textView);

            listLayout.addView(layout);
        }
    }

    /**
     * Inflates a header with the container as parent for its layout params but does not attach it;
     * the caller adds it to listLayout.
     */
    private View createLabelView(ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(host);
        return layoutInflater.inflate(R.layout.ir_settings_label_field, viewGroup, false);
    }

    // Subscribes to the Home Connect provider data and keeps the session current on every update.
    @Override
    public void validate() throws ServiceException {
        ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(
                new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
                    put(io.selrera.actions.java.providers.HomeConnectProvider.Type.HOME_CONNECT.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                        put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                    }}));
                }})),

                new ProviderCache.ProviderCacheValue() {
                    @Override
                    public void onUpdate(Mergeable data, Changes changes) {
                        setIndex((Data) data, (Data.Patch) changes);
                    }

                    public void setIndex(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                            Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> providerDataPatch) {
                        // Each update rebuilds an index over the new data and re-reads the
                        // HOME_CONNECT entry's session from it.
                        provider = (HomeConnectProvider.Session) new ProviderCacheIndex(data).getEntry(io.selrera.actions.java.providers.HomeConnectProvider.Type.HOME_CONNECT.toString()).getData();
                    }
                });

        bindCache(providerDataStore);
        // Sets provider once from the current data so buildItems() has a session before any update
        // arrives.
        provider = (HomeConnectProvider.Session) new ProviderCacheIndex((Data) providerDataStore.getData()).getEntry(io.selrera.actions.java.providers.HomeConnectProvider.Type.HOME_CONNECT.toString()).getData();
    }

    /**
     * Items follow settings order and then option order within each setting, which the header
     * grouping in rebuildList() depends on. Only the first appliance whose id matches is searched,
     * and the loop breaks after it whether or not a program matched. With no matching program, the
     * result is empty and the field's settingKeys and items stay unchanged. With a selection set,
     * provider must already hold a session from validate().
     */
    protected ImmutableList<Pair2<SettingKeysField.SettingKeysValue.SettingOption, String>> buildItems() {
        ImmutableList.Builder<Pair2<SettingKeysField.SettingKeysValue.SettingOption, String>> items = new ImmutableList.Builder<>();
        ImmutableMap.Builder<String,String> settingNames = new ImmutableMap.Builder<>();
        if (selection == null || selection.providerKey == null || selection.optionKey == null) {
            this.settingNames = settingNames.build();
            return items.build();
        }
        for (HomeConnectProvider.Appliance appliance : provider.getAppliances()) {
            if (appliance.getId().equals(selection.providerKey)) {
                for (HomeConnectProvider.Program program : appliance.getPrograms()) {
                    if (program.getKey().equals(selection.optionKey)) {
                        // On a program match, settingKeys is rebuilt from that program's settings
                        // and items keeps only choices that are options of that program.
                        getField().getValue().settingKeys.clear();
                        List<SettingKeysField.SettingKeysValue.SettingOption> programOptions = new ArrayList<>();
                        for (HomeConnectProvider.Setting setting : program.getSettings()) {
                            settingNames.put(setting.getKey(), setting.getName());
                            getField().getValue().settingKeys.add(setting.getKey());
                            for (HomeConnectProvider.SettingValue val : setting.getOptions()) {
                                // Each option carries the setting's unit, the setting key and the
                                // value key.
                                SettingKeysField.SettingKeysValue.SettingOption settingOption = new SettingKeysField.SettingKeysValue.SettingOption(setting.getUnit(), setting.getKey(), val.getKey());
                                programOptions.add(settingOption);
                                items.add(
                                        new Pair2<SettingKeysField.SettingKeysValue.SettingOption, String>(
                                                settingOption
                                                , val.getName()));
                            }
                        }
                        // Drops chosen options that are not options of this program, such as ones
                        // left over from an earlier selection.
                        getField().getValue().items.retainAll(programOptions);
                        this.settingNames = settingNames.build();
                        return items.build();
                    }
                }
                break;
            }
        }
        this.settingNames = settingNames.build();
        return items.build();
    }

    protected String getEmptyText() {
        return Android.getInstance().getApplication().getString(R.string.global_no_items);
    }

    /**
     * Stores the state first so it still applies when the view is created later; with a view
     * present, each state maps to the matching View constant.
     */
    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
        if (view != null) {
            switch (visibility) {
                case VISIBLE:
                    view.setVisibility(View.VISIBLE);
                    break;
                case INVISIBLE:
                    view.setVisibility(View.INVISIBLE);
                    break;
                case GONE:
                    view.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Rebuilds the rows, which also re-runs buildItems() and so picks up a new selection or new
     * session data.
     */
    public void refresh() {
        rebuildList();
    }

    /**
     * Returning true means createView() draws the layout even when no items exist.
     */
    protected boolean allowsEmpty() {
        return true;
    }

    /**
     * Appliance id and program key that buildItems() matches against the session.
     */
    public static class SettingSelection {
        public final String providerKey;

        public final String optionKey;
        public SettingSelection(String providerKey,String optionKey) {
            this.providerKey = providerKey;
            this.optionKey = optionKey;
        }
    }
}
