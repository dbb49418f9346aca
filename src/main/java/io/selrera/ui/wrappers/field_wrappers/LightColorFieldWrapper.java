/*
 * Shows a colour-light setting as a preview swatch and edits it in a popup picker that works
 * either in hue/saturation/brightness mode or in a white mode driven by a 0–1 kelvin position plus
 * brightness. Each wrapper claims a slot in the static instances array when its view is created.
 * The swatch's click listener passes that slot index, with the current field values, to
 * LightColorPickerDialog through a Bundle. On Apply the dialog finds the wrapper by that index,
 * writes its working values into the field's value and has the wrapper repaint the swatch. The
 * static blend helpers are shared, so the dialog's inner circle and the swatch compute white
 * colours the same way.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.ColorTypeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.views.CircularSlider;
import io.selrera.ui.ui.views.InnerCircle;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

public class LightColorFieldWrapper extends FieldWrapperBase<ColorField, ColorField.ColorState> implements ModifyVisibility {
    /**
     * Linearly interpolates each RGB channel between CircularSlider's two end colours, using the
     * fraction as the weight of the second colour; channels are truncated to int. For example, at
     * 0.25 a channel of 200 in the first colour and 100 in the second gives 200*0.75 + 100*0.25 =
     * 175.
     */
    private static int kelvinColor(float kelvin){
        int color1 = CircularSlider.getColor1();
        int color2 = CircularSlider.getColor2();
        float ratio1 = 1 - kelvin;
        float ratio2 = kelvin;

        final float red = Color.red(color2) * ratio2 + Color.red(color1) * ratio1;
        final float green = Color.green(color2) * ratio2 + Color.green(color1) * ratio1;
        final float blue = Color.blue(color2) * ratio2 + Color.blue(color1) * ratio1;

        return Color.rgb((int) red,(int) green, (int) blue);
    }
    /**
     * Callback received by createView; setVisibility reports each applied visibility change to it,
     * but only once a view exists.
     */
    private FieldWrapper.ViewCallback visibilityListener;
    /**
     * Picker popup whose working state lives in the fields below; nothing reaches the field until
     * Apply is pressed, so Cancel or any other dismissal leaves the field unchanged.
     */
    public static class LightColorPickerDialog extends DialogFragment {
        /**
         * Hue in degrees (0–360), then saturation and brightness as 0–1 fractions, in the order
         * Color.HSVToColor expects; brightness is also used in white mode.
         */
        private float[] hsbValues = new float[3];
        private InnerCircle innerCircle;
        private CircularSlider hueSlider;
        private CircularSlider kelvinSlider;
        private SeekBar saturationSeekBar;
        private SeekBar brightnessSeekBar;
        private View saturationBackground;
        private View brightnessBackground;
        private TextView saturationLabel;
        private TextView brightnessLabel;
        /**
         * True selects white mode (kelvin plus brightness) over HSV mode; the colour-type selector
         * flips it, and updateVisibility uses it to pick which controls to show.
         */
        private boolean white;
        private LinearLayout contentLayout;
        /**
         * Used as a 0–1 interpolation weight by kelvinColor and blendWithWhite, taken directly
         * from the kelvin slider's position.
         */
        private float kelvin;

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Theme id 0 makes Dialog fall back to the context's default dialog theme.
            Dialog dialog = new Dialog(getActivity(), 0);
            // Missing arguments fall back to hue 0, full saturation and brightness, colour mode
            // (getBoolean gives false) and kelvin 0.
            hsbValues[0] = getArguments().getFloat("hue", 0f);
            hsbValues[1] = getArguments().getFloat("saturation", 1f);
            hsbValues[2] = getArguments().getFloat("brightness", 1f);
            white = getArguments().getBoolean("white");
            kelvin = getArguments().getFloat("kelvin", 0f);
            // Slot index into instances, assigned by createView; it is final so the Apply listener
            // can capture it.
            final int key = getArguments().getInt("wrapper_key", 0);

            // Window features must be requested before setContentView, so this call has to stay
            // ahead of it.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.popup_color_picker);
            // A transparent window background means only the layout's own background shows around
            // the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            contentLayout = dialog.findViewById(R.id.popup_color_picker_content);
            saturationSeekBar = dialog.findViewById(R.id.popup_color_picker_content_saturation);
            brightnessSeekBar = dialog.findViewById(R.id.popup_color_picker_content_brightness);
            saturationLabel = dialog.findViewById(R.id.popup_color_picker_content_saturation_label);
            brightnessLabel = dialog.findViewById(R.id.popup_color_picker_content_brightness_label);
            saturationBackground = dialog.findViewById(R.id.popup_color_picker_content_saturation_background);
            brightnessBackground = dialog.findViewById(R.id.popup_color_picker_content_brightness_background);
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            wmlp.copyFrom(window.getAttributes());
            saturationLabel.setTypeface(UiService.Fonts.fontRegular);
            brightnessLabel.setTypeface(UiService.Fonts.fontRegular);
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.horizontalMargin = HelpFunctions.dpToPx(20);
            window.setAttributes(wmlp);
            dialog.getWindow().setGravity(Gravity.CENTER);

            ((TextView) dialog.findViewById(R.id.popup_color_picker_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

            ((TextView) dialog.findViewById(R.id.popup_color_picker_apply)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The wrapper may have released its slot in onDestroyView, or the array may
                    // have been dropped, while the popup was open; in that case Apply only closes
                    // the popup. The values of the inactive mode are written back too, as they
                    // were loaded or last edited.
                    if (instances != null && key < instances.length && instances[key] != null) {
                        instances[key].getField().getValue().hue = hsbValues[0];
                        instances[key].getField().getValue().saturation = hsbValues[1];
                        instances[key].getField().getValue().brightness = hsbValues[2];
                        instances[key].getField().getValue().kelvin = kelvin;
                        instances[key].getField().getValue().white = white;
                        // Repaints the swatch from the values just written.
                        instances[key].updatePreviewColor();
                    }
                    dismiss();
                }
            });

            ColorTypeField colorTypeField = new ColorTypeField(true);
            // Seeds the colour-type selector with the current mode; changes then come back through
            // the binding set up below.
            colorTypeField.getValue().value = white ? new Equatable.ScalarValue<>(ColorTypeField.COLOR_TYPE.WHITE) : new Equatable.ScalarValue<>(ColorTypeField.COLOR_TYPE.COLOR);

            // The selector's view is appended to contentLayout, after the layout's existing
            // children.
            new ColorTypeFieldWrapper(colorTypeField, "", null).createView(getActivity(), contentLayout, new FieldWrapper.ViewCallback() {

                @Override
                public void onViewCreated(View view) {
                    contentLayout.addView(view);
                }
            });

            final float initialKelvin = kelvin;


            innerCircle = dialog.findViewById(R.id.inner_circle);
            hueSlider = dialog.findViewById(R.id.circular_color);
            kelvinSlider = dialog.findViewById(R.id.circular_white);

            kelvinSlider.setWhite(true);

            // Slider positions run 0–1, so hue degrees are divided by 360 here and multiplied back
            // in the listener; for example, hue 90 gives position 0.25.
            hueSlider.setPosition(hsbValues[0] / 360.0f);
            hueSlider.setOnSliderMovedListener(new CircularSlider.OnSliderMovedListener() {
                @Override
                public void onPositionChanged(double newPosition) {
                    // Math.abs keeps the hue non-negative even if the slider reports a negative
                    // position. Hue feeds both gradients' colours, so all three previews are
                    // refreshed.
                    hsbValues[0] = (float) Math.abs(newPosition * 360);
                    updateInnerCircle();
                    updateSaturationGradient();
                    updateBrightnessGradient();
                }
            });

            kelvinSlider.setPosition(initialKelvin);
            kelvinSlider.setOnSliderMovedListener(new CircularSlider.OnSliderMovedListener() {
                @Override
                public void onPositionChanged(double newPosition) {
                    // Kelvin changes the circle and, in white mode, the brightness gradient's end
                    // colour; the saturation gradient call does nothing while white is true.
                    kelvin = (float) newPosition;
                    updateInnerCircle();
                    updateSaturationGradient();
                    updateBrightnessGradient();
                }
            });

            // Fires when the user switches between colour and white in the selector; getKey names
            // this binding.
            colorTypeField.bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<ColorTypeField.COLOR_TYPE>>>() {
                @Override
                public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<ColorTypeField.COLOR_TYPE>>> changed) {
                    white = changed.getData().value.value.equals(ColorTypeField.COLOR_TYPE.WHITE);
                    updateVisibility();
                }

                @Override
                public String getKey() {
                    return "LightColorFieldWrapper.colorTypeFieldUpdate";
                }
            });

            // Saturation is progress/100, so 0–100 maps to 0–1. The saturation gradient is not
            // refreshed because its end colours ignore the current saturation.
            saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    hsbValues[1] = progress / 100.0f;
                    updateInnerCircle();
                    updateBrightnessGradient();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // The thumb is sized to the bar's measured height, which is known only after layout,
            // so the scaling runs just before the first draw. The cast requires the thumb resource
            // to be a bitmap drawable.
            ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    Drawable circleDrawable = ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.color_picker_slider_thumb);
                    int height = saturationSeekBar.getMeasuredHeight();

                    Bitmap bitmap = ((BitmapDrawable) circleDrawable).getBitmap();
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);
                    Drawable scaledDrawable = new BitmapDrawable(Android.getInstance().getApplication().getResources(), scaledBitmap);
                    scaledDrawable.setBounds(0, 0, scaledDrawable.getIntrinsicWidth(), scaledDrawable.getIntrinsicHeight());
                    saturationSeekBar.setThumb(scaledDrawable);
                    // Removing itself makes the scaling run once; returning true lets that draw go
                    // ahead.
                    saturationSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            };

            saturationSeekBar.getViewTreeObserver().addOnPreDrawListener(listener);

            // The listener is registered first, so if this changes the progress it recomputes
            // saturation from the integer value. For example, 0.456 becomes progress 45 and then
            // saturation 0.45.
            saturationSeekBar.setProgress((int) (hsbValues[1] * 100));

            // Brightness is progress/100 and is used by both modes, which is why its bar stays
            // visible in white mode. The brightness gradient is not refreshed because its end
            // colours ignore brightness.
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    hsbValues[2] = progress / 100.0f;
                    updateInnerCircle();
                    updateSaturationGradient();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            ViewTreeObserver.OnPreDrawListener brightnessListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    Drawable circleDrawable = ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.color_picker_slider_thumb);
                    int height = brightnessSeekBar.getMeasuredHeight();

                    Bitmap bitmap = ((BitmapDrawable) circleDrawable).getBitmap();
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);
                    Drawable scaledDrawable = new BitmapDrawable(Android.getInstance().getApplication().getResources(), scaledBitmap);
                    scaledDrawable.setBounds(0, 0, scaledDrawable.getIntrinsicWidth(), scaledDrawable.getIntrinsicHeight());
                    brightnessSeekBar.setThumb(scaledDrawable);
                    brightnessSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            };

            brightnessSeekBar.getViewTreeObserver().addOnPreDrawListener(brightnessListener);

            brightnessSeekBar.setProgress((int) (hsbValues[2] * 100));

            // A final refresh shows the controls for the starting mode and draws all previews,
            // even if neither setProgress call fired a listener.
            updateVisibility();

            return dialog;
        }

        /**
         * White mode hides the hue wheel (GONE) and shows the kelvin wheel. The saturation
         * controls are only made INVISIBLE, so they keep their space in the layout. Each mode
         * change ends by redrawing the circle and both gradients.
         */
        private void updateVisibility() {
            if (white) {
                hueSlider.setVisibility(View.GONE);
                kelvinSlider.setVisibility(View.VISIBLE);
                saturationSeekBar.setVisibility(View.INVISIBLE);
                saturationLabel.setVisibility(View.INVISIBLE);
                saturationBackground.setVisibility(View.INVISIBLE);
            } else {
                hueSlider.setVisibility(View.VISIBLE);
                kelvinSlider.setVisibility(View.GONE);
                saturationSeekBar.setVisibility(View.VISIBLE);
                saturationLabel.setVisibility(View.VISIBLE);
                saturationBackground.setVisibility(View.VISIBLE);
            }
            updateInnerCircle();
            updateBrightnessGradient();
            updateSaturationGradient();
        }

        /**
         * In white mode the colour is kelvinColor, lightened toward white by blendWithWhite, then
         * darkened by brightness through blendWithBlack; updatePreviewColor uses the same chain
         * for the swatch.
         */
        private void updateInnerCircle() {
            if (white) {
                innerCircle.setColor(blendWithBlack(hsbValues[2], blendWithWhite(kelvin, kelvinColor(kelvin))));
            } else {
                int color = Color.HSVToColor(hsbValues);
                innerCircle.setColor(color);
            }
        }

        /**
         * Paints a 900 px horizontal gradient from saturation 0 to saturation 1 at the current hue
         * and brightness, clamped beyond its ends. It is skipped in white mode, where the bar is
         * hidden, and updateVisibility repaints it when colour mode returns.
         */
        private void updateSaturationGradient() {
            if (!white) {
                Shader shader;
                float[] hsv_1 = new float[]{hsbValues[0], 0, hsbValues[2]};
                float[] hsv_2 = new float[]{hsbValues[0], 1f, hsbValues[2]};

                shader = new LinearGradient(0, 0, 900, 0, Color.HSVToColor(hsv_1), Color.HSVToColor(hsv_2), Shader.TileMode.CLAMP);
                ShapeDrawable shape = new ShapeDrawable(new RectShape());

                Paint p = shape.getPaint();
                p.setShader(shader);
                saturationBackground.setBackground(shape);
            }
        }

        /**
         * White mode runs from black to kelvinColor(kelvin) without the blendWithWhite step;
         * colour mode runs from brightness 0 to brightness 1 at the current hue and saturation.
         * Both gradients span 1200 px and clamp beyond their ends.
         */
        private void updateBrightnessGradient() {
            if (white) {
                Shader shader;
                shader = new LinearGradient(0, 0, 1200, 0, Color.BLACK, kelvinColor(kelvin), Shader.TileMode.CLAMP);
                ShapeDrawable shape = new ShapeDrawable(new RectShape());

                Paint p = shape.getPaint();
                p.setShader(shader);
                brightnessBackground.setBackground(shape);
            } else {

                Shader shader;

                float[] c1 = new float[]{hsbValues[0], hsbValues[1], 0f};
                float[] c2 = new float[]{hsbValues[0], hsbValues[1], 1f};

                shader = new LinearGradient(0, 0, 1200, 0, Color.HSVToColor(c1), Color.HSVToColor(c2), Shader.TileMode.CLAMP);
                ShapeDrawable shape = new ShapeDrawable(new RectShape());

                Paint p = shape.getPaint();
                p.setShader(shader);
                brightnessBackground.setBackground(shape);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof DialogInterface.OnDismissListener)
                ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    // Slots of live wrappers; the picker dialog finds its wrapper by the "wrapper_key" index.
    public static LightColorFieldWrapper[] instances;

    /**
     * Index of this wrapper in instances, assigned by createView and sent to the picker as
     * wrapper_key.
     */
    private int slotIndex;

    private View view;
    private ModifyVisibility.Visibility visibility = ModifyVisibility.Visibility.VISIBLE;

    /**
     * Drops the view references and frees this wrapper's slot. Once every slot is empty the array
     * itself is dropped, and the next constructor or createView call allocates a new five-slot
     * array.
     */
    @Override
    public void onDestroyView() {
        view = null;
        previewView = null;

        if (instances != null) {
            instances[slotIndex] = null;

            boolean allNull = true;

            for (int i = 0; i < instances.length; ++i) {
                if (instances[i] != null) {
                    allNull = false;
                }
            }
            if (allNull) {
                instances = null;
            }
        }
    }

    /**
     * Allocates five empty slots when no array exists; a slot is claimed only in createView, not
     * here.
     */
    public LightColorFieldWrapper(ColorField field, String title, Notice notice) {
        super(field, title, notice);
        if (instances == null) {
            instances = new LightColorFieldWrapper[5];
            for (int i = 0; i < 5; ++i) {
                instances[i] = null;
            }
        }
    }

    private View previewView;

    /**
     * Scales each channel of color by the given fraction, which mixes the colour with black
     * (channel 0); it is called with brightness. For example, fraction 0.5 turns a channel of 200
     * into 100, and fraction 0 gives black.
     */
    private static int blendWithBlack(float kelvin, int color){

        float ratio1 = 1 - kelvin;
        float ratio2 = kelvin;

        final float red = Color.red(0) * ratio1 + Color.red(color) * ratio2;
        final float green = Color.green(0) * ratio1 + Color.green(color) * ratio2;
        final float blue = Color.blue(0) * ratio1 + Color.blue(color) * ratio2;

        return Color.rgb((int) red,(int) green, (int) blue);
    }
    /**
     * Mixes color with white, using a white weight that rises from 0 at fraction 0 to 1 at 0.5 and
     * falls back to 0 at 1.
     */
    private static int blendWithWhite(float kelvin, int color){
        float limit = 0.5f;
        // For example, 0.25 gives a white weight of 0.5, 0.5 gives 1 (pure white), and 0.8 gives
        // (1-0.8)/0.5 = 0.4.
        float ratio2 = kelvin > limit ? (1 - kelvin)/limit : kelvin/limit;
        float ratio1 = 1 - ratio2;

        // -1 has every bit set, so each channel reads 255.
        final float red = Color.red(-1) * ratio2 + Color.red(color) * ratio1;
        final float green = Color.green(-1) * ratio2 + Color.green(color) * ratio1;
        final float blue = Color.blue(-1) * ratio2 + Color.blue(color) * ratio1;

        return Color.rgb((int) red,(int) green, (int) blue);
    }

    /**
     * Writes to previewView, so it can only run between createView and onDestroyView; it gives the
     * same colour the picker's inner circle shows for the stored values.
     */
    private void updatePreviewColor() {

        if (getField().getValue().white) {
            int color = kelvinColor(getField().getValue().kelvin);
            color = blendWithWhite(getField().getValue().kelvin, color);
            color = blendWithBlack(getField().getValue().brightness, color);
            previewView.setBackgroundColor(color);
        } else {
            previewView.setBackgroundColor(Color.HSVToColor(new float[]{getField().getValue().hue, getField().getValue().saturation, getField().getValue().brightness}));
        }
    }

    /**
     * Inflates the swatch row and claims a slot so the picker can find this wrapper. It then wires
     * the click that opens the picker, paints the swatch and applies any visibility set earlier,
     * and finally hands the view to the callback.
     */
    @Override
    public void createView(final FragmentActivity activity, ViewGroup container, FieldWrapper.ViewCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        view = inflater.inflate(R.layout.field_light_color, container, false);

        visibilityListener = callback;

        previewView = view.findViewById(R.id.field_light_color_preview_color);

        if (instances == null) {
            instances = new LightColorFieldWrapper[5];
        }
        // Takes the first empty slot; -1 marks that none was found.
        slotIndex = -1;
        for (int i = 0; i < instances.length; ++i) {
            if (instances[i] == null) {
                instances[i] = this;
                this.slotIndex = i;
                break;
            }
        }
        // When every slot is taken, the array grows by one and this wrapper takes the new last
        // slot; for example, with five slots taken it becomes six long and slotIndex is 5.
        if (slotIndex < 0) {
            slotIndex = instances.length;
            instances = Arrays.copyOf(instances, slotIndex + 1);
            instances[slotIndex] = this;
        }

        // The Bundle carries the current values, so the picker starts from them and edits its own
        // copy; the tag names the fragment in the fragment manager.
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LightColorPickerDialog colorDialog = new LightColorPickerDialog();

                Bundle b = new Bundle();
                b.putFloat("hue", getField().getValue().hue);
                b.putFloat("saturation", getField().getValue().saturation);
                b.putFloat("brightness", getField().getValue().brightness);
                b.putBoolean("white", getField().getValue().white);
                b.putFloat("kelvin", getField().getValue().kelvin);
                b.putInt("wrapper_key", slotIndex);
                colorDialog.setArguments(b);
                colorDialog.show(activity.getSupportFragmentManager(), "colorpickup");
            }
        });

        updatePreviewColor();

        // Re-applies a visibility set before the view existed; this needs visibilityListener,
        // which is assigned above.
        setVisibility(visibility);

        callback.onViewCreated(view);
    }

    /**
     * Always records the value, but touches the view and listener only once createView has built
     * the view, so calls made before then take effect when the view is created.
     */
    public void setVisibility(Visibility v) {
        visibility = v;
        if (view != null) {
            switch (v) {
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
            visibilityListener.applyVisibility(view, v);
        }
    }
}
