/*
 * Shows a field's choices in a drop-down spinner and stores the chosen item in the field value.
 * createView inflates the layout and sets up the label and info button. It then calls
 * populateSpinner, which fills an adapter with the item texts from getItems, preselects the row
 * matching the current value and listens for selections. Each selection looks up its item in
 * getItems by position, writes the item's value and calls notifyUpdated. The requested visibility
 * is remembered across view lifetimes and reapplied in createView.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;

import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.OptionalSelectField;
import io.selrera.ui.R;
import io.selrera.ui.ui.views.FixedTitleSpinner;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.List;

public abstract class SpinnerFieldWrapper<F extends OptionalSelectField<F, T>, T extends Equatable.MatcherBase<T>> extends FieldWrapperBase<F, OptionalSelectField.OptionalSelectFieldValue<T>> implements ModifyVisibility {

    private View view;

    private TextView labelView;
    private Visibility visibility;
    private FixedTitleSpinner spinner;
    private Activity activity;
    private FieldWrapper.ViewCallback wrapperCallback;

    /**
     * Notice shown when the info button is tapped; when it is null the button is hidden.
     */
    private Notice infoAction;

    private final String label;

    /**
     * Only the label and utils are kept; utils also becomes infoAction, which drives the info
     * button.
     */
    public SpinnerFieldWrapper(F field, String label, boolean required, Notice utils) {
        super(field, label, utils);
        this.label = label;
        visibility = Visibility.VISIBLE;
        this.infoAction = utils;
    }

    /**
     * Used as the spinner's prompt, while the label view shows the label passed to the
     * constructor.
     */
    @Override
    public abstract String getLabel();

    protected abstract ImmutableList<Pair2<T, String>> getItems();

    protected String getEmptyText() {
        return Android.getInstance().getApplication().getString(R.string.global_no_items);
    }

    @Override
    public void onDestroyView() {
        activity = null;
        labelView = null;
        spinner = null;
        view = null;
    }

    @Override
    public void showValidationError(boolean highlight) {
        // Acts only when the field is invalid, by appending the required-field text to the label
        // and colouring it with the error colour.
        if (!getField().isValid()) {
            String label = this.label;
            if (labelView != null) {
                labelView.setText(label + " (" + Android.getInstance().getApplication().getString(R.string.global_field_required) + ")");
                labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.error));
            }
        }
    }

    @Override
    public void createView(final android.support.v4.app.FragmentActivity context, ViewGroup parent, FieldWrapper.ViewCallback wrapperCallback) {
        this.activity = context;
        view = LayoutInflater.from(context).inflate(R.layout.field_generic_spinner_select, parent, false);
        this.wrapperCallback = wrapperCallback;
        labelView = (TextView) view.findViewById(R.id.field_generic_spinner_select_label);
        String label = this.label;
        labelView.setText(label);

        // An empty label hides the label view.
        if(label.equals("")) {
            labelView.setVisibility(View.GONE);
        }

        LinearLayout infoButton = (LinearLayout) view.findViewById(R.id.field_info);
        if(infoAction == null) {
            infoButton.setVisibility(View.GONE);
        } else {
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoAction.show(context);
                }
            });
        }

        spinner = (FixedTitleSpinner) view.findViewById(R.id.field_generic_spinner_select_list);
        populateSpinner(context);

        applyVisibility(visibility);
        wrapperCallback.onViewCreated(view);
    }

    private void populateSpinner(Activity activity) {
        if(spinner != null) {
            final ImmutableList<Pair2<T, String>> options = getItems();
            // With no items the spinner gets only the empty text as its prompt; no adapter or
            // listener is set.
            if(options.isEmpty()) {
                if(getEmptyText() != null) {
                    spinner.setPrompt(getEmptyText());
                }
            } else {
                List<String> dropdownList = new ArrayList<>();
                // i starts at -1 and is incremented first, so it equals the option's index.
                // Example: items A, B, C with the value matching B gives currentOptionPos 1. It
                // stays -1 when nothing matches and ends on the last match when several do.
                int i = -1;
                int currentOptionPos = -1;
                for (Pair2<T, String> option : options) {
                    i++;
                    if (getField().getValue().value != null && getField().getValue().value.matches(option.getFirst())) {
                        currentOptionPos = i;
                    }
                    dropdownList.add(option.getSecond());
                }

                // Entries are the item texts in getItems order, so adapter positions equal list
                // indices.
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity,
                        R.layout.activity_order_spinner_row, R.id.activity_order_spinner_row, dropdownList);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.activity_order_spinner_row);
                spinner.setPrompt(getLabel());
                spinner.setAdapter(spinnerArrayAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Looks up the item in a fresh getItems call, so that list has to keep the
                        // order it had when the adapter was built. Android also reports the
                        // initial selection after setAdapter, so this can run without a user
                        // action.
                        Pair2<T, String> selection = getItems().get(position);
                        if (selection != null) {
                            getField().getValue().value = selection.getFirst();
                            getField().notifyUpdated();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Without a match the spinner stays on its default first row.
                if(currentOptionPos != -1) {
                    spinner.setSelection(currentOptionPos);
                }
            }

        }
    }

    /**
     * Stores the choice so createView can reapply it, and changes the view only while one exists.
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
                default:
                    wrapperCallback.applyVisibility(view, visibility);
                    break;
            }
        }
    }
}
