/*
 * Renders a multi-select settings field as rows of checkboxes and keeps the field's selected set
 * in step with taps. createView inflates the layout, styles the label for the theme, builds the
 * rows, applies any stored visibility and hands the view to the callback. populateOptions first
 * makes one checkbox per option, then builds a row per option. Options are grouped by position: a
 * LEVEL_1 entry rules every entry after it up to the next LEVEL_1, and a LEVEL_2 entry rules the
 * entries after it up to the next LEVEL_1 or LEVEL_2. Checking a group stores the group's value,
 * removes the entries below it from the selection, and checks and locks their boxes.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable.HashedBase;
import io.selrera.core.java.tuples.Triple;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.GenericMultiSelectField.Level;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * T values are compared with matches when selections are merged with options, and with contains,
 * add and remove on the field's selected collection when rows are drawn or tapped.
 */
public abstract class MultiSelectFieldWrapper<F extends GenericMultiSelectField<F, T>, T extends HashedBase<T>> extends FieldWrapperBase<F, GenericMultiSelectField.MultiSelectFieldValue<T>> implements ModifyVisibility {

    private TextView labelView;
    private LinearLayout optionsContainer;
    private View view;
    private Activity activity;
    /**
     * Kept so that a visibility applied before the view exists is applied again once createView
     * builds it.
     */
    private Visibility visibility = Visibility.VISIBLE;
    /**
     * Set in createView before the view is inflated, so it is non-null whenever applyVisibility
     * finds a view.
     */
    private FieldWrapper.ViewCallback listener;

    MultiSelectFieldWrapper(F field, String description, Notice utils) {
        super(field, description, utils);
    }

    /**
     * Each triple is a value, its display text and its level. List order sets the groups, because
     * each row's range runs forward to the next entry of the same or a higher level.
     */
    public abstract com.google.common.collect.ImmutableList<Triple<T, String, Level>> getOptions();

