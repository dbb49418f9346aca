/*
 * Binds a field value to a seek bar with a range of 0 to 100. Subclasses convert values to and
 * from a progress position, and each progress change is written back into the field and followed
 * by notifyUpdated. createView inflates the layout, wires up the slider and info button, sets the
 * starting position from the stored value and hands the view to the callback. applyVisibility
 * stores the requested visibility, and once a view exists it also forwards it to that callback.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

public abstract class SliderFieldWrapper<F extends ValueField<F, T>, T extends Equatable<T>> extends FieldWrapperBase<F, ValueField.ValueFieldValue<T>> implements ModifyVisibility {

    private final String label;

    private View view;

    private SeekBar slider;
    private Visibility visibility;
    private FieldWrapper.ViewCallback wrapperCallback;

    public SliderFieldWrapper(F field, String label, Notice utils) {
        super(field, label, utils);
        this.label = label;
        visibility = Visibility.VISIBLE;
    }

    protected abstract Integer toProgress(T value);

    protected abstract T fromProgress(int progress);

    /**
     * Drops the view references; the stored wrapperCallback and visibility are kept.
     */
    @Override
    public void onDestroyView() {
        slider = null;
        view = null;
    }

    @Override
    public void createView(android.support.v4.app.FragmentActivity context, ViewGroup parent, final FieldWrapper.ViewCallback wrapperCallback) {
        view = LayoutInflater.from(context).inflate(R.layout.field_generic_slider, parent, false);
        this.wrapperCallback = wrapperCallback;
        TextView labelView = (TextView) view.findViewById(R.id.field_generic_label);
        labelView.setText(label);

        slider = (SeekBar) view.findViewById(R.id.field_generic_slider_seekbar);
        // fromProgress therefore receives values from 0 to 100, and SeekBar clamps any toProgress
        // result outside that range.
        slider.setMax(100);

        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for changes made in code as well as user drags, because fromUser is
                // ignored. The setProgress below therefore also writes back and notifies, unless
                // the progress is unchanged.
                getField().getValue().value = fromProgress(progress);
                getField().notifyUpdated();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Placed after wrapperCallback is stored, because applyVisibility forwards to it once view
        // is set.
        applyVisibility(visibility);

        LinearLayout infoButton = (LinearLayout) view.findViewById(R.id.field_info);
        if(getUtils() == null) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            infoButton.setVisibility(View.INVISIBLE);
        } else {
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUtils().show(context);
                }
            });
        }

        // A null value leaves the slider at its starting position and writes nothing back.
        if(getField().getValue().value != null) {
            slider.setProgress(toProgress(getField().getValue().value));
        }

        wrapperCallback.onViewCreated(view);
    }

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
            // Runs only when a view exists, using the callback stored by createView.
            wrapperCallback.applyVisibility(view, visibility);
        }
    }
}
