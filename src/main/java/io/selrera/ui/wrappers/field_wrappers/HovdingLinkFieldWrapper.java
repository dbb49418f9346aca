/*
 * Shows a fixed card that, when tapped, opens a fixed web address through an ACTION_VIEW intent,
 * so the system picks the app that handles it. No field is bound: the base class gets null and the
 * value type is Void.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import io.selrera.ui.R;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.utils.Notice;

public class HovdingLinkFieldWrapper extends FieldWrapperBase<io.selrera.core.events.Bindable<Void>, Void> {

    public HovdingLinkFieldWrapper(String label, Notice notice) {
        super(null, label, notice);
    }

    @Override
    public void createView(final FragmentActivity host, ViewGroup parent, FieldWrapper.ViewCallback callback) {
        // Inflated without a parent view; the callback receives the finished view.
        View view = host.getLayoutInflater().inflate(R.layout.field_hovding_custom, null);
        ((ClickableCardView)view.findViewById(R.id.hovding_custom_field_link)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The address is fixed in code, and the hosting activity starts the viewer.
                intent.setData(Uri.parse("http://giveabeep.org"));
                host.startActivity(intent);
            }
        });
        callback.onViewCreated(view);
    }
}
