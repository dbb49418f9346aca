/*
 * Edits a field that holds a list of key, type and value entries. The user types a key and a
 * value, picks a type in a spinner and saves, and each saved entry then shows as a tappable chip
 * in a container. createView builds the editors and calls refreshInputs, which rebuilds the chips
 * on the UI thread from a copy of the field's list. Tapping a chip opens TextMultiKeyDialog near
 * the touch point, and its remove button deletes that entry and rebuilds the chips. Each change to
 * the list is followed by notifyUpdated on the field, and the keyboard callbacks toggle the flag
 * that moves the popup down.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.tuples.Triple;
import io.selrera.settings.java.fields.TextMultiKeyField;
import io.selrera.ui.R;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.List;

public class TextMultiKeyFieldWrapper extends FieldWrapperBase<TextMultiKeyField, TextMultiKeyField.Data> {
    /**
     * Holds one TextView per saved entry and is filled only by refreshInputs; onDestroyView sets
     * it to null, so refreshInputs must not run after the view is destroyed.
     */
    private LinearLayout inputsContainer;
    private MaterialEditText keyEdit, valueEdit;
    private Spinner valueTypeSpinner;
    /**
     * Read by createView: when true the type spinner is GONE, but saving still reads the spinner's
     * selection, which then stays at the first type.
     */
    private boolean valueTypeHidden;
    /**
     * Read when a chip is touched, not when the chip is built, so a chip tapped while the keyboard
     * is up gets the offset even if it was created earlier.
     */
    private boolean dialogOffsetApplied = false;

    public TextMultiKeyFieldWrapper(TextMultiKeyField field, String label, Notice notice) {
        super(field, label, notice);
    }

    public boolean isValueTypeHidden() {
        return valueTypeHidden;
    }

    @Override
    public void onPause() {
        // Commits input that was typed but not saved, and only when both key and value are
        // non-empty. The entry is stored with type STRING whatever the spinner shows. The editors
        // are cleared so a later pause does not add the same entry twice, and the chips are not
        // rebuilt here.
        if (!keyEdit.getText().toString().isEmpty() && !valueEdit.getText().toString().isEmpty()) {
            String key = keyEdit.getText().toString();
            String value = valueEdit.getText().toString();
            Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String> input = new Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String>(key, TextMultiKeyField.Data.VALUE_TYPE.STRING, value);
            getField().getValue().inputs.add(input);
            getField().notifyUpdated();
            keyEdit.setText("");
            valueEdit.setText("");
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the references to the inflated views; onPause and the save handler read keyEdit,
        // so they must not run after this.
        inputsContainer = null;
        keyEdit = null;
    }

    /**
     * Setting this flag makes popups open 190dp lower. onKeyboardHidden is the only place that
     * clears it.
     */
    @Override
    public void onKeyboardShown() {
        dialogOffsetApplied = true;
    }

    @Override
    public void onKeyboardHidden(final FragmentActivity activity) {
        // The flag is cleared at most once per onKeyboardShown; if it is not set, this does nothing.
        if (!dialogOffsetApplied) return;
        dialogOffsetApplied = false;

    }

    private void refreshInputs(final FragmentActivity activity) {
        // Copies the field's list so the loop on the UI thread walks a fixed snapshot, even if
        // entries are added or removed meanwhile, as the remove handler does just before calling
        // this again.
        final List<Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String>> inputs = new ArrayList<Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String>>(getField().getValue().inputs);

        activity.runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                // Each call rebuilds every chip from scratch, so the container mirrors the
                // snapshot in its order.
                inputsContainer.removeAllViews();
                for (final Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String> input : inputs) {
                    final String key = input.getFirst();
                    final String value = input.getThird();
                    final TextView keyView = new TextView(activity);
                    keyView.setText(key);
                    keyView.setBackgroundResource(R.drawable.field_phone_number_number);
                    keyView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
                    keyView.setPadding(10, 10, 10, 10);
                    // These LinearLayout params replace the ActionBar params set just above,
                    // giving each chip wrap-content size and 10 px margins above and below.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.setMargins(0,10,0,10);
                    keyView.setLayoutParams(param);
                    inputsContainer.addView(keyView);
                    keyView.setOnTouchListener(new View.OnTouchListener() {
                        // Keeps the popup opened by the latest press on this chip, so the remove
                        // handler can dismiss it.
                        private TextMultiKeyDialog dialog = null;
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Only ACTION_DOWN opens a popup, at the raw screen coordinates of the
                            // touch. Returning true for every event consumes the whole gesture.
                            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                // Popup opens at the touch point, shifted down by 190dp while the flag is set
                                dialog = TextMultiKeyDialog.newInstance(motionEvent.getRawX(), motionEvent.getRawY() + (dialogOffsetApplied ? dpToPx(190) : 0), key, input.getSecond(), value, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Removes the chip at once, drops the entry from the field
                                        // and notifies it, then rebuilds all chips from the
                                        // updated list so the container matches the field.
                                        inputsContainer.removeView(keyView);
                                        getField().getValue().inputs.remove(input);
                                        getField().notifyUpdated();
                                        refreshInputs(activity);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show(activity.getSupportFragmentManager(), "myDialogFragment");
                            }
                            return true;
                        }
                    });
                }
            }
        });
    }

    private float dpToPx(float dp){
        // Scales by densityDpi / 160, the baseline density: 190 dp becomes 190 × 480 / 160 = 570
        // px at 480 dpi and stays 190 px at 160 dpi.
        return dp * (Android.getInstance().getApplication().getResources().getDisplayMetrics().densityDpi / 160f);
    }

    @Override
    public void createView(final FragmentActivity activity, ViewGroup container, FieldWrapper.ViewCallback viewCallback) {
        // Inflated without attaching; the view is handed to viewCallback only at the end, once
        // everything is wired.
        View view = LayoutInflater.from(activity).inflate(R.layout.field_text_multi_key_input, container, false);

        inputsContainer = (LinearLayout) view.findViewById(R.id.field_text_multi_key_inputs);

        TextView labelView = (TextView) view.findViewById(R.id.field_text_multi_key_input_label);
        labelView.setText(getLabel());
        // An empty label hides the label view as GONE, so it takes no space.
        if (getLabel().isEmpty()) {
            labelView.setVisibility(View.GONE);
        }

        keyEdit = (MaterialEditText) view.findViewById(R.id.field_text_multi_key_input_key);
        keyEdit.setFloatingLabelText("Key");
        keyEdit.setFloatingLabelAlwaysShown(true);
        keyEdit.setFloatingLabelTextSize(40);
        keyEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        keyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke in either editor notifies the field, even though typed text
                // enters the field's value only on save or on pause.
                getField().notifyUpdated();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        valueEdit = (MaterialEditText) view.findViewById(R.id.field_text_multi_key_input_value);
        valueEdit.setFloatingLabelText("Value");
        valueEdit.setFloatingLabelAlwaysShown(true);
        valueEdit.setFloatingLabelTextSize(40);
        valueEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getField().notifyUpdated();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        valueTypeSpinner = (Spinner) view.findViewById(R.id.field_text_multi_key_input_value_type);
        if (isValueTypeHidden()) {
            valueTypeSpinner.setVisibility(View.GONE);
        }
        // Spinner items are the enum constants' toString values in declaration order, so position
        // 0 is the first constant; the save handler turns the selected string back with valueOf,
        // which needs toString to return the constant name.
        String[] items = new String[TextMultiKeyField.Data.VALUE_TYPE.values().length];
        for (int i = 0; i < TextMultiKeyField.Data.VALUE_TYPE.values().length; i++) items[i] = TextMultiKeyField.Data.VALUE_TYPE.values()[i].toString();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        valueTypeSpinner.setAdapter(adapter);
        valueTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button saveBtn = (Button)view.findViewById(R.id.field_text_multi_key_input_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs both key and value to be non-empty; otherwise the click does
                // nothing and the input stays in the editors.
                if (!keyEdit.getText().toString().isEmpty() && !valueEdit.getText().toString().isEmpty()) {
                    String key = keyEdit.getText().toString();
                    String value = valueEdit.getText().toString();
                    Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String> input = new Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String>(key, TextMultiKeyField.Data.VALUE_TYPE.valueOf((String)valueTypeSpinner.getSelectedItem()), value);
                    getField().getValue().inputs.add(input);
                    getField().notifyUpdated();
                    // After adding, the chips are rebuilt and the editors and spinner go back to
                    // empty text and the first type, ready for the next entry.
                    refreshInputs(activity);
                    keyEdit.setText("");
                    valueTypeSpinner.setSelection(0);
                    valueEdit.setText("");
                }
            }
        });

        LinearLayout layout = (LinearLayout)view.findViewById(R.id.field_info);
        // Without utils the info area is INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        if (getUtils() == null) {
            layout.setVisibility(View.INVISIBLE);
        } else {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUtils().show(activity);
                }
            });
        }
        // Chips for entries already in the field are built before the view is handed over.
        refreshInputs(activity);
        viewCallback.onViewCreated(view);
    }

    /**
     * Popup for one entry, shown near the touched point, with the entry's key, type and value and
     * a remove button wired to the caller's listener.
     */
    public static class TextMultiKeyDialog extends DialogFragment {

        // The dialog's content is handed over through static fields, not through the arguments bundle
        private static float x, y;
        private static String key, value;
        private static TextMultiKeyField.Data.VALUE_TYPE valueType;
        private static View.OnClickListener removeListener;
        /**
         * The listener this instance attached; onDestroy compares it with the shared static one.
         */
        private View.OnClickListener shownRemoveListener;

        /**
         * Each call overwrites the statics, so a dialog created later shows whichever entry was
         * passed last.
         */
        public static TextMultiKeyDialog newInstance(float x, float y, String key, TextMultiKeyField.Data.VALUE_TYPE valueType, String value, View.OnClickListener removeListener) {
            String title = Android.getInstance().getApplication().getResources().getString(R.string.field_email_address_multi_my_fragment);
            TextMultiKeyDialog dialogFragment = new TextMultiKeyDialog();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            dialogFragment.setArguments(bundle);
            TextMultiKeyDialog.x = x;
            TextMultiKeyDialog.y = y;
            TextMultiKeyDialog.key = key;
            TextMultiKeyDialog.valueType = valueType;
            TextMultiKeyDialog.value = value;
            TextMultiKeyDialog.removeListener = removeListener;
            return dialogFragment;
        }

        public static float pxToDp(float px) {
            // The inverse of the dp-to-px scale: 570 px at 480 dpi gives 570 / 3 = 190 dp.
            return px / (Android.getInstance().getApplication().getResources().getDisplayMetrics().densityDpi / 160f);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog listPreferenceDialog = new Dialog(getActivity(), 0);
            // The no-title feature has to be requested before setContentView, because a window
            // rejects feature requests once content is added.
            listPreferenceDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            listPreferenceDialog.setContentView(R.layout.popup_key_input);
            listPreferenceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Top-left gravity makes layoutParams.x and y offsets from the top-left corner, so the
            // raw touch coordinates place the popup.
            listPreferenceDialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

            WindowManager.LayoutParams layoutParams = listPreferenceDialog.getWindow().getAttributes();
            layoutParams.x = (int)x;
            // Lifts the popup above the touch point by 100 dp, which is 300 px at 480 dpi.
            layoutParams.y = (int)y - (int)HelpFunctions.dpToPx(100);
            listPreferenceDialog.getWindow().setAttributes(layoutParams);

            TextView keyView = (TextView) listPreferenceDialog.findViewById(R.id.popup_key_input_key);
            TextView typeView = (TextView) listPreferenceDialog.findViewById(R.id.popup_key_input_type);
            TextView valueView = (TextView) listPreferenceDialog.findViewById(R.id.popup_key_input_value);

            valueView.setText(value);
            keyView.setText(key);

            // An entry without a type hides the type line instead of showing it empty.
            if (valueType == null) {
                typeView.setVisibility(View.GONE);
            } else {
                typeView.setText(valueType.toString());
            }

            ImageView removeBtn = (ImageView) listPreferenceDialog.findViewById(R.id.popup_key_input_remove);
            removeBtn.setOnClickListener(removeListener);
            // Remembered so that onDestroy can tell whether the static listener still belongs to
            // this dialog.
            shownRemoveListener = removeListener;

            listPreferenceDialog.show();
            return listPreferenceDialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // FLAG_DIM_BEHIND with a dim amount of zero leaves the area behind the popup undimmed.
            windowParams.dimAmount = 0.0f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Clears the shared listener only if no later newInstance call has replaced it, so a
            // dialog opened for another chip keeps its remove action.
            if (removeListener == shownRemoveListener) {
                removeListener = null;
            }
            shownRemoveListener = null;
        }
    }
}
