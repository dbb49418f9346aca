/*
 * Lets the user pick an installed receiver for media button broadcasts. createView refreshes the
 * receiver list from the PackageManager before the inherited view is built, and getItems turns
 * that list into select options labelled with app names. getItems sees only what the last
 * loadReceivers call found.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableList;
import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.settings.android.fields.ReceiverField;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.List;

public class ReceiverFieldWrapper extends SelectFieldWrapper<ReceiverField, ReceiverField.ReceiverValue> {

    /**
     * Plain per-receiver record holding the app label, the receiver class name and the package.
     */
    static class ReceiverInfo {
        private String appName;
        private String receiverName;
        private String packageName;
    }

    /**
     * Filled by loadReceivers and read by getItems; it starts empty, so getItems yields nothing
     * until loadReceivers runs.
     */
    private List<ReceiverInfo> receivers = new ArrayList<>();

    public ReceiverFieldWrapper(ReceiverField field, String name, Notice notice) {
        super(field, name, notice);
    }

    @Override
    public void createView(android.support.v4.app.FragmentActivity host, ViewGroup viewGroup, FieldWrapper.ViewCallback viewCallback) {
        // Loads before delegating so the inherited view creation sees a current list.
        loadReceivers();
        super.createView(host, viewGroup, viewCallback);
    }

    @Override
    protected boolean isEmptyAllowed() {
        // Always true, so the base class lets this field hold no receiver.
        return true;
    }

    public void loadReceivers() {
        PackageManager pm = Android.getInstance().getApplication().getPackageManager();
        // Asks for every broadcast receiver that handles ACTION_MEDIA_BUTTON, with flags 0.
        List<ResolveInfo> receiversList =
                pm.queryBroadcastReceivers(
                        new Intent(Intent.ACTION_MEDIA_BUTTON),
                        0
                );
        // Cleared first so repeated createView calls replace the list rather than appending
        // duplicates.
        receivers.clear();
        for (ResolveInfo resolveInfo : receiversList) {
            ReceiverInfo actionInfo = new ReceiverInfo();
            // loadLabel returns a CharSequence, so it is converted to String for storage.
            actionInfo.appName = resolveInfo.activityInfo.loadLabel(pm).toString();
            actionInfo.receiverName = resolveInfo.activityInfo.name;
            actionInfo.packageName = resolveInfo.activityInfo.packageName;
            receivers.add(actionInfo);
        }
    }


    @Override
    public ImmutableList<Pair2<ReceiverField.ReceiverValue, String>> getItems() {
        ImmutableList.Builder<Pair2<ReceiverField.ReceiverValue, String>> builder = new ImmutableList.Builder<>();
        for (ReceiverInfo receiver : receivers) {
            ReceiverField.ReceiverValue value = new ReceiverField.ReceiverValue();
            value.appName = receiver.appName;
            value.receiverName = receiver.receiverName;
            value.packageName = receiver.packageName;
            // Labels use only the app name, so two receivers from the same app show identical
            // labels while their values differ by receiver name.
            builder.add(new Pair2<>(value, receiver.appName));
        }
        return builder.build();
    }

}
