/*
 * Tracks whether the calling app's package is installed and opens a chat or call with a contact
 * through it. It starts with installed false; checkInstalled swaps in new data and notifies only
 * when the lookup result differs. openSkype builds a URI from the contact and call type and starts
 * an explicit intent in a task posted through Android.post.
 */
package io.selrera.actions.android.providers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.android.services.Android;
import io.selrera.settings.android.alarm.SkypeSettings;
import io.selrera.settings.java.fields.SkypeCallTypeField;

public class SkypeProviderExecuter extends ProviderExecuterAdapter<SkypeSettings, SkypeProvider, SkypeProvider.SkypeData> {

    public SkypeProviderExecuter() {
        super(new SkypeProvider(new SkypeSettings(), new SkypeProvider.SkypeData(false), false));
    }

    /**
     * Notifies only on a change of installed state, so repeated checks with no change are silent.
     */
    public void checkInstalled() {
        boolean installed = skypeInstalled();
        if (installed != provider.getData().installed) {
            provider = (SkypeProvider) provider.withData(new SkypeProvider.SkypeData(installed));
            notifyUpdated();
        }
    }

    public boolean skypeInstalled() {
        PackageManager pm = Android.getInstance().getApplication().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, which maps to
            // false.
            pm.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * The call type picks the URI query. For example contact someuser with VIDEO gives
     * skype:someuser?call&video=true, and with CHAT gives skype:someuser?chat.
     */
    public void openSkype(final String contact, final SkypeCallTypeField.CALL_TYPE callType) {
        final String query;
        switch (callType) {
            case CHAT:
                query = "?chat";
                break;
            case VOICE:
                query = "?call";
                break;
            case VIDEO:
                query = "?call&video=true";
                break;
            default:
                query = null;
        }

        Android.getInstance().post(new Android.ServiceTask() {
            @Override
            public void run() {
                Intent i = new Intent("android.intent.action.VIEW");
                // Starting an activity from the Application context instead of an Activity
                // requires FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Targets one named component, so no chooser is shown. If that component is absent
                // startActivity throws ActivityNotFoundException.
                i.setClassName("com.skype.raider", "com.skype.raider.Main");
                Uri uri = Uri.parse("skype:" + contact + query);
                i.setData(uri);
                // ActivityNotFoundException is swallowed, so nothing reports that the app could
                // not be opened.
                try {
                    Android.getInstance().getApplication().startActivity(i);
                } catch (ActivityNotFoundException ignore) {
                }
            }
        });
    }
}
