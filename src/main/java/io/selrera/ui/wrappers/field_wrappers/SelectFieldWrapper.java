/*
 * Shows a field's choices as a vertical list of radio-button rows and writes the tapped choice
 * into the field value. createView inflates the layout, sets up the label and info button, then
 * calls populateOptions. populateOptions rebuilds the rows from getItems, plus the current value
 * when that value matches none of the items. Row clicks set or clear the value, call notifyUpdated
 * and keep the radio buttons in step; refreshOptions reruns populateOptions after the items
 * change. View references are dropped in onDestroyView, while the requested visibility is kept and
 * reapplied when a view is next created.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;

import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply getItems and may override the protected hooks for the empty text, empty
 * handling, deselection, selection callbacks and the description of a value that is no longer
 * listed.
 */
public abstract class SelectFieldWrapper<F extends SelectField<F, T>, T extends Equatable.MatcherBase<T>> extends FieldWrapperBase<F, SelectField.SelectFieldValue<T>> implements ModifyVisibility {

    private final String label;

    /**
     * Root of the inflated layout. It is null before createView and after onDestroyView, and
     * applyVisibility only touches the view while it is set.
     */
    private View view;

    private TextView labelView;
    /**
     * Last requested visibility. It is kept even while no view exists and applied again at the end
     * of createView.
     */
    private Visibility visibility;

    private LinearLayout optionsLayout;
    /**
     * Activity from createView, used to build rows whenever populateOptions runs later through
     * refreshOptions.
     */
    private android.support.v4.app.FragmentActivity context;

    public SelectFieldWrapper(F field, String label, Notice utils) {
        super(field, label, utils);
        this.label = label;
        visibility = Visibility.VISIBLE;
    }

