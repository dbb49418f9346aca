/*
 * Lists the stored button configurations as cards and opens EditConfigsActivity either to edit one
 * or to create a new one under a fresh random id. onLoaded styles and wires the create-new entry
 * once, then builds the list. refreshContent rebuilds every card from the wrapper's data. Before
 * an editor opens from a card, the scroll offset of the surrounding ScrollView is saved in
 * scrollY, and after the next layout pass of a rebuilt list it is written back.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.core.buttons.Color;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.settings.java.providers.ConfigSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.EditConfigsActivity;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.ConfigProviderWrapper;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigView extends ProviderActivity<ButtonProviders.ButtonList, ButtonProviders.ButtonConfigProvider, ConfigSettings, ConfigProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(ConfigView.class);
    /**
     * Direct child of a ScrollView: the scroll code casts getParent() to ScrollView.
     */
    LinearLayout configList;

    /**
     * Scroll offset saved when a card is tapped. It starts at 0, so the list is scrolled to the
     * top until a card has been opened.
     */
    private int scrollY = 0;
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_config);
        super.onCreate(savedInstanceState);
        // Here configList is looked up only after super.onCreate, so it stays null during anything
        // the superclass runs inside onCreate.
        configList = (LinearLayout) findViewById(R.id.provider_config_list);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (!initialized) {
            ((TextView) findViewById(R.id.provider_config_create_new_text)).setTypeface(UiService.Fonts.fontRegular);
            LinearLayout create_new = (LinearLayout) findViewById(R.id.provider_config_create_new);
            // Context-based drawables for the ripple are only applied from API 21 on; older
            // devices keep the layout background.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                create_new.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), HelpFunctions.getRippleColor(Color.CONFIG_COLOR)));
            }
            create_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent editConfigsActivity = new Intent(ConfigView.this, EditConfigsActivity.class);
                    // A new random UUID with an empty name opens the editor for a configuration
                    // that does not exist yet.
                    editConfigsActivity.putExtra("config_id", UUID.randomUUID().toString());
                    editConfigsActivity.putExtra("name", "");
                    startActivity(editConfigsActivity);
                }
            });
            ((LinearLayout) findViewById(R.id.provider_config_create_new_background)).setBackgroundColor(HelpFunctions.toTranslucent(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.config2)));


            initialized = true;
            // The first build of the list happens only inside this one-time branch.
            refreshContent();
        }
    }

    @Override
    protected void refreshContent() {
        // Every rebuild starts from an empty list, so cards are replaced, not appended.
        configList.removeAllViews();
        ClickableCardView last = null;
        ButtonProviders.ButtonList data = getProviderWrapper().getData();
        for (final ButtonProviders.ButtonConfig config : data.getEntries()) {
            // Inflated against configList for its layout params but not attached. The card added
            // below is the activity_config view found inside it.
            ClickableCardView row = (ClickableCardView) getLayoutInflater().inflate(R.layout.item_configs_scroll, configList, false);
            TextView configName = (TextView) row.findViewById(R.id.activity_config_name);
            ImageView configImage = (ImageView) row.findViewById(R.id.activity_config_icon);
            View ripple = row.findViewById(R.id.activity_config_ripple);
            final ClickableCardView configListItem = (ClickableCardView) row.findViewById(R.id.activity_config);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ripple.setBackground(Android.getInstance().getApplication().getDrawable(HelpFunctions.getRippleColor(Color.CONFIG_COLOR)));
            }
            // Null or empty names fall back to the default configuration name string.
            configName.setText(!(config.getName() == null || config.getName().isEmpty()) ? config.getName() : Android.getInstance().getApplication().getString(R.string.activity_main_configuration_default_name));
            configImage.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_change_config_icon_small));
            ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current scroll offset is saved before leaving, so the rebuilt list can
                    // return to the same spot.
                    scrollY = ((ScrollView) configList.getParent()).getScrollY();
                    Intent editConfigsActivity = new Intent(ConfigView.this, EditConfigsActivity.class);
                    // An existing configuration is opened by its serial, while the create-new path
                    // passes a fresh UUID.
                    editConfigsActivity.putExtra("config_id", config.getSerial());
                    editConfigsActivity.putExtra("name", config.getName());
                    startActivity(editConfigsActivity);
                }
            });
            // runOnUiThread runs this at once when already on the UI thread; otherwise the card is
            // added later, after the loop has moved on.
            runOnUiThread(new Android.ServiceTask() {
                @Override
                public void run() {
                    configList.addView(configListItem);

                }
            });
            last = configListItem;
        }

        // The 7dp margin on every side is applied to the last card only.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (HelpFunctions.dpToPx(7)), (int) (HelpFunctions.dpToPx(7)), (int) (HelpFunctions.dpToPx(7)), (int) (HelpFunctions.dpToPx(7)));
        // With no entries there is no card to style and no scroll to restore, so the method ends
        // here.
        if (last == null) {
            return;
        }
        last.setLayoutParams(params);
        // restore the scroll position once the list has been laid out again
        last.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself through configList's tree observer before restoring
                // the offset, so the restore happens once per rebuild.
                configList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ((ScrollView) configList.getParent()).setScrollY(scrollY);
            }
        });
    }
}
