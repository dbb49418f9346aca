/*
 * Holds a title and text pair and shows them as a dialog through the shared UiService instance.
 */
package io.selrera.ui.utils;

import android.app.Activity;

import io.selrera.ui.services.UiService;

public class Notice {
    public CharSequence title;
    public CharSequence text;

    public Notice(CharSequence title, CharSequence text) {
        this.title = title;
        this.text = text;
    }

    public void show(Activity activity) {
        UiService.getInstance().showDialog(title, text, null, null, true);
    }
}