    /**
     * When this returns false, createView reports onError instead of building a view for an empty
     * option list.
     */
    protected boolean allowsEmptyOptions() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Dropping these lets the activity and views be released; populateOptions then returns
        // early because activity is null.
        view = null;
        labelView = null;
        optionsContainer = null;
        activity = null;
    }

    @Override
    public void showValidationError(boolean tooltip) {
        // Does nothing while the field is valid. The marker stays until any row is tapped, which
        // resets the label text and color.
        if (!getField().isValid()) {
            String msg = getLabel();
            if (labelView != null) {
                // The EON theme uses its own required text; every other theme uses the global one.
                labelView.setText(msg + " (" + (getTheme().equals(FieldWrapper.Theme.EON) ? Android.getInstance().getApplication().getString(R.string.provider_eon_required) : Android.getInstance().getApplication().getString(R.string.global_field_required)) + ")");
                labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.error));
            }
        }
    }

    @Override
    public void applyVisibility(Visibility visibility) {
        // Stored before the null check so a later createView can apply it.
        this.visibility = visibility;
        if (view != null) {
            switch (visibility) {
                case GONE:
                    view.setVisibility(View.GONE);
                    break;
                case INVISIBLE:
                    view.setVisibility(View.INVISIBLE);
                    break;
                case VISIBLE:
                    view.setVisibility(View.VISIBLE);
                    break;
            }
            // Lets the callback react to the change as well, with the view and the new value.
            listener.applyVisibility(view, visibility);
        }
    }

    @Override
    public void createView(android.support.v4.app.FragmentActivity activity, ViewGroup parent, FieldWrapper.ViewCallback listener) {
        // Stored before the empty check, so it is set even when creation stops with onError and no
        // view.
        this.activity = activity;
        if (getOptions().isEmpty() && !allowsEmptyOptions()) {
            listener.onError();
            return;
        }
        this.listener = listener;
        // Inflated with no parent; the callback receives the view and places it.
        view = LayoutInflater.from(activity).inflate(R.layout.field_generic_multi_select, null, false);

        LinearLayout infoButton = (LinearLayout) view.findViewById(R.id.field_info);

        // With no Notice there is nothing to show, so the info button is hidden.
        if (getUtils() == null) {
            infoButton.setVisibility(View.GONE);
        } else {
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        getUtils().show(activity);

                }
            });
        }
        labelView = (TextView) view.findViewById(R.id.field_generic_multi_select_field_label);
        labelView.setText(getLabel());
        // STANDARD and EON use gray2 and WHITE uses white; any other theme keeps the layout's
        // color.
        if(getTheme().equals(FieldWrapper.Theme.STANDARD)) {
            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
        }else if(getTheme().equals(FieldWrapper.Theme.WHITE)){
                labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
        }else if(getTheme().equals(FieldWrapper.Theme.EON)) {
            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
        }
        optionsContainer = (LinearLayout) view.findViewById(R.id.field_generic_multi_select_field);
        // Rows must exist before visibility is applied and before the callback receives the view.
        populateOptions();
        applyVisibility(visibility);
        listener.onViewCreated(view);
    }

    /**
     * Rebuilds every option row from getOptions and the field's current selection. It needs
     * activity, so it does nothing before createView or after onDestroyView.
     */
    private void populateOptions() {
        if (activity == null) {
            return;
        }
        // Keeps the child at index 0 from the layout and removes every row from an earlier build.
        optionsContainer.removeViews(1, optionsContainer.getChildCount() - 1);
        // Boxes are made in a first pass so a group row can check and lock the boxes of rows after
        // it before those rows are built.
        HashMap<Triple<T, String, Level>, CheckBox> checkBoxes = new HashMap();
        //add existing items not in option list
        ArrayList<Triple<T, String, Level>> options = new ArrayList(getOptions());
        // A selected value matched by no option still gets a row, so it can be seen and cleared.
        // Example: options A and B with selection {A, C} gives rows A, B, C.
        for (T selected : getField().getValue().selected) {
            boolean found = false;
            for (Triple<T, String, Level> listItem : options) {
                if (listItem.first.matches(selected)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Added as LEVEL_2 with no text, so the row reads as unknown and a tap toggles it
                // like a subgroup.
                options.add(new Triple<T, String, Level>(selected, null, GenericMultiSelectField.Level.LEVEL_2));
            }
        }
        for (final Triple<T, String, Level> option : options) {

                CheckBox checkBox = new CheckBox(activity);

                // Unchecked boxes tint gray2 and checked ones take the UiService base color.
                ColorStateList tint = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked},
                        },
                        new int[]{
                                ContextCompat.getColor(activity, R.color.gray2),
                                ContextCompat.getColor(activity, UiService.getInstance().getBaseColor())
                        });
                // setButtonTintList needs API 21, so older devices keep the default button look.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //only tint for standard theme
                if (getTheme() == FieldWrapper.Theme.STANDARD) {
                    checkBox.setButtonTintList(tint);
                }
            }
                // The box takes no focus or clicks, so taps go to the row's listener, which sets
                // the checked state itself.
                checkBox.setFocusable(false);
                checkBox.setClickable(false);
                checkBoxes.put(option, checkBox);

        }
        // The second pass builds a row per option: checkbox, then text. Level picks the text size
        // and the tap behaviour.
        for (int j = 0; j < options.size(); j++) {
            final Triple<T, String, Level> option = options.get(j);

                final LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                TextView tv = new TextView(activity);
            tv.setTypeface(UiService.Fonts.fontLight);
            if(getTheme().equals(FieldWrapper.Theme.STANDARD)) {
                tv.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
            }else if(getTheme().equals(FieldWrapper.Theme.WHITE)){
                tv.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
            }else if(getTheme().equals(FieldWrapper.Theme.EON)) {
                tv.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
            }

            // Text is null only for the appended unmatched selections; those rows show the unknown
            // string.
            tv.setText(option.second == null ? Android.getInstance().getApplication().getString(R.string.global_unknown) : option.second);
            tv.setTextSize(14);

            // Row index j, held in a final one-element array so the anonymous listeners can read
            // it.
            final int[] nextLevel1 = new int[]{j};

            // Example: rows A(L1), a1, a2, B(L1) with A selected: A is checked, a1 and a2 are
            // checked and disabled, and the loop stops at B. Entries of LEVEL_2 below A are locked
            // the same way.
            if (option.third == Level.LEVEL_1) {
                // a selected group checks and locks the entries below it, up to the next group
                if (getField().getValue().selected.contains(option.first)) {
                    for (int i = nextLevel1[0]; i < options.size(); i++) {
                        Triple<T, String, Level> nextOption = options.get(i);
                        if (nextOption.third != Level.LEVEL_1) {
                            checkBoxes.get(nextOption).setChecked(true);
                            if (i != nextLevel1[0]) {
                                checkBoxes.get(nextOption).setEnabled(false);
                            }
                        } else if (i == nextLevel1[0]) {
                            checkBoxes.get(nextOption).setChecked(true);
                        } else {
                            break;
                        }
                    }
                }
                // Group headers use gray1 in STANDARD and EON and a larger size, 18, against 16
                // for LEVEL_2 and 14 for other rows.
                if(getTheme().equals(FieldWrapper.Theme.STANDARD)){
                    tv.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray1));
                }else if(getTheme().equals(FieldWrapper.Theme.WHITE)) {
                    tv.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
                }else if(getTheme().equals(FieldWrapper.Theme.EON)) {
                    tv.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray1));
                }
                tv.setTextSize(18);
                // Tapping a group toggles its value, then sets its own box and every box up to the
                // next LEVEL_1 to the opposite of the header's old checked state.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any tap clears a validation marker from showValidationError by restoring
                        // the plain label and theme color.
                        labelView.setText(getLabel());
                        if(getTheme().equals(FieldWrapper.Theme.STANDARD)) {
                            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                        }else if (getTheme().equals(FieldWrapper.Theme.WHITE)) {
                            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
                        }else if (getTheme().equals(FieldWrapper.Theme.EON)) {
                            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                        }
                        // The selection is toggled first; the boxes below are then set from the
                        // header's box, not from the selection.
                        if (getField().getValue().selected.contains(option.first)) {
                            getField().getValue().selected.remove(option.first);
                        } else {
                            getField().getValue().selected.add(option.first);
                        }
                        // Read before the loop changes any box, so it holds the header's state
                        // before this tap.
                        final boolean isSelected = checkBoxes.get(option).isChecked();

                        // Starts at the header's own index, so its box is set too. Within the
                        // range, only the header keeps its enabled state.
                        for (int i = nextLevel1[0]; i < options.size(); i++) {
                            Triple<T, String, Level> nextOption = options.get(i);
                            if (nextOption.third == Level.LEVEL_1) {
                                if (i == nextLevel1[0]) {
                                    if (getField().getValue().selected.contains(nextOption.first) && i != nextLevel1[0]) {
                                        getField().getValue().selected.remove(nextOption.first);
                                    }
                                    if (isSelected) {
                                        checkBoxes.get(nextOption).setChecked(false);
                                        if (i != nextLevel1[0]) {
                                            checkBoxes.get(nextOption).setEnabled(true);
                                        }
                                    } else {
                                        checkBoxes.get(nextOption).setChecked(true);
                                        if (i != nextLevel1[0]) {
                                            checkBoxes.get(nextOption).setEnabled(false);
                                        }
                                    }
                                } else {
                                    break;
                                }
                            } else {
                                // Entries below a group are removed from the selection whether the
                                // group is being checked or unchecked, so the selection holds the
                                // group value and no child of it.
                                if (getField().getValue().selected.contains(nextOption.first) && i != nextLevel1[0]) {
                                    getField().getValue().selected.remove(nextOption.first);
                                }
                                // Example: checked A tapped removes A, unchecks A, a1 and a2 and
                                // enables a1 and a2. Tapped again, it adds A, checks all three,
                                // and disables a1 and a2.
                                if (isSelected) {
                                    checkBoxes.get(nextOption).setChecked(false);
                                    if (i != nextLevel1[0]) {
                                        checkBoxes.get(nextOption).setEnabled(true);
                                    }
                                } else {
                                    checkBoxes.get(nextOption).setChecked(true);
                                    if (i != nextLevel1[0]) {
                                        checkBoxes.get(nextOption).setEnabled(false);
                                    }
                                }
                            }
                        }
                        // Redraws the view so the changed boxes show, then tells the field its
                        // value changed.
                        view.refreshDrawableState();
                        getField().notifyUpdated();
                    }
                });
            } else if (option.third == Level.LEVEL_2) {
                if (getField().getValue().selected.contains(option.first)) {
                    for (int i = nextLevel1[0]; i < options.size(); i++) {
                        Triple<T, String, Level> nextOption = options.get(i);
                        if (nextOption.third == Level.LEVEL_1 || nextOption.third == Level.LEVEL_2) {
                            if (i == nextLevel1[0]) {
                                checkBoxes.get(nextOption).setChecked(true);
                            } else {
                                break;
                            }
                        } else {
                            checkBoxes.get(nextOption).setChecked(true);
                            if (i != nextLevel1[0]) {
                                checkBoxes.get(nextOption).setEnabled(false);
                            }
                        }
                    }
                }
                if(getTheme().equals(FieldWrapper.Theme.STANDARD)) {
                    tv.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                }else if (getTheme().equals(FieldWrapper.Theme.WHITE)) {
                    tv.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
                }else if (getTheme().equals(FieldWrapper.Theme.EON)) {
                    tv.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                }
                tv.setTextSize(16);
                // Toggles this value in the selection, then sets its own box and those below it to
                // the opposite of its old checked state.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        labelView.setText(getLabel());
                        if (getTheme().equals(FieldWrapper.Theme.STANDARD)) {
                            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                        } else if (getTheme().equals(FieldWrapper.Theme.WHITE)){
                            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
                        } else if (getTheme().equals(FieldWrapper.Theme.EON)){
                            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                        }

                        if (getField().getValue().selected.contains(option.first)) {
                            getField().getValue().selected.remove(option.first);
                        } else {
                            getField().getValue().selected.add(option.first);
                        }
                        final boolean isSelected = checkBoxes.get(option).isChecked();

                        for (int i = nextLevel1[0]; i < options.size(); i++) {
                            Triple<T, String, Level> nextOption = options.get(i);
                            if (nextOption.third == Level.LEVEL_1 || nextOption.third == Level.LEVEL_2) {
                                if (i == nextLevel1[0]) {
                                    if (getField().getValue().selected.contains(nextOption.first) && i != nextLevel1[0]) {
                                        getField().getValue().selected.remove(nextOption.first);
                                    }
                                    // Boxes change only when this row's own box is enabled, that
                                    // is, not locked by a selected group above it. The selection
                                    // toggle and the removal of entries below still run.
                                    if (checkBoxes.get(option).isEnabled()) {
                                        if (isSelected) {
                                            checkBoxes.get(nextOption).setChecked(false);
                                            if (i != nextLevel1[0]) {
                                                checkBoxes.get(nextOption).setEnabled(true);
                                            }
                                        } else {
                                            checkBoxes.get(nextOption).setChecked(true);
                                            if (i != nextLevel1[0]) {
                                                checkBoxes.get(nextOption).setEnabled(false);
                                            }
                                        }
                                    }
                                } else {
                                    break;
                                }
                            } else {
                                // Entries below are removed from the selection in both directions,
                                // so only the subgroup value is stored.
                                if (getField().getValue().selected.contains(nextOption.first) && i != nextLevel1[0]) {
                                    getField().getValue().selected.remove(nextOption.first);
                                }
                                if (checkBoxes.get(option).isEnabled()) {
                                    if (isSelected) {
                                        checkBoxes.get(nextOption).setChecked(false);
                                        if (i != nextLevel1[0]) {
                                            checkBoxes.get(nextOption).setEnabled(true);
                                        }
                                    } else {
                                        checkBoxes.get(nextOption).setChecked(true);
                                        if (i != nextLevel1[0]) {
                                            checkBoxes.get(nextOption).setEnabled(false);
                                        }
                                    }
                                }
                            }
                        }
                        view.refreshDrawableState();
                        getField().notifyUpdated();
                    }
                });
            } else {
                // Rows of any other level start checked when their value is selected. A group
                // above may already have checked and locked them.
                if (getField().getValue().selected.contains(option.first)) {
                    checkBoxes.get(option).setChecked(true);
                }
                // A leaf tap does nothing while its box is locked by a group; otherwise it flips
                // the box and adds or removes its value so the box and the selection agree.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        labelView.setText(getLabel());
                        if(getTheme().equals(FieldWrapper.Theme.STANDARD)) {
                            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                        }else if(getTheme().equals(FieldWrapper.Theme.WHITE)) {
                            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
                        }else if(getTheme().equals(FieldWrapper.Theme.EON)) {
                            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                        }
                        final boolean isSelected = checkBoxes.get(option).isChecked();
                        if (checkBoxes.get(option).isEnabled()) {
                            if (isSelected) {
                                checkBoxes.get(option).setChecked(false);
                                if (getField().getValue().selected.contains(option.first)) {
                                    getField().getValue().selected.remove(option.first);
                                }
                            } else {
                                checkBoxes.get(option).setChecked(true);
                                if (!getField().getValue().selected.contains(option.first)) {
                                    getField().getValue().selected.add(option.first);
                                }
                            }
                        }
                        // Runs on every tap, even when the box is locked and nothing changed.
                        getField().notifyUpdated();
                    }
                });
            }
                // The box comes from the first pass, so every box set through the map above is the
                // one shown in this row.
                layout.addView(checkBoxes.get(option));
                layout.addView(tv);

                optionsContainer.addView(layout);

        }
    }

}
