/*
 * Renders a select field as a row of equal-width segment buttons, one per item from the subclass's
 * getItems, and writes the tapped item back into the field. createView inflates the layout and
 * calls populateOptions, which builds the buttons on the UI thread and records them in optionViews
 * and optionButtons. highlightSelected then restyles every segment by position (left, middle or
 * right) and by theme. refresh rebuilds the segments only while an activity is held, between
 * createView and onDestroyView, and visibility is remembered and pushed to the host whenever a
 * view exists.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.util.Pair2;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class ModeFieldWrapper<F extends SelectField<F, T>, T extends Equatable.MatcherBase<T>> extends FieldWrapperBase<F, SelectField.SelectFieldValue<T>> implements ModifyVisibility {

    /**
     * Callback from the latest createView. onDestroyView keeps it, unlike the view references.
     */
    private FieldWrapper.ViewCallback host;
    /**
     * Defaults to VISIBLE and survives onDestroyView, so a state set earlier is reapplied by the
     * next createView.
     */
    private Visibility visibility = Visibility.VISIBLE;
    /**
     * Set by createView and cleared by onDestroyView. highlightSelected and showValidationError
     * resolve colours and drawables through it, and refresh uses it to tell whether a view exists.
     */
    private Activity activity;
    private TextView labelView;
    private LinearLayout optionsContainer;
    private View view;
    /**
     * Segment views in display order; the index decides left, middle or right styling in
     * highlightSelected.
     */
    private List<TextView> optionViews;
    private HashMap<T, TextView> optionButtons;
    /**
     * Item count from the last populateOptions, used as the layout weight sum and to detect the
     * last segment.
     */
    private int optionCount;

    public ModeFieldWrapper(F field, String label, Notice notice) {
        super(field, label, notice);
    }

    @Override
    public void onDestroyView() {
        activity = null;
        labelView = null;
        optionsContainer = null;
        view = null;
        optionViews = null;
        optionButtons = null;
    }

    @Override
    public void showValidationError(boolean state) {
        if (!getField().isValid()) {
            final TextView labelView = this.labelView;
            if (labelView != null) {
                String requiredString = Android.getInstance().getApplication().getString(R.string.global_field_required);
                String errorMessage = getTheme().equals(FieldWrapper.Theme.EON) ? Android.getInstance().getApplication().getString(R.string.provider_eon_required) : requiredString;
                labelView.setText(getLabel() + " (" + errorMessage + ")");
                labelView.setTextColor(ContextCompat.getColor(activity, R.color.error));
            }
        }
    }

    @Override
    public void createView(final android.support.v4.app.FragmentActivity context, ViewGroup parent, FieldWrapper.ViewCallback host) {
        activity = context;
        view = LayoutInflater.from(context).inflate(R.layout.field_mode, parent, false);
        this.host = host;
        labelView =  (TextView) view.findViewById(R.id.field_mode_label);
        labelView.setText(getLabel());
        // A null or empty label hides the label row entirely.
        if (getLabel() == null || getLabel().equals("")) {
            labelView.setVisibility(View.GONE);
        }

        optionsContainer = (LinearLayout) view.findViewById(R.id.field_mode_field_mode);

        LinearLayout infoWrapper = (LinearLayout) view.findViewById(R.id.field_info);
        // The info row appears only when getUtils() returns non-null; tapping it shows that helper
        // over the given activity.
        if (getUtils() == null) {
            infoWrapper.setVisibility(View.GONE);
        } else {
            infoWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUtils().show(context);
                }
            });
        }


        // Options are built before visibility is applied and before the host sees the view. So
        // onViewCreated receives a populated row, unless runOnUiThread had to post the work
        // because this ran off the UI thread.
        populateOptions(context);
        setVisibility(visibility);

        host.onViewCreated(view);
    }

    private void populateOptions(final Activity context) {
        // The count comes from one getItems call and the list from a second call below. Both calls
        // must return the same items for the weights and end-cap detection to line up.
        optionCount = getItems().size();
        // New collections are made on every call, so a refresh discards the previous segments'
        // bookkeeping even when the container is null.
        optionViews = new ArrayList<>();
        optionButtons = new HashMap<>();

        if (optionsContainer != null) {
            // Clearing first keeps a refresh from appending a second set of segments.
            optionsContainer.removeAllViews();

            // With no items, a single light-font text view shows getEmptyText() instead of
            // buttons.
            if (optionCount == 0) {
                TextView emptyText = new TextView(context);
                emptyText.setText(getEmptyText());
                emptyText.setTypeface(UiService.Fonts.fontLight);
                optionsContainer.addView(emptyText);

            } else {
                // Each segment has weight 1 and the sum equals the count, so three items get one
                // third of the width each.
                optionsContainer.setWeightSum(optionCount);
                // A single-element array is used because the anonymous task can only capture an
                // effectively final variable but must count upward.
                final int[] counter = new int[]{0};
                final com.google.common.collect.ImmutableList<Pair2<T, String>> options = getItems();
                // The current selection is read once here; a null value means no segment starts
                // highlighted.
                final T selectedOption = getField().getValue().value;
                // runOnUiThread runs the task at once when already on the UI thread and posts it
                // otherwise, because views may only be touched on that thread.
                context.runOnUiThread(new Android.ServiceTask() {
                    @Override
                    public void run() {
                        Iterator<Pair2<T, String>> iterator = options.iterator();
                        while (iterator.hasNext()) {
                            final Pair2<T, String> option = iterator.next();
                            counter[0]++;
                            final TextView optionView = new TextView(context);
                            optionView.setTypeface(UiService.Fonts.fontLight);
                            optionView.setGravity(Gravity.CENTER);
                            if (!getTheme().equals(FieldWrapper.Theme.EON)) {
                                optionView.setTextColor(ContextCompat.getColor(context, UiService.getInstance().getBaseColor()));
                            } else {
                                optionView.setTextColor(ContextCompat.getColor(context, R.color.eon_red));
                            }
                            optionView.setTextSize(16.0F);
                            optionView.setText(option.getSecond());
                            optionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                            // Position picks the end caps: with three items, counter 1 is left, 2
                            // is middle and 3 is right. A single item meets counter == 1 first, so
                            // it gets the left cap.
                            if (getTheme().equals(FieldWrapper.Theme.EON)) {
                                if (counter[0] == 1) {
                                    optionView.setBackground(ContextCompat.getDrawable(context, R.drawable.field_mode_left_inactive_eon));
                                } else if (counter[0] == optionCount) {
                                    optionView.setBackground(ContextCompat.getDrawable(context, R.drawable.field_mode_right_inactive_eon));
                                } else {
                                    optionView.setBackground(ContextCompat.getDrawable(context, R.drawable.field_mode_middle_inactive_eon));
                                }
                            } else {
                                if (counter[0] == 1) {
                                    optionView.setBackground(ContextCompat.getDrawable(context, R.drawable.field_mode_left_inactive));
                                } else if (counter[0] == optionCount) {
                                    optionView.setBackground(ContextCompat.getDrawable(context, R.drawable.field_mode_right_inactive));
                                } else {
                                    optionView.setBackground(ContextCompat.getDrawable(context, R.drawable.field_mode_middle_inactive));
                                }
                            }

                            optionViews.add(optionView);
                            optionButtons.put(option.getFirst(), optionView);
                            // Highlighting inside the loop only sees the segments added so far.
                            // Later ones are still created with inactive styling, so the result
                            // matches highlighting after the loop.
                            if (selectedOption != null && selectedOption.matches(option.getFirst())) {
                                highlightSelected(optionButtons.get(option.getFirst()));
                            }

                            // Restyles on every tap but writes and notifies only when the tapped
                            // item does not match the stored one. Tapping the active segment again
                            // therefore fires no update.
                            optionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    highlightSelected((TextView) v);
                                    T oldOption = getField().getValue().value;
                                    T newOption = option.getFirst();
                                    if (oldOption == null || !oldOption.matches(newOption)) {
                                        getField().getValue().value = newOption;
                                        getField().notifyUpdated();
                                    }
                                }
                            });
                            optionsContainer.addView(optionView);
                        }
                    }
                });
            }
        }
    }

    // Shows the given option as active and all others as inactive; the first and last options use the end-cap backgrounds.
    private void highlightSelected(TextView selected) {
        // Resetting the label text and gray colour removes any error suffix that
        // showValidationError added, so picking a value clears the error display.
        labelView.setText(getLabel());
        labelView.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
        if (getTheme().equals(FieldWrapper.Theme.EON)) {
            // Segments are compared by identity, so selected must be one of optionViews; a view
            // not in the list leaves every segment inactive.
            for (int i = 0; i < optionViews.size(); i++) {
                if (i == 0) {
                    if (optionViews.get(i) == selected) {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_left_active_eon));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, R.color.white));
                    } else {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_left_inactive_eon));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, R.color.eon_red));
                    }
                } else if (i == optionCount - 1) {
                    if (optionViews.get(i) == selected) {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_right_active_eon));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, R.color.white));
                    } else {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_right_inactive_eon));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, R.color.eon_red));
                    }
                } else {
                    if (optionViews.get(i) == selected) {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_middle_active_eon));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, R.color.white));
                    } else {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_middle_inactive_eon));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, R.color.eon_red));
                    }
                }
            }
        } else {
            // Same position logic as the EON branch, with the app's base colour for inactive text
            // instead of the theme red.
            for (int i = 0; i < optionViews.size(); i++) {
                if (i == 0) {
                    if (optionViews.get(i) == selected) {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_left_active));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, R.color.white));
                    } else {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_left_inactive));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, UiService.getInstance().getBaseColor()));
                    }
                } else if (i == optionCount - 1) {
                    if (optionViews.get(i) == selected) {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_right_active));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, R.color.white));
                    } else {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_right_inactive));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, UiService.getInstance().getBaseColor()));
                    }
                } else {
                    if (optionViews.get(i) == selected) {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_middle_active));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, R.color.white));
                    } else {
                        optionViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.field_mode_middle_inactive));
                        optionViews.get(i).setTextColor(ContextCompat.getColor(activity, UiService.getInstance().getBaseColor()));
                    }
                }
            }
        }
    }

    protected String getEmptyText() {
        return Android.getInstance().getApplication().getString(R.string.global_no_options);
    }

    /**
     * Always records the state. Without a view only the record changes, and createView replays it.
     */
    public void setVisibility(Visibility state) {
        this.visibility = state;
        if (view != null) {
            switch (state) {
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
            host.applyVisibility(view, state);
        }
    }

    /**
     * Rebuilds the segments from a fresh getItems() call; nothing happens while no view is
     * created.
     */
    public void refresh() {
        if (activity != null) {
            populateOptions(activity);
        }
    }

    /**
     * Items in display order, each pairing the value stored into the field with its button text.
     */
    protected abstract com.google.common.collect.ImmutableList<Pair2<T, String>> getItems();
}
