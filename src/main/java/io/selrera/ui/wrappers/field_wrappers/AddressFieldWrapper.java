/*
 * Binds a LocationField to a tappable text input that opens the Places autocomplete overlay and
 * copies the chosen place's name and coordinates into the field's value. createView has to run
 * before the view methods change anything on screen. It inflates the container, stores the host
 * callback, fills in any saved name and applies the stored visibility. A tap starts the
 * autocomplete activity with a request code from allocateId(), and onActivityResult releases that
 * code, writes or clears the value and notifies the field. Visibility is kept in a field, so it
 * can be set before the view exists and is applied once the view is created.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.core.android.services.Android;
import io.selrera.settings.android.fields.LocationField;
import io.selrera.ui.R;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressFieldWrapper extends FieldWrapperBase<LocationField, LocationField.LocationData> implements ModifyVisibility {
    private static final Logger logger = LoggerFactory.getLogger(AddressFieldWrapper.class);

    /**
     * Callback given to createView; setVisibility reports each change through it, and only after
     * container is non-null, which createView sets in the same call.
     */
    private FieldWrapper.ViewCallback host;
    private MaterialEditText textInput;
    private LinearLayout container;
    /**
     * Floating label shown above the input; the constructor replaces the empty default.
     */
    private String label = "";
    /**
     * Requested visibility, kept even before the view exists; showValidationError changes the
     * error text only while this is VISIBLE.
     */
    private ModifyVisibility.Visibility visibility;

    @Override
    public void showValidationError(boolean valid) {
        // Touches the error text only while the field is visible, and sets it only while the
        // field is invalid. It does nothing before createView(), when textInput is still null.
        if ((valid || !getField().isValid()) && visibility == Visibility.VISIBLE) {
            if (textInput != null) {
                if (valid) {
                    textInput.setError(null);
                } else {
                    textInput.setError(Android.getInstance().getApplication().getString(R.string.field_text_input_validation_error));
                }
            }
        }
    }

    public AddressFieldWrapper(LocationField field, String label, Notice utils) {
        super(field, label, utils);
        this.label = label;
        // Starts visible, so createView shows the container unless setVisibility was called first.
        this.visibility = Visibility.VISIBLE;
    }

    @Override
    public void createView(final FragmentActivity activity, ViewGroup viewGroup, final FieldWrapper.ViewCallback callback) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        host = callback;
        // Inflated without attaching (false) because callback.onViewCreated at the end hands the
        // container to the host to place.
        container = (LinearLayout)layoutInflater.inflate(R.layout.field_adress_field, viewGroup, false);
        textInput = (MaterialEditText)container.findViewById(R.id.field_adress_input_text);
        textInput.setFloatingLabelText(label);
        textInput.setFloatingLabelAlwaysShown(true);
        textInput.setFloatingLabelTextSize((int)HelpFunctions.dpToPx(15.0F));
        textInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The Places intent builder can throw when Play services are missing or out of
                    // date; the catch logs the error and offers the resolution dialog instead of
                    // letting the click fail.
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(activity);
                    // Each launch takes a new id, which onActivityResult releases again whatever
                    // the result code.
                    int requestCode = allocateId();
                    activity.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    logger.error("createView", e);
                    checkPlayServices(activity);
                }
            }
        });
        // Restores a previously chosen place name; a null or empty name leaves the input blank.
        if (getField().getValue().name != null && !getField().getValue().name.isEmpty()) {
            textInput.setText(getField().getValue().name);
        }
        LinearLayout infoField = (LinearLayout)container.findViewById(R.id.field_info);
        // Without a Notice the info icon is hidden but keeps its space (INVISIBLE, not GONE).
        if (getUtils() == null) {
            infoField.setVisibility(View.INVISIBLE);
        } else {
            infoField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getUtils().show(activity);
                }
            });
        }
        // Applied here so a visibility chosen before the view existed takes effect, and the host
        // hears of it before onViewCreated.
        setVisibility(visibility);
        callback.onViewCreated(container);
    }

    /**
     * Returns true only when Play services report SUCCESS; otherwise it shows the platform's error
     * dialog if the user can resolve the problem, and returns false. The click handler ignores the
     * return value.
     */
    private boolean checkPlayServices(Activity activity) {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(activity, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // Released before the result is checked, so the code is freed on every outcome, including
        // cancel and error.
        releaseId(requestCode);
        if (resultCode == Activity.RESULT_OK) {
            // On success, latitude, longitude and name are written in place on the field's value
            // object, then mirrored into the input.
            Place place = PlaceAutocomplete.getPlace(activity, data);
            getField().getValue().latitude = place.getLatLng().latitude;
            getField().getValue().longitude = place.getLatLng().longitude;
            getField().getValue().name = place.getName().toString();
            textInput.setText(getField().getValue().name);
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            textInput.setText("");
            getField().getValue().latitude = null;
            getField().getValue().longitude = null;
            getField().getValue().name = null;
        } else if (resultCode == Activity.RESULT_CANCELED) {
            textInput.setText("");
            getField().getValue().latitude = null;
            getField().getValue().longitude = null;
            getField().getValue().name = null;
        }
        // Runs for every result code, even one matching none of the branches above, where the
        // value is left unchanged.
        getField().notifyUpdated();
    }

    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
        // Before createView the container is null, so only the stored value changes; createView
        // applies it later.
        if (container != null) {
            switch (visibility) {
                case VISIBLE:
                    container.setVisibility(View.VISIBLE);
                    break;
                case INVISIBLE:
                    container.setVisibility(View.INVISIBLE);
                    break;
                case GONE:
                    container.setVisibility(View.GONE);
                    break;
            }
            host.applyVisibility(container, visibility);
        }
    }
}
