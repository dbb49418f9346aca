/*
 * Edits a value field through a single MaterialEditText, converting between text and T with the
 * supplied converter. createView prefills the editor from the field's encoded value. After that,
 * every text change decodes the whole text back into the field, flags invalid input and notifies
 * listeners. setText writes through the same path from code, visibility is remembered and pushed
 * to the host once a view exists, and onDestroyView drops the view and resets visibility to
 * VISIBLE.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

public abstract class TextInputFieldWrapper<F extends ValueField<F, T>, T extends Equatable<T>> extends FieldWrapperBase<F, ValueField.ValueFieldValue<T>> implements ModifyVisibility {

    private final String label;
    private final int inputType;
    private final String errorMessage;
    /**
     * Null means no character limit is set on the editor.
     */
    private final Integer maxCharacters;
    /**
     * encode fills the editor from the field; decode runs on every change, turning the full text
     * into T.
     */
    private final Converter<String, T> converter;

    private Visibility visibility;
    private FieldWrapper.ViewCallback host;
    private MaterialEditText editText;
    private View view;

    public TextInputFieldWrapper(F field, String label, Notice notice, int inputType, String errorMessage, Integer maxCharacters, Converter<String, T> converter) {
        super(field, label, notice);
        this.label = label;
        this.inputType = inputType;
        this.errorMessage = errorMessage;
        this.maxCharacters = maxCharacters;
        this.converter = converter;
        visibility = Visibility.VISIBLE;
    }

    public void setText(CharSequence charSequence) {
        // The field is updated even without a view, but listeners are notified only when a view
        // exists. With a view, editText.setText also fires the text watcher, which decodes and
        // notifies once before the call below notifies again.
        getField().getValue().value = converter.decode(charSequence.toString());
        if (view != null) {
            editText.setText(charSequence);
            getField().notifyUpdated();
        }
    }

    @Override
    public void onDestroyView() {
        editText = null;
        view = null;
        host = null;
        visibility = Visibility.VISIBLE;
    }

    @Override
    public void showValidationError(boolean state) {
        if (!getField().isValid()) {
            final MaterialEditText editText = this.editText;
            final String errorMessage = this.errorMessage;

            if (editText != null) {
                if (state) {
                    editText.setError(null);
                } else {
                    editText.setError(errorMessage);
                }
            }
        }
    }

    @Override
    public void createView(final android.support.v4.app.FragmentActivity context, ViewGroup parent, FieldWrapper.ViewCallback host) {
        view = LayoutInflater.from(context).inflate(R.layout.field_generic_input, parent, false);
        this.host = host;
        editText = (MaterialEditText) view.findViewById(R.id.field_generic_input_text);
        editText.setFloatingLabelText(label);
        editText.setFloatingLabelAlwaysShown(true);
        editText.setFloatingLabelTextSize(40);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(inputType);
        if (maxCharacters != null) {
            editText.setMaxCharacters(maxCharacters);
        }
        // The initial text is set before the watcher is attached, so prefilling neither re-decodes
        // the value nor sends an update.
        if (getField().getValue().value != null) {
            editText.setText(converter.encode(getField().getValue().value));
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each change decodes the entire current text, not just the inserted range, so the
                // field always mirrors what is on screen.
                getField().getValue().value = converter.decode(charSequence.toString());
                // Invalid input sets errorMessage on the editor; the update below is sent whether
                // or not the value is valid.
                if (!getField().isValid()) {
                    context.runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            editText.setError(errorMessage);
                        }
                    });
                }
                getField().notifyUpdated();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Applied before the info row and onViewCreated, so the host's applyVisibility runs before
        // the host receives the view.
        setVisibility(visibility);

        LinearLayout infoWrapper = (LinearLayout) view.findViewById(R.id.field_info);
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

        host.onViewCreated(view);
    }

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

}
