/*
 * Shows a CONFIGURE text that, when tapped, opens an IFTTT applet embed page in a Custom Tab. The
 * page address is built from appletId and carries a redirect URI that includes a freshly drawn id.
 * RedirectActivity finishes as soon as it is created, so it never shows any content.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.common.IdSource;

public class IFTTTAppletFieldWrapper extends FieldWrapperBase<io.selrera.core.events.Bindable<Equatable.ValueBox<Void>>, Equatable.ValueBox<Void>> {

    private String appletId;

    @Override
    public void createView(final FragmentActivity activity, ViewGroup parent, final ViewCallback callback) {
        TextView textView = new TextView(activity);
        textView.setText("CONFIGURE");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new id from IdSource goes into the redirect query, so each tap produces a
                // different redirect address.
                Integer integer = IdSource.getInstance().nextId();

                Uri uri = new Uri.Builder()
                        .scheme("https")
                        .authority("ifttt.com")
                        .appendPath("applets")
                        .appendPath(appletId)
                        .appendPath("embed")
                        .appendQueryParameter("redirect_uri", "flic://field_wrapper/ifttt_applet?id=" + integer)
                        .build();

                CustomTabsIntent customTab = new CustomTabsIntent.Builder().build();
                // NO_HISTORY keeps the tab out of the back stack once the user leaves it, and
                // NEW_TASK lets it start as a separate task.
                customTab.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                customTab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                customTab.launchUrl(activity, uri);
            }
        });
        callback.onViewCreated(textView);
    }

    protected IFTTTAppletFieldWrapper() {
        super(null, null, null);
    }

    public static class RedirectActivity extends Activity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            finish();
        }
    }

}
