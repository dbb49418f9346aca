/*
 * Shows the user's providers as a list of cards drawn from the service-side provider cache. load()
 * builds a provider data store whose update callback rebuilds the index and repopulates the cards
 * on the UI thread, registers that store with the cache mirror, and seeds the index from its
 * current data; unload() unsubscribes it. onCreate shows the progress dialog and wires the
 * toolbar, and onLoaded fills the list and hides the dialog. Cards leave out excluded types and
 * providers unavailable for the user's country, are sorted by type name, and show configured and
 * disabled state, country flags and a click-through to the provider's own screen.
 */
package io.selrera.ui.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.actions.android.providers.AdminProvider;
import io.selrera.actions.android.providers.JawboneProvider;
import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.actions.java.providers.YoProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.ui.R;
import io.selrera.ui.services.Countries;
import io.selrera.ui.ui.dialogs.ActionBarMenuDialog;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.ProviderWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListProvidersActivity extends BaseActivity {
    private ProviderCacheIndex providerList;
    private LinearLayout providersContainer;
    /**
     * Provider types that never appear in the list; the last two are given as plain strings.
     */
    private static final String[] excludedTypes = new String[]{AdminProvider.Type.ADMIN.toString(), AppleTVProvider.Type.APPLE_TV.toString(), YoProvider.Type.YO.toString(), JawboneProvider.Type.JAWBONE.toString(), "PLAY_SOUND_HUB", "HOME_CONNECT"};

    /**
     * Kept so unload() can unsubscribe the same store that load() registered.
     */
    private ProviderCache.ProviderDataStore providerCache;

    @Override
    public boolean load() throws ServiceException {
        // The selector covers the READY and DISABLED fields, each set to a true ProviderFieldBool;
        // the cards later read isReady() and isDisabled().
        providerCache = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorItem(new ProviderSelector.ProviderFieldSelector(new HashMap<Field, ProviderSelector.ProviderFieldSelector.ProviderFieldBool>() {{
            put(Field.READY, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
            put(Field.DISABLED, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
        }}))), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Mergeable data, Changes patch) {
                // Casts the generic cache callback arguments to the provider data and patch types.
                onProvidersUpdate((Data) data, (Data.Patch) patch);
            }

            public void onProvidersUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                // Each update replaces the whole index and ignores the patch; the cards are
                // rebuilt on the UI thread because views may only be changed there.
                providerList = new ProviderCacheIndex(data);
                runOnUiThread(new Android.ServiceTask() {
                    @Override
                    public void run() {
                        populateProviders();
                    }
                });
            }
        });
        // Registers the store with the providers cache; unload() later passes this same object to
        // unsubscribe.
        CacheMirror.getInstance().getProviders().update(providerCache, true);
        // Seeds the index from the store's current data, so onLoaded has providers to show even
        // before any update callback.
        providerList = new ProviderCacheIndex((Data) providerCache.getData());
        return true;
    }

    @Override
    public void unload() throws ServiceException {
        // Guards against load() never having run, in which case there is nothing to unsubscribe.
        if (providerCache != null) {
            CacheMirror.getInstance().getProviders().unsubscribe(providerCache);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays visible until onLoaded hides it; BaseActivity shows it only while a hub is
        // connected.
        showProgressDialog();
        setContentView(R.layout.activity_list_providers);

        HelpFunctions.setStatusBarColor(this, 0);
        final LinearLayout menuButton = (LinearLayout) findViewById(R.id.toolbar_list_providers_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });
        final LinearLayout backButton = (LinearLayout) findViewById(R.id.toolbar_list_providers_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Context.getDrawable(int) needs API 21, so older devices keep the layout's default
        // backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backButton.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_base));
            menuButton.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_base));
        }
        providersContainer = (LinearLayout) findViewById(R.id.activity_list_providers_scroll);
    }

    void showMenuDialog() {
        ActionBarMenuDialog editNameDialog = ActionBarMenuDialog.newInstance(2, "");
        editNameDialog.show(getSupportFragmentManager(), "myDialogFragment");
    }

    @Override
    public void onLoaded() {
        populateProviders();
        hideProgressDialog();
    }

    /**
     * Linear scan: returns true when the entry's type equals any entry in excludedTypes.
     */
    private boolean isExcludedType(ProviderCacheEntry p) {
        for (String et : excludedTypes) {
            if (et.equals(p.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from onLoaded and again after every cache update, rebuilding every card each time.
     */
    private void populateProviders() {
        final List<ProviderCacheEntry> filteredSorted = new ArrayList<>();
        for (ProviderCacheEntry p : providerList.toList()) {
            if (!isExcludedType(p) && Countries.isAvailableForProvider(p)) {
                filteredSorted.add(p);
            }
        }
        // Orders cards by the type's string form, not by display name; for example, type "ALPHA"
        // comes before "BETA".
        Collections.sort(filteredSorted, new Comparator<ProviderCacheEntry>() {
            @Override
            public int compare(ProviderCacheEntry lhs, ProviderCacheEntry rhs) {
                return lhs.getType().toString().compareTo(rhs.getType().toString());
            }
        });
        final List<View> views = new ArrayList<View>();
        int i = 0;
        for (final ProviderCacheEntry curr : filteredSorted) {
            // The wrapper supplies the display name, icon, available countries and the intent
            // opened on click.
            final ProviderWrapper currProviderWrapper = ProviderWrapper.Registry.findByType(curr.getType());
            i++;
            // i counts from 1, so with three entries only the third gets last set to true.
            final boolean last = (i == filteredSorted.size());
            final String currName = currProviderWrapper.getName();
            final Drawable currDrawable = currProviderWrapper.getIcon();
            // The set removes duplicate countries, but HashSet does not fix an order, so the flags
            // may appear in any order.
            final Set<String> currCountries = new HashSet<>(currProviderWrapper.availableCountries());

            ClickableCardView itemView = (ClickableCardView) getLayoutInflater().inflate(R.layout.activity_list_providers_scroll_item, providersContainer, false);
            TextView nameView = (TextView) itemView.findViewById(R.id.activity_list_providers_scroll_item_name);
            ImageView providerImg = (ImageView) itemView.findViewById(R.id.activity_list_providers_scroll_item_icon);
            ClickableCardView card = (ClickableCardView) itemView.findViewById(R.id.activity_list_providers_scroll_item);

            // Disabled providers get a gray card background.
            if (curr.isDisabled()) {
                card.setCardBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray3));
            }

            ImageView authenticated = (ImageView) itemView.findViewById(R.id.activity_list_providers_scroll_item_authenticated);
            LinearLayout location = (LinearLayout) itemView.findViewById(R.id.activity_list_providers_scroll_item_location_wrapper);
            final View ripple = itemView.findViewById(R.id.activity_list_providers_ripple);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ripple.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_base));
            }

            // The badge shows whether the provider is ready, that is, configured or not.
            if (curr.isReady()) {
                authenticated.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_configured_icon));
            } else {
                authenticated.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_not_configured_icon));
            }
            // Adds one 20dp flag for each country, each with a 10dp right margin.
            for (String c : currCountries) {
                ImageView flagResource = new ImageView(this);
                flagResource.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), Countries.getLocationResource(c)));
                LinearLayout.LayoutParams flagLayoutParams = new LinearLayout.LayoutParams((int) HelpFunctions.dpToPx(20), (int) HelpFunctions.dpToPx(20));
                flagLayoutParams.rightMargin = (int) HelpFunctions.dpToPx(10);
                flagResource.setLayoutParams(flagLayoutParams);
                location.addView(flagResource);
            }
            nameView.setText(currName);
            providerImg.setBackground(currDrawable);
            // The intent carries the provider type and display name as extras for the opened
            // screen.
            ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = currProviderWrapper.getInterfaceIntent(ListProvidersActivity.this);
                    intent.putExtra("provider_type", curr.getType());
                    intent.putExtra("name", currProviderWrapper.getName());
                    startActivity(intent);
                }
            });
            if (last) {
                //add a margin around the last item of the list
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gives the final card 7dp on every side and replaces the layout params it was
                // inflated with.
                layoutParams.setMargins((int) HelpFunctions.dpToPx(7), (int) HelpFunctions.dpToPx(7), (int) HelpFunctions.dpToPx(7), (int) HelpFunctions.dpToPx(7));
                itemView.setLayoutParams(layoutParams);
            }
            // Cards are collected first and swapped into the container in one pass below.
            views.add(card);
        }

        // Clearing before adding keeps repeated updates from stacking duplicate cards. The removal
        // requests the layout pass, even when no cards follow.
        providersContainer.removeAllViews();
        // Adds the cards in sorted order.
        for (View v : views) {
            providersContainer.addView(v);
        }
    }
}
