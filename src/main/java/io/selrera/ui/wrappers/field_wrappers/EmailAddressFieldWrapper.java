/*
 * Presents an email-recipient field: a text box with a floating label, an add button that opens
 * the system contact picker, and a row of chips for the addresses already stored in the field
 * value's emails list. Addresses enter that list in four ways: a picked contact in
 * onActivityResult, or a valid typed address when focus leaves the box, when the keyboard hides
 * after onKeyboardShown, or in onPause. Each of these calls notifyUpdated and redraws the chips
 * through refreshRecipients. createView must run before any of these, since they use the views and
 * activity it stores, and onDestroyView drops those references again. When multiple is false, one
 * stored address locks the input so taps only show a toast, and removing that chip unlocks it.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.util.Patterns;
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
import io.selrera.settings.java.fields.EmailAddressesField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailAddressFieldWrapper extends FieldWrapperBase<EmailAddressesField, EmailAddressesField.EmailAddressesFieldValue> implements ModifyVisibility {
    private static final Logger logger = LoggerFactory.getLogger(FileFieldWrapper.class);
    /**
     * When false the field holds one address: a stored entry locks the input through
     * setInputLocked, and removing it unlocks it.
     */
    private boolean multiple;
    private ImageView addButton;
    /**
     * Set in createView and cleared in onDestroyView; the toast and editor-action listeners read
     * it through the outer instance at click time.
     */
    private FragmentActivity activity;
    /**
     * Installed on both the text box and the add button while input is locked; it only shows the
     * not-multiple toast.
     */
    private View.OnClickListener multipleClickListener;
    private LinearLayout recipientsLayout;
    private MaterialEditText emailField;
    /**
     * Opens the contact picker; kept in a field so setInputLocked(false) can put it back on the
     * add button.
     */
    private View.OnClickListener addClickListener;
    private View view;
    /**
     * Used by setVisibility to pass visibility changes on, so it is only touched while a view
     * exists.
     */
    private FieldWrapper.ViewCallback callback;
    /**
     * True between onKeyboardShown and the next onKeyboardHidden; while set, chip popups are also
     * shifted down by 190 dp.
     */
    private boolean selectionPending;
    /**
     * Last requested visibility, stored even without a view so createView can apply it.
     */
    private Visibility visibility;


    public EmailAddressFieldWrapper(EmailAddressesField emailAddressesField, String label, Notice notice, boolean multiple) {
        super(emailAddressesField, label, notice);

        this.multiple = multiple;
        selectionPending = false;
        // No view exists yet, so setVisibility calls made before createView are only stored.
        visibility = Visibility.VISIBLE;
    }

    /**
     * Keeps a valid address that is still in the text box when the screen pauses. The text is
     * cleared here.
     */
    @Override
    public void onPause() {
        // Uses emailField directly, so this relies on createView having run and onDestroyView not
        // yet.
        String emailAddress = emailField.getText().toString();
        if (isValidEmail(emailAddress)) {
            Pair2<String, String> recipient = new Pair2<>(emailAddress, emailAddress);
            getField().getValue().emails.add(recipient);
            getField().notifyUpdated();
            refreshRecipients(activity);
            // Clearing the box keeps the focus-loss and keyboard routes from adding the same
            // address a second time.
            emailField.setText("");
            if (!isMultiple()) {
                setInputLocked(true);
            }
        }
    }

    /**
     * Drops every view, listener and activity reference; multiple, selectionPending and the field
     * value are kept, and visibility falls back to VISIBLE.
     */
    @Override
    public void onDestroyView() {
        addButton = null;
        activity = null;
        multipleClickListener = null;
        recipientsLayout = null;
        emailField = null;
        addClickListener = null;
        view = null;
        callback = null;
        visibility = Visibility.VISIBLE;
    }

    public boolean isMultiple() {
        return multiple;
    }

    /**
     * The request id is released for every result. Only RESULT_OK reads the picked contact, and that
     * relies on the intent carrying the contact URI.
     */
    @Override
    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent intent) {
        // Runs before the result check, so the id is freed even when the user cancels the picker.
        releaseId(requestCode);
        if (resultCode == Activity.RESULT_OK) {
            Uri contactData = intent.getData();
            // The last path segment of a contact URI is the contact id, which the query below
            // matches against the Email table's CONTACT_ID column.
            String contactId = contactData.getLastPathSegment();

            ContentResolver cr = activity.getContentResolver();
            String where = ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?";
            String[] params = new String[] { contactId };
            // A null projection returns all columns, so both the address and display_name columns
            // can be looked up by name below.
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, where, params, null);
            if (cursor == null) {
                return;
            }
            // Only the first email row of the contact is used; a contact with no email rows leaves
            // the value unchanged, though the chips are still redrawn.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                int dataIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                int nameIndex = cursor.getColumnIndex("display_name");
                // getColumnIndex returns -1 for an absent column, and the row is then skipped.
                if (dataIndex != -1 && nameIndex != -1) {
                    String email = cursor.getString(dataIndex);
                    String name = cursor.getString(nameIndex);
                    if (!isMultiple()) {
                        setInputLocked(true);
                    }
                    // Stored as (display name, address); typed addresses repeat the address in
                    // both slots instead, which the popup uses to hide its name line.
                    Pair2<String, String> recipient = new Pair2<>(name, email);
                    getField().getValue().emails.add(recipient);
                    getField().notifyUpdated();
                    if (!isMultiple()) {
                        setInputLocked(true);
                    }
                }
            }
            cursor.close();
            refreshRecipients(activity);
        }
    }

    /**
     * Sets the error text only when the field reports itself invalid; force is not consulted, and
     * this method does not clear an earlier error.
     */
    @Override
    public void showValidationError(boolean force) {
        if (!getField().isValid()) {
            emailField.setError(Android.getInstance().getApplication().getResources().getText(R.string.field_email_address_multi_validation_error));
        }
    }

    /**
     * Arms onKeyboardHidden so that it commits the typed address at most once per onKeyboardShown.
     */
    @Override
    public void onKeyboardShown() {
        selectionPending = true;
    }

    @Override
    public void onKeyboardHidden(FragmentActivity activity) {
        // Returns at once unless onKeyboardShown armed it, so repeated hide events add nothing.
        if (!selectionPending) return;
        selectionPending = false;

        // In multiple mode a typed address is always taken; in single mode only while the list is
        // still empty.
        if ((isMultiple()) || (getField().getValue().emails.isEmpty())) {
            String emailAddress = emailField.getText().toString();
            if (isValidEmail(emailAddress)) {
                Pair2<String, String> recipient = new Pair2<>(emailAddress, emailAddress);
                getField().getValue().emails.add(recipient);
                getField().notifyUpdated();
                refreshRecipients(activity);
                emailField.setText("");
                if (!isMultiple()) {
                    setInputLocked(true);
                }
            }
        }
    }

    /**
     * The platform EMAIL_ADDRESS pattern must match the whole string, so an empty box fails and
     * blank input is never stored.
     */
    private boolean isValidEmail(String emailAddress) {
        return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    private void refreshRecipients(final FragmentActivity activity) {
        // Copies the list so the UI task draws a snapshot taken now, not the list as it is when
        // the task runs.
        final List<Pair2<String, String>> pairs = new ArrayList<Pair2<String, String>>(getField().getValue().emails);
        activity.runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                // Every chip is removed and recreated, so no chip view survives a refresh;
                // recipientsLayout must still exist when the task runs.
                recipientsLayout.removeAllViews();
                for (Pair2<String, String> recipient : pairs) {
                    final String name = recipient.getFirst();
                    // The second element is the address; it goes to the popup's lower line.
                    final String number = recipient.getSecond();

                    TextView valueTV = new TextView(activity);
                    valueTV.setText(name);
                    valueTV.setBackgroundResource(R.drawable.field_phone_number_number);
                    valueTV.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    valueTV.setPadding(10,10,10,10);
                    // These params replace the ones set just above and give each chip a 10 px top
                    // and bottom margin inside recipientsLayout.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 10, 0, 10);
                    valueTV.setLayoutParams(layoutParams);

                    recipientsLayout.addView(valueTV);
                    final Pair2<String, String> pair = recipient;
                    final TextView textView = valueTV;
                    // Returns true for every event, so the chip consumes all touches; only
                    // ACTION_DOWN opens a popup.
                    valueTV.setOnTouchListener(new View.OnTouchListener() {
                        private ContactPopupFragment popup = null;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    // Anchors the popup at the raw touch point; while the keyboard
                                    // is up y moves down by dpToPx(190), e.g. 380 px at 320 dpi.
                                    popup = ContactPopupFragment.newInstance(event.getRawX(), event.getRawY() + (selectionPending ? dpToPx(190) : 0), name, number, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Removes the chip at once, drops the first list entry
                                            // equal to the pair, then redraws from the updated
                                            // list; single mode is unlocked so a new address can
                                            // be entered.
                                            recipientsLayout.removeView(textView);
                                            getField().getValue().emails.remove(pair);
                                            getField().notifyUpdated();
                                            refreshRecipients(activity);
                                            if (!isMultiple()) {
                                                setInputLocked(false);
                                            }
                                            popup.dismiss();
                                        }
                                    });
                                    popup.show(activity.getSupportFragmentManager(), "myDialogFragment");
                                    break;
                                }
                            }
                            return true;
                        }
                    });
                }
            }
        });
    }

    /**
     * Scales by densityDpi / 160, the platform's baseline density; e.g. 100 dp at 480 dpi gives
     * 100 × 3 = 300 px.
     */
    private float dpToPx(float dp) {
        Resources resources = Android.getInstance().getApplication().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Locked: neither the box nor the add button takes focus, and clicks on either only show the
     * toast. Unlocked: both become focusable, also in touch mode, the box loses its click handler
     * and the add button gets the picker listener back. Needs the views from createView.
     */
    private void setInputLocked(boolean locked) {
        if (locked) {
            emailField.setFocusable(false);
            emailField.setOnClickListener(multipleClickListener);
            addButton.setFocusable(false);
            addButton.setOnClickListener(multipleClickListener);
        } else {
            emailField.setFocusable(true);
            emailField.setFocusableInTouchMode(true);
            emailField.setOnClickListener(null);
            addButton.setFocusable(true);
            addButton.setFocusableInTouchMode(true);
            addButton.setOnClickListener(addClickListener);
        }
    }

    /**
     * Stores the activity and callback, inflates the layout, wires the listeners, draws the
     * existing chips, then applies the stored visibility and hands the view to the callback, in
     * that order.
     */
    @Override
    public void createView(final FragmentActivity activity, ViewGroup parent, FieldWrapper.ViewCallback callback) {
        this.callback = callback;
        // Created before the views so setInputLocked can install it; it reads the activity field
        // when clicked.
        multipleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(EmailAddressFieldWrapper.this.activity, EmailAddressFieldWrapper.this.activity.getResources().getString(R.string.global_not_multiple), Toast.LENGTH_LONG);
                toast.show();
            }
        };

        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.field_email_address, parent, false);
        recipientsLayout = (LinearLayout) view.findViewById(R.id.field_email_address_recipients);
        addButton = (ImageView) view.findViewById(R.id.field_email_address_add);
        emailField = (MaterialEditText) view.findViewById(R.id.field_email_address_number);

        emailField.setFloatingLabelText(getLabel());
        emailField.setFloatingLabelAlwaysShown(true);
        emailField.setFloatingLabelTextSize(40);
        emailField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        emailField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        emailField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, even though the emails list stays unchanged until an
                // address is committed.
                getField().notifyUpdated();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE and SEARCH only hide the soft keyboard and are consumed; other actions fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) EmailAddressFieldWrapper.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On losing focus, invalid text, including an empty box, gets the error message,
                // and valid text is committed the same way as in onPause.
                if (!hasFocus) {
                    if (!isValidEmail(emailField.getText().toString())) {
                        emailField.setError(Android.getInstance().getApplication().getResources().getString(R.string.field_email_address_multi_validation_error));
                    }
                    String emailAddress = emailField.getText().toString();
                    if (isValidEmail(emailAddress)) {
                        Pair2<String, String> recipient = new Pair2<>(emailAddress, emailAddress);
                        getField().getValue().emails.add(recipient);
                        getField().notifyUpdated();
                        refreshRecipients(activity);
                        emailField.setText("");
                        if (!isMultiple()) {
                            setInputLocked(true);
                        }
                    }
                }
            }
        });

        // Draws chips for addresses already in the value, e.g. when the view is rebuilt after
        // onDestroyView.
        refreshRecipients(activity);

        addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.info("addListener.onClick");
                // A fresh request id for each pick; onActivityResult releases it whatever the
                // result.
                final int REQUEST_CODE_PICK_CONTACT = allocateId();
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                activity.startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
            }
        };
        addButton.setOnClickListener(addClickListener);


        // A single-address field that already holds an address starts locked.
        if ((!isMultiple()) && (!getField().getValue().emails.isEmpty())) {
            setInputLocked(true);
        }

        // Applies the visibility stored by earlier setVisibility calls, which had no view to
        // change yet.
        setVisibility(visibility);

        callback.onViewCreated(view);
    }

    /**
     * Always stores the value but touches the view and callback only while a view exists, so a
     * call made without a view is applied by the next createView.
     */
    @Override
    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
        if (view != null) {
            switch (visibility) {
                case INVISIBLE: {
                    view.setVisibility(View.INVISIBLE);
                    break;
                }
                case VISIBLE: {
                    view.setVisibility(View.VISIBLE);
                    break;
                }
                case GONE: {
                    view.setVisibility(View.GONE);
                    break;
                }
            }
            callback.applyVisibility(view, visibility);
        }
    }

    /**
     * Small dialog beside a touched chip showing the name and address with a remove button. Its
     * data lives in static fields written by newInstance, so it shows whatever the latest
     * newInstance call stored.
     */
    public static class ContactPopupFragment extends DialogFragment {

        private static String name;
        private static String number;
        private static View.OnClickListener removeListener;

        private static float anchorX;
        private static float anchorY;

        /**
         * Writes the anchor point, texts and remove listener into the static fields that
         * onCreateDialog reads.
         */
        public static ContactPopupFragment newInstance(float x, float y, String name, String number, View.OnClickListener removeListener) {
            String title = Android.getInstance().getApplication().getResources().getString(R.string.field_email_address_multi_my_fragment);
            ContactPopupFragment frag = new ContactPopupFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            frag.setArguments(args);

            anchorX = x;
            anchorY = y;
            ContactPopupFragment.name = name;
            ContactPopupFragment.number = number;
            ContactPopupFragment.removeListener = removeListener;

            return frag;
        }

        public static float toPx(float dp) {
            Resources resources = Android.getInstance().getApplication().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            return dp * (metrics.densityDpi / 160f);
        }

        /**
         * Builds a dialog with no title and a transparent background, placed at the stored point
         * and raised by 100 dp above it; e.g. touch y 900 px at 320 dpi gives params.y = 900 − 200
         * = 700.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), 0);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_phone_field_contact);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // TOP | LEFT gravity makes params.x and params.y offsets from the top-left corner of
            // the screen.
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x = (int) anchorX;
            params.y = (int) anchorY - (int) toPx(100);
            dialog.getWindow().setAttributes(params);

            TextView nameTV = (TextView)dialog.findViewById(R.id.popup_phone_field_contact_name);
            TextView numberTV = (TextView)dialog.findViewById(R.id.popup_phone_field_contact_number);
            nameTV.setText(name);
            numberTV.setText(number);
            // A typed address is stored with the address as its name, so the name line is hidden
            // rather than showing the address twice.
            if (name.equals(number)) {
                nameTV.setVisibility(View.GONE);
            }

            ImageView imageView = (ImageView)dialog.findViewById(R.id.popup_phone_field_contact_remove);
            imageView.setOnClickListener(removeListener);

            dialog.show();

            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();

            // Runs once the dialog exists; the dim-behind flag stays set but its amount is 0, so
            // nothing behind the popup is darkened.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.0f;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(layoutParams);
        }
    }
}
