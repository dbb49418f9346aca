/*
 * Presents the Tasker plugin provider. The name, icon and read-more text come from resources. The
 * description and both inactivated texts are empty, and both activated-state texts are null. The
 * provider's screen is TaskerView, reached through getInterfaceIntent.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.TaskerProvider;
import io.selrera.settings.android.alarm.TaskerProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.TaskerView;

public class TaskerProviderWrapper extends ProviderWrapperAdapter<TaskerProvider.TaskerSetting, TaskerProvider.RemoteProvider, TaskerProviderSettings> {

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the imported TaskerProvider is the cache-layer class used in the
        // type arguments.
        return io.selrera.actions.android.providers.TaskerProvider.Type.TASKER;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.tasker_plugin_name);
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        return "";
    }

    @Override
    public String getInactivatedButtonName() {
        return "";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_tasker_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getString returns plain text, so any styling in the resource is dropped.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_tasker_read_more_text);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, TaskerView.class);
    }

    @Override
    public String getActivatedButtonName() {
        // Returns null, as does getActivatedDescription, so this wrapper gives no activated-state
        // label.
        return null;
    }

    @Override
    public String getActivatedDescription() {
        return null;
    }

}
