/*
 * Edits a list of phone numbers held in the field value as name and number pairs. createView
 * inflates the layout and wires a text box that adds a valid typed number when it loses focus. It
 * also wires an add button that starts the system contact picker, and onActivityResult adds the
 * picked contact. refreshRecipients redraws one chip per entry and, in single-number mode, locks
 * input once a number exists; tapping a chip opens ContactPopupDialog, whose remove button deletes
 * that entry.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.settings.java.fields.PhoneNumbersField;
import io.selrera.ui.R;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactWrapper extends FieldWrapperBase<PhoneNumbersField, PhoneNumbersField.PhoneNumbersValue> {

    private ImageView addButton;
    /**
     * Activity from createView, used by the warning toast, keyboard hiding and onPause; it is
     * cleared in onDestroyView.
     */
    private FragmentActivity activity;
    private LinearLayout recipientsLayout;
    private MaterialEditText numberInput;
    /**
     * Shows the "not multiple" toast; attached to the text box and add button while input is
     * locked.
     */
    private View.OnClickListener multipleWarningListener;
    /**
     * Launches the contact picker. It is created only when showAddButton is true and stays null
     * otherwise.
     */
    private View.OnClickListener contactPickListener;
    /**
     * Set when the keyboard appears and cleared by onKeyboardHidden; while set, chip popups are
     * placed 190dp lower.
     */
    private boolean pendingDialog = false;

    private boolean allowMultiple;
    /**
     * When false, the add button is made invisible and no picker listener is created.
     */
    private boolean showAddButton;

    public boolean getAllowMultiple() {
        return allowMultiple;
    }

    /**
     * The add button is shown by default.
     */
    public PhoneContactWrapper(PhoneNumbersField field, String title, Notice notice, boolean allowMultiple) {
        super(field, title, notice);
        this.allowMultiple = allowMultiple;
        showAddButton = true;
    }

    public PhoneContactWrapper(PhoneNumbersField field, String title, Notice notice, boolean allowMultiple, boolean showAddButton) {
        super(field, title, notice);
        this.allowMultiple = allowMultiple;
        this.showAddButton = showAddButton;
    }

    @Override
    public void createView(final FragmentActivity activity, ViewGroup parent, final FieldWrapper.ViewCallback viewCallback) {
        // Built before refreshRecipients runs, because setInputEnabled attaches it whenever input
        // is locked.
        multipleWarningListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(PhoneContactWrapper.this.activity, PhoneContactWrapper.this.activity.getResources().getString(R.string.global_not_multiple), Toast.LENGTH_LONG).show();
            }
        };
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.field_phone_contact, parent, false);
        recipientsLayout = (LinearLayout) view.findViewById(R.id.field_phone_contact_recipients);
        addButton = (ImageView) view.findViewById(R.id.field_phone_contact_add);
        if (!showAddButton)
            addButton.setVisibility(View.INVISIBLE);
        numberInput = (MaterialEditText) view.findViewById(R.id.field_phone_contact_number);
        numberInput.setFloatingLabelText(getLabel());
        numberInput.setFloatingLabelAlwaysShown(true);
        numberInput.setFloatingLabelTextSize(40);
        numberInput.setFloatingLabel(2);
        numberInput.setAutoValidate(true);
        // Empty text passes, so the error appears only for non-empty text that the field rejects.
        numberInput.addValidator(new com.rengwuxian.materialedittext.validation.METValidator(Android.getInstance().getApplication().getResources().getString(R.string.field_text_input_phone_validation_error_start_with_plus)) {
            @Override
            public boolean isValid(CharSequence text, boolean isTextEmpty) {
                return isTextEmpty || getField().isValidPhoneNumber(text.toString());
            }
        });
        numberInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke notifies the field, so its state is refreshed while typing.
                getField().notifyUpdated();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done and search both hide the soft keyboard and consume the action; any other
                // action is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) PhoneContactWrapper.this.activity.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, a valid number is stored with itself as both name and number,
                // the chips are redrawn and the box is cleared. Invalid text stays in the box.
                if (!hasFocus) {
                    String phoneNumber = numberInput.getText().toString();
                    if (getField().isValidPhoneNumber(phoneNumber)) {
                        final Pair2<String, String> element = new Pair2<String, String>(phoneNumber, phoneNumber);
                        getField().getValue().phoneNumbers.add(element);
                        getField().notifyUpdated();
                        refreshRecipients(activity);
                        numberInput.setText("");
                    }
                }
            }
        });
        refreshRecipients(activity);

        if (showAddButton) {
            contactPickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each pick takes a fresh request code, which onActivityResult releases.
                    int request_Code = PhoneContactWrapper.this.allocateId();
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Restricting the picker to phone content makes the returned URI point at a
                    // phone row, which onActivityResult reads for the number and display name.
                    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    activity.startActivityForResult(contactPickerIntent, request_Code);
                }
            };
            addButton.setOnClickListener(contactPickListener);
        }

        viewCallback.onViewCreated(view);
    }

    private void refreshRecipients(final FragmentActivity activity) {
        final List<Pair2<String, String>> phoneNumbers = new ArrayList<>(getField().getValue().phoneNumbers);
        boolean allowMultiple = getAllowMultiple();
        // Before createView or after onDestroyView there is no layout to redraw, so the method
        // returns.
        if (recipientsLayout == null) {
            return;
        }
        // Only a single number may be entered unless multiple numbers are allowed
        if (allowMultiple || (!allowMultiple && phoneNumbers.isEmpty()))
            setInputEnabled(false);
        else
            setInputEnabled(true);
        // All chips are rebuilt from the list on each call, one TextView per entry showing its
        // name.
        recipientsLayout.removeAllViews();
        for (final Pair2<String, String> entry : phoneNumbers) {
            final String name = entry.getFirst();
            final String number = entry.getSecond();
            final TextView entryView = new TextView(activity);
            entryView.setText(name);
            entryView.setBackgroundResource(R.drawable.field_phone_number_number);
            entryView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            entryView.setPadding(10, 10, 10, 10);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 10, 0, 10);
            entryView.setLayoutParams(params);
            recipientsLayout.addView(entryView);
            // Every touch is consumed, and only ACTION_DOWN opens a popup, anchored at the raw
            // touch point.
            entryView.setOnTouchListener(new View.OnTouchListener() {
                private ContactPopupDialog popup = null;
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        popup = ContactPopupDialog.create(event.getRawX(), event.getRawY() + (pendingDialog ? HelpFunctions.dpToPx(190.0F) : 0.0F), name, number, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The chip is removed first, then the entry is removed from the
                                // field value and the field is notified, keeping view and value in
                                // step. The list is then rebuilt on the UI thread and the popup
                                // dismissed.
                                recipientsLayout.removeView(entryView);
                                getField().getValue().phoneNumbers.remove(entry);
                                getField().notifyUpdated();
                                activity.runOnUiThread(new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        refreshRecipients(activity);
                                    }
                                });
                                popup.dismiss();
                            }
                        });
                        popup.show(activity.getSupportFragmentManager(), "myDialogFragment");
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The argument is true to lock input: the box becomes unfocusable, and both the box and the
     * add button show the warning toast on click. False restores focus in touch mode, clears the
     * box's click handler and gives the add button the picker listener, which is null when
     * showAddButton is false.
     */
    private void setInputEnabled(boolean disableInput) {
        if (disableInput) {
            numberInput.setFocusable(false);
            numberInput.setOnClickListener(multipleWarningListener);
            addButton.setFocusable(false);
            addButton.setOnClickListener(multipleWarningListener);
        }
        else {
            numberInput.setFocusable(true);
            numberInput.setFocusableInTouchMode(true);
            numberInput.setOnClickListener(null);
            addButton.setFocusable(true);
            addButton.setOnClickListener(contactPickListener);
        }
    }

    @Override
    public void onPause() {
        // A valid number still in the box is added on pause and the box is cleared.
        String phoneNumber = numberInput.getText().toString();
        if (getField().isValidPhoneNumber(phoneNumber)) {
            final Pair2<String, String> element = new Pair2<String, String>(phoneNumber, phoneNumber);
            getField().getValue().phoneNumbers.add(element);
            getField().notifyUpdated();
            numberInput.setText("");
            refreshRecipients(activity);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops references to the views, the activity and the listeners so the wrapper no longer
        // holds them once the view is gone. Later calls that reach refreshRecipients return early
        // because recipientsLayout is null.
        addButton = null;
        activity = null;
        multipleWarningListener = null;
        recipientsLayout = null;
        if (numberInput != null) {
            numberInput.setOnEditorActionListener(null);
            numberInput.setOnFocusChangeListener(null);
        }
        numberInput = null;
        contactPickListener = null;
    }

    @Override
    public void onActivityResult(final FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // The request code is released before the result is checked, so it is freed for cancelled
        // picks too.
        releaseId(requestCode);
        if (resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            // The returned URI is queried for all columns; a null cursor ends handling.
            Cursor c = activity.getContentResolver().query(contactData, null, null, null, null);
            if (c == null) {
                return;
            }
            c.moveToFirst();
            if (!c.isAfterLast()) {
                int phoneColumnIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameColumnIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                // Both the number and display name columns must exist, since -1 means absent. Only
                // the first row is used, and the pair is stored as name then number.
                if (phoneColumnIndex != -1 && nameColumnIndex != -1) {
                    String phoneNumber = c.getString(phoneColumnIndex);
                    String name = c.getString(nameColumnIndex);
                    final Pair2<String, String> element = new Pair2<String, String>(name, phoneNumber);
                    getField().getValue().phoneNumbers.add(element);
                    getField().notifyUpdated();
                    // The redraw is posted to the UI thread.
                    activity.runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            refreshRecipients(activity);
                        }
                    });
                }
            }
            c.close();
        }
    }

    @Override
    public void showValidationError(boolean allowDirty) {
        // The error text is set only when a view exists and the field as a whole is invalid.
        if (numberInput != null && !getField().isValid()) {
            numberInput.setError(Android.getInstance().getApplication().getResources().getText(R.string.field_phone_number_multi_validation_error));
        }
    }

    @Override
    public void onKeyboardShown() {
        // Marks that onKeyboardHidden should act once; it clears the flag again.
        this.pendingDialog = true;
    }

    @Override
    public void onKeyboardHidden(final FragmentActivity activity) {
        // Acts only once per keyboard show.
        if (!this.pendingDialog) {
            return;
        }
        this.pendingDialog = false;
        String phoneNumber = numberInput.getText().toString();
        // The box is cleared whether or not the number is added.
        numberInput.setText("");
        // In single-number mode a number is added only while the list is empty, and in either mode
        // only if it is valid.
        if (getAllowMultiple() || getField().getValue().phoneNumbers.isEmpty()) {
            if (getField().isValidPhoneNumber(phoneNumber)) {
                final Pair2<String, String> element = new Pair2<String, String>(phoneNumber, phoneNumber);
                getField().getValue().phoneNumbers.add(element);
                getField().notifyUpdated();
                activity.runOnUiThread(new Android.ServiceTask() {
                    @Override
                    public void run() {
                        refreshRecipients(activity);
                    }
                });
            }
        }
    }

    /**
     * Static fields carry the popup's position, texts and remove listener from create() to
     * onCreateDialog. All instances share them, so each create call overwrites the values for any
     * popup not yet built.
     */
    public static class ContactPopupDialog extends DialogFragment {
        private static float anchorX;
        private static float anchorY;
        private static String name;
        private static String number;
        private static View.OnClickListener removeListener;
        public static ContactPopupDialog create(float anchorX, float anchorY, String name, String number, View.OnClickListener removeListener) {
            String title =  Android.getInstance().getApplication().getString(R.string.field_email_address_multi_my_fragment);
            ContactPopupDialog f = new ContactPopupDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            f.setArguments(args);
            ContactPopupDialog.anchorX = anchorX;
            ContactPopupDialog.anchorY = anchorY;
            ContactPopupDialog.name = name;
            ContactPopupDialog.number = number;
            ContactPopupDialog.removeListener = removeListener;
            return f;
        }

        /**
         * Converts dp to pixels using densityDpi / 160; at 320 dpi, 100dp gives 200px.
         */
        public static float dpToPx(float dp) {
            DisplayMetrics metrics = Android.getInstance().getApplication().getResources().getDisplayMetrics();
            return dp * (metrics.densityDpi / 160f);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), 0);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_phone_field_contact);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Top-left gravity makes x and y absolute offsets. The popup sits at the touch x,
            // 100dp above the anchor y.
            dialog.getWindow().setGravity(Gravity.TOP|Gravity.LEFT);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.x = (int) anchorX;
            layoutParams.y = (int) anchorY - (int) dpToPx(100);
            dialog.getWindow().setAttributes(layoutParams);
            TextView nameText = (TextView) dialog.findViewById(R.id.popup_phone_field_contact_name);
            TextView numberText = (TextView) dialog.findViewById(R.id.popup_phone_field_contact_number);
            nameText.setText(name);
            numberText.setText(number);
            // Typed numbers are stored with the number as their name, so the name line is hidden
            // for them.
            if (name.equals(number)) {
                nameText.setVisibility(View.GONE);
            }
            ImageView removeImageView = (ImageView) dialog.findViewById(R.id.popup_phone_field_contact_remove);
            removeImageView.setOnClickListener(removeListener);
            dialog.show();
            return dialog;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The listener is kept across configuration changes so a recreated popup can still
            // remove its entry. Otherwise it is dropped, so the static field stops referencing the
            // wrapper and activity.
            if (getActivity() == null || !getActivity().isChangingConfigurations())
                removeListener = null;
        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Dim behind is switched on with a zero dim amount, so the window behind stays
            // undimmed.
            params.dimAmount = 0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }
}
