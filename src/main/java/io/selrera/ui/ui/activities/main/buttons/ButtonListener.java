/*
 * Notifies listeners when a button is added, removed, or all reloaded.
 */
package io.selrera.ui.ui.activities.main.buttons;

import io.selrera.service.cache.buttons.Button;

public interface ButtonListener {
    void onButtonAdded(Button button);

    void onButtonRemoved(Button button);

    void onButtonsReloaded();
}
