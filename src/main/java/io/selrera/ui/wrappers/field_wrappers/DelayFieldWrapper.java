/*
 * Edits a duration as five numeric text boxes for days, hours, minutes, seconds and milliseconds,
 * inflated from the delay layout. createView copies the current DurationFieldValue into the boxes
 * and attaches a watcher to each, so every keystroke writes straight back into that value object.
 * The useHour flag chooses whether days and hours or seconds and milliseconds are shown, with
 * minutes always shown. Visibility is kept in a field so it survives view teardown:
 * applyVisibility only touches the view while one exists, and createView reapplies the stored
 * state after inflating. After onDestroyView drops the view references, createView must run again
 * before the boxes exist.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.settings.java.fields.DurationField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

public class DelayFieldWrapper extends FieldWrapperBase<DurationField, DurationField.DurationFieldValue> implements ModifyVisibility {

    private MaterialEditText daysField;
    private MaterialEditText hoursField;
    private MaterialEditText minutesField;
    private MaterialEditText secondsField;
    private MaterialEditText milliSecondsField;
    /**
     * Callback from createView, used to report the new view and each later visibility change.
     */
    private FieldWrapper.ViewCallback viewBinder;

    private String label;
    /**
     * Last requested visibility; starts as VISIBLE and is kept across onDestroyView.
     */
    private Visibility visibility;
    private View view;

    public DelayFieldWrapper(DurationField field, String label, Notice note) {
        super(field, label, note);
        this.label = label;
        this.visibility = Visibility.VISIBLE;
    }

    @Override
    public void onDestroyView() {
        daysField = null;
        hoursField = null;
        minutesField = null;
        secondsField = null;
        milliSecondsField = null;
        view = null;
    }

    @Override
    public void createView(android.support.v4.app.FragmentActivity activity, ViewGroup container, FieldWrapper.ViewCallback viewBinder) {
        view = LayoutInflater.from(activity).inflate(R.layout.field_delay, container, false);
        // viewBinder must be set before applyVisibility below, which calls it once view is
        // non-null.
        this.viewBinder = viewBinder;

        if(visibility != null) {
            // Reapplies a visibility stored while no view existed, such as GONE set before
            // inflation.
            applyVisibility(visibility);
        }

        TextView labelText = (TextView) view.findViewById(R.id.field_delay_label);
        labelText.setText(label);
        daysField = (MaterialEditText) view.findViewById(R.id.field_delay_days);
        hoursField = (MaterialEditText) view.findViewById(R.id.field_delay_hours);
        minutesField = (MaterialEditText) view.findViewById(R.id.field_delay_minutes);
        secondsField = (MaterialEditText) view.findViewById(R.id.field_delay_seconds);
        milliSecondsField = (MaterialEditText) view.findViewById(R.id.field_delay_milli_seconds);

        // useHour true shows days and hours and hides seconds and milliseconds; false does the
        // reverse. Hidden boxes still hold and write their values.
        if(getField().getValue().useHour) {
            hoursField.setVisibility(View.VISIBLE);
            daysField.setVisibility(View.VISIBLE);
            secondsField.setVisibility(View.GONE);
            milliSecondsField.setVisibility(View.GONE);
        } else {
            daysField.setVisibility(View.GONE);
            hoursField.setVisibility(View.GONE);
            secondsField.setVisibility(View.VISIBLE);
            milliSecondsField.setVisibility(View.VISIBLE);
        }
        // Each part is turned into text with toString, so none of the five value parts may be null
        // here.
        daysField.setText(getField().getValue().days.toString());
        hoursField.setText(getField().getValue().hours.toString());
        minutesField.setText(getField().getValue().minutes.toString());
        secondsField.setText(getField().getValue().seconds.toString());
        milliSecondsField.setText(getField().getValue().milliSeconds.toString());

        daysField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text counts as 0, so clearing the box stores 0 days. Text that cannot be
                // parsed is replaced by "0", which fires this watcher again and stores 0.
                try {
                    int value = s.toString().isEmpty()?0: Integer.parseInt(s.toString());
                    getField().getValue().days = value;
                } catch(NumberFormatException e) {
                    daysField.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps at most two characters: typing "123" first stores 123 in onTextChanged,
                // then the delete here shortens the text to "12" and fires the watcher again, so
                // the value ends as 12.
                if (s.length() > 2) {
                    s.delete(2, s.length());
                }
            }
        });

        hoursField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same parsing and fallback as the days box, writing hours.
                try {
                    int value = s.toString().isEmpty()?0: Integer.parseInt(s.toString());
                    getField().getValue().hours = value;
                } catch(NumberFormatException e) {
                    hoursField.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 2) {
                    s.delete(2, s.length());
                }
            }
        });

        minutesField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same parsing and fallback, writing minutes.
                try {
                    int value = s.toString().isEmpty()?0: Integer.parseInt(s.toString());
                    getField().getValue().minutes = value;
                } catch(NumberFormatException e) {
                    minutesField.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 2) {
                    s.delete(2, s.length());
                }
            }
        });

        secondsField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same parsing and fallback, writing seconds.
                try {
                    int value = s.toString().isEmpty()?0: Integer.parseInt(s.toString());
                    getField().getValue().seconds = value;
                } catch(NumberFormatException e) {
                    secondsField.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 2) {
                    s.delete(2, s.length());
                }
            }
        });

        milliSecondsField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same parsing and fallback, writing milliSeconds; with the two-character cap
                // below, at most 99 can be entered.
                try {
                    int value = s.toString().isEmpty()?0: Integer.parseInt(s.toString());
                    getField().getValue().milliSeconds = value;
                } catch(NumberFormatException e) {
                    milliSecondsField.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 2) {
                    s.delete(2, s.length());
                }
            }
        });

        // Hands the view to the binder only after all boxes are filled and watched.
        viewBinder.onViewCreated(view);
    }

    @Override
    public void applyVisibility(Visibility visibility) {
        // Stored first so the requested state holds even when there is no view yet.
        this.visibility = visibility;

        if(view != null) {
            switch(visibility) {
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

            // The binder hears of every change that reaches a live view.
            viewBinder.applyVisibility(view, visibility);
        }
    }
}
