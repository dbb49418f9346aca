package io.selrera.ui.ui.activities.main.buttons;

import io.selrera.service.cache.buttons.Button2;

/**
 * Notified when one button is added or removed, or when the whole list is reloaded.
 */
public interface ButtonListener {
    void onButtonAdded(Button2 button);

    void onButtonRemoved(Button2 button);

    void onButtonsReloaded();
}
