/*
 * Builds one tappable card that links to a provider's screen. createView inflates the
 * provider_link layout and gives the card the base colour when the provider is ready. It shows
 * either the supplied title and description or fixed disabled texts. Tapping the card asks the
 * provider's registered wrapper for its screen intent, adds the provider type and name as extras,
 * and starts that activity from the passed activity.
 */
package io.selrera.ui.ui.views;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.selrera.actions.android.providers.AlarmProvider;
import io.selrera.core.android.services.Android;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.wrappers.provider_wrappers.ProviderWrapper;

public class ProviderLinkView
{
  private ProviderCacheEntry provider;
  private String description;
  private String title;
  
  public ProviderLinkView(ProviderCacheEntry provider, String title, String description)
  {
    this.provider = provider;
    this.description = description;
    this.title = title;
  }
  
  public View createView(final BaseActivity activity, ViewGroup parent)
  {
    // Inflated against parent so layout params resolve, but not attached; the caller must add the
    // returned view itself.
    View view = LayoutInflater.from(activity).inflate(R.layout.provider_link, parent, false);
    TextView descriptionView = (TextView)view.findViewById(R.id.provider_link_description);
    TextView linkTextView = (TextView)view.findViewById(R.id.provider_link_link_text);
    CardView linkCard = (CardView)view.findViewById(R.id.provider_link_link);
    // A card for a provider that is not ready keeps the layout's own background colour.
    if (this.provider.isReady()) {
      linkCard.setCardBackgroundColor(ContextCompat.getColor(activity, UiService.getInstance().getBaseColor()));
    }
    // Disabled takes precedence over the constructor's title and description, and the card stays
    // clickable in both cases.
    if (this.provider.isDisabled())
    {
      descriptionView.setText(Android.getInstance().getApplication().getResources().getString(R.string.global_provider_disabled));
      linkTextView.setText(Android.getInstance().getApplication().getResources().getString(R.string.global_provider_disabled_button));
    }
    else
    {
      descriptionView.setText(this.description);
      linkTextView.setText(this.title);
    }
    // Looked up once when the view is built; the click handler uses this wrapper for the intent
    // but looks the type up again for the name extra.
    final ProviderWrapper providerWrapper = ProviderWrapper.Registry.findByType(this.provider.getType());
    linkCard.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        // The target screen comes from the wrapper; the extras below carry the provider type
        // string and the wrapper's display name.
        Intent intent = providerWrapper.getInterfaceIntent(activity);
        intent.putExtra("provider_type", ProviderLinkView.this.provider.getType().toString());
        intent.putExtra("name", ProviderWrapper.Registry.findByType(ProviderLinkView.this.provider.getType()).getName());
        if ((ProviderLinkView.this.provider.getType().equals(AlarmProvider.Type.ALARM.toString())) && (!ProviderLinkView.this.provider.isReady())) {
          intent.putExtra("go_to_add", true);
        }
        activity.startActivity(intent);
      }
    });
    return view;
  }
}
