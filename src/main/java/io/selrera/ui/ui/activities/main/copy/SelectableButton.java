/*
 * Pairs a button with a mutable selected flag that the copy dialog and its list adapter both read
 * and write.
 */
package io.selrera.ui.ui.activities.main.copy;

import io.selrera.service.cache.buttons.Button;

class SelectableButton {

    public Button button;
    public boolean selected;

    SelectableButton(Button button, boolean selected) {
        this.button = button;
        this.selected = selected;
    }
}
