// Stand-in for the BundleScrubber of the Locale/Tasker "spackle" library (not on Maven Central).
// It guards against a Bundle from another app that holds a class this app cannot load: reading such
// a Bundle throws, so the Bundle is emptied instead.
package com.twofortyfouram.spackle.bundle;

import android.content.Intent;
import android.os.Bundle;

public final class BundleScrubber {
    private BundleScrubber() {
    }

    public static boolean scrub(Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            intent.hasExtra(null);
        } catch (RuntimeException e) {
            intent.replaceExtras((Bundle) null);
            return true;
        }
        return false;
    }

    public static boolean scrub(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        try {
            bundle.containsKey(null);
        } catch (RuntimeException e) {
            bundle.clear();
            return true;
        }
        return false;
    }
}