    protected abstract ImmutableList<Pair2<T, String>> getItems();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        labelView = null;
        optionsLayout = null;
        view = null;
    }

    /**
     * Text shown when there are no rows at all; an override returning null shows nothing in that
     * case.
     */
    protected String getEmptyText() {
        return Android.getInstance().getApplication().getString(R.string.global_no_items);
    }

    /**
     * When false, createView reports an error through the callback instead of building a view if
     * getItems is empty.
     */
    protected boolean isEmptyAllowed() {
        return false;
    }

    /**
     * When true, tapping the already selected row clears the value; when false, the tap selects
     * the same item again.
     */
    protected boolean isDeselectable() {
        return true;
    }

    /**
     * Hook called after a row is selected; it is not called when a value is cleared.
     */
    protected void onValueSelected(T value) {
    }

    @Override
    public void showValidationError(boolean highlight) {
        // Acts only when the field is invalid. It appends the required-field text to the label and
        // colours it red; the next row selection restores the plain label.
        if (!getField().isValid()) {
            String baseText = label;
            if (labelView != null) {
                labelView.setText(baseText + " (" + Android.getInstance().getApplication().getString(R.string.global_field_required) + ")");
                labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.error));
            }
        }
    }

    @Override
    public void createView(android.support.v4.app.FragmentActivity context, ViewGroup parent, FieldWrapper.ViewCallback callback) {
        this.context = context;
        // Checked before inflating, so with no items and empty not allowed, no view is created and
        // onViewCreated is never called.
        if (getItems().isEmpty() && !isEmptyAllowed()) {
            callback.onError();
            return;
        }

        // Inflated without a parent; the caller receives the view through onViewCreated and
        // attaches it.
        view = LayoutInflater.from(context).inflate(R.layout.field_generic_select, null, false);
        labelView = (TextView) view.findViewById(R.id.field_generic_select_label);
        labelView.setText(label);
        if (getTheme().equals(FieldWrapper.Theme.WHITE)) {
            labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
        }
        // A null or empty label hides the label view entirely.
        if(label == null || label.equals("")) {
            labelView.setVisibility(View.GONE);
        }

        LinearLayout infoButton = (LinearLayout) view.findViewById(R.id.field_info);
        // Without a Notice the info button is hidden; otherwise tapping it shows the Notice in
        // this activity.
        if(getUtils() == null) {
            infoButton.setVisibility(View.GONE);
        } else {
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUtils().show(context);
                }
            });
        }

        optionsLayout = (LinearLayout) view.findViewById(R.id.field_generic_select_list);
        // Must follow the assignment above, because populateOptions returns early while
        // optionsLayout is null.
        populateOptions();

        // Reapplies a visibility that may have been requested before the view existed.
        applyVisibility(visibility);
        callback.onViewCreated(view);
    }

    private void populateOptions() {
        // Returns early before createView and after onDestroyView, so refreshOptions does nothing
        // then.
        if(optionsLayout == null) {
            return;
        }

        ImmutableList<Pair2<T, String>> actual = getItems();
        // Mutable copy, so the current value can be appended without touching the subclass's
        // immutable list.
        List<Pair2<T, String>> options = new ArrayList<>(actual);

        T currentValue = getField().getValue().value;

        optionsLayout.removeAllViews();

        final ArrayList<RadioButton> radioButtons = new ArrayList<>();
        HashMap<T, RadioButton> radioButtonHashMap = new HashMap<>();

        // Keep the current selection listed even when it is no longer among the items
        if (currentValue != null) {
            boolean alreadyInList = false;
            // Membership is tested with matches, the same test that finds the row to check
            // further down.
            for (Pair2<T, String> currentPair : actual) {
                if (currentValue.matches(currentPair.getFirst())) {
                    alreadyInList = true;
                }
            }
            if (!alreadyInList) {
                // Example: items A and B with C stored gives rows A, B, C. C's text comes from
                // getItemDescription, which returns null by default.
                options.add(new Pair2<>(currentValue, getItemDescription(currentValue)));
            }
        }

        // Reached only when there are no items and no current value; from createView this requires
        // isEmptyAllowed to return true.
        if(options.isEmpty()) {
            if(getEmptyText() != null) {
                TextView option = new TextView(context);
                option.setText(getEmptyText());
                option.setTypeface(UiService.Fonts.fontRegular);
                optionsLayout.addView(option);
            }
        } else {
            for (final Pair2<T, String> item : options) {
                LinearLayout optionItem = new LinearLayout(context);
                optionItem.setOrientation(LinearLayout.HORIZONTAL);
                optionItem.setGravity(Gravity.CENTER_VERTICAL);
                optionItem.setPadding(0, (int) HelpFunctions.dpToPx(3), 0, (int) HelpFunctions.dpToPx(3));

                RadioButton checkBox = new RadioButton(context);
                // The button does not take clicks itself; the whole row handles them below, so
                // checked state changes only through that listener.
                checkBox.setClickable(false);

                // Unchecked buttons are tinted gray2 and checked ones the UI base colour. The tint
                // is applied only on API 21 or later with the standard theme.
                ColorStateList stateList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                ContextCompat.getColor(context, R.color.gray2),
                                ContextCompat.getColor(context, UiService.getInstance().getBaseColor())
                        }
                );

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getTheme() == FieldWrapper.Theme.STANDARD) {
                    checkBox.setButtonTintList(stateList);
                }

                radioButtons.add(checkBox);
                // Keyed by item value, so the map depends on T's equals and hashCode; for two
                // equal values the later button replaces the earlier one.
                radioButtonHashMap.put(item.getFirst(), checkBox);

                TextView text = new TextView(context);
                if (getTheme().equals(FieldWrapper.Theme.STANDARD)) {
                    text.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                } else {
                    text.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
                }
                text.setText(item.getSecond());
                text.setTextSize(14);
                text.setTypeface(UiService.Fonts.fontLight);

                // Each row whose item matches the current value starts checked.
                if (currentValue != null) {
                    if (currentValue.matches(item.getFirst())) {
                        radioButtonHashMap.get(item.getFirst()).setChecked(true);
                    }
                }

                optionItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // A tap on the row matching the current value clears it only when
                        // isDeselectable is true; otherwise it falls to the else branch and
                        // selects that item again.
                        if ((getField().getValue().value != null && getField().getValue().value.matches(
                                item.getFirst())) && isDeselectable()) {
                            getField().getValue().value = null;

                            for (RadioButton tmpCheckBox : radioButtons) {
                                tmpCheckBox.setChecked(false);
                            }
                            getField().notifyUpdated();
                        } else {
                            // The value is written and listeners notified before the views update;
                            // the label is then reset in case showValidationError had changed it.
                            getField().getValue().value = item.getFirst();
                            getField().notifyUpdated();
                            labelView.setText(label);
                            if (getTheme().equals(FieldWrapper.Theme.STANDARD)) {
                                labelView.setTextColor(
                                        ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                            } else {
                                labelView.setTextColor(
                                        ContextCompat.getColor(Android.getInstance().getApplication(), R.color.white));
                            }

                            // Every button is cleared, then only the button mapped to the tapped
                            // item is checked.
                            for (RadioButton tmpCheckBox : radioButtons) {
                                tmpCheckBox.setChecked(false);
                            }

                            radioButtonHashMap.get(item.getFirst()).setChecked(true);
                            onValueSelected(item.getFirst());
                        }
                    }

                });

                optionItem.addView(checkBox);
                optionItem.addView(text);
                optionsLayout.addView(optionItem);
            }
        }
    }

    /**
     * Text for a current value that matches none of the items; the default null leaves that row
     * without text.
     */
    protected String getItemDescription(T item) {
        return null;
    }

    /**
     * Stores the choice even without a view so createView can apply it; with a view, it maps each
     * value to the matching Android visibility constant.
     */
    public void applyVisibility(Visibility visibility) {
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
     * Rebuilds the rows from getItems and the current value; it has an effect only while the view
     * exists.
     */
    public void refreshOptions() {
        populateOptions();
    }
}
