/*
 * Describes the Yo provider to the provider UI and also supplies its editable settings field.
 * Name, inactivated texts, read-more text and icon come from the application's resources, while
 * the activated texts are literals. Besides the getters, getFieldWrappers turns a cache entry's
 * settings into one text-field wrapper, so a caller needs a cache entry whose settings are present
 * before it can build the field list. The other getters are stateless and may be called in any
 * order.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.YoProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.java.cache.providers.YoCache;
import io.selrera.settings.java.providers.WrappedFieldAction;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;
import io.selrera.ui.wrappers.provider_wrappers.views.YoView;

import java.util.Collections;
import java.util.List;

public class YoProviderWrapper extends ProviderWrapperAdapter<YoCache.ProviderData, YoCache.RemoteProvider, WrappedFieldAction> {
    /**
     * The type constant comes from the action provider, linking this UI entry to that action.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return YoProvider.Type.YO;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.action_yo_name);
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getActivatedDescription() {
        return "To manage your Yo account, press here";
    }

    @Override
    public String getActivatedButtonName() {
        return "MANAGE";
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_yo_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_yo_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_yo_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText rather than getString keeps any styling in the resource, which is why this
        // getter returns CharSequence.
        return Android.getInstance().getApplication().getResources().getText(R.string.provider_yo_read_more_text);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, YoView.class);
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(ProviderCacheEntry<YoCache.ProviderData, YoCache.RemoteProvider, WrappedFieldAction> cacheEntry) {
        return Collections.singletonList(new SingleLineTextFieldWrapper(cacheEntry.getSettings().getActionField(),
                Android.getInstance().getApplication().getResources().getString(R.string.yo_api_key_label),
                null));
    }
}
