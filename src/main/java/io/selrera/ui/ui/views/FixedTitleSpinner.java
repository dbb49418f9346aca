package io.selrera.ui.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that always opens as a dialog, so the prompt set with setPrompt stays shown as the
 * title above the options.
 */
public class FixedTitleSpinner extends Spinner {

    public FixedTitleSpinner(Context context) {
        super(context, MODE_DIALOG);
    }

    public FixedTitleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }
}
