package io.selrera.actions.android.providers.tasker;

import android.content.Intent;
import android.os.Bundle;

/**
 * Checks run on a plug-in intent from another app before its extras are read: a bundle that cannot
 * be unparcelled here (for example one holding a class this app does not have) is emptied, so the
 * reads that follow find nothing instead of throwing.
 */
final class IntentChecks {
    private IntentChecks() {
    }

    /** Returns true if the intent's extras had to be emptied. */
    static boolean checkIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            intent.getExtras();
            return false;
        } catch (RuntimeException e) {
            intent.replaceExtras((Bundle) null);
            return true;
        }
    }

    /** Returns true if the bundle had to be emptied. */
    static boolean checkBundle(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        try {
            // Reading any key unparcels the whole bundle.
            bundle.containsKey(null);
            return false;
        } catch (RuntimeException e) {
            bundle.clear();
            return true;
        }
    }
}
