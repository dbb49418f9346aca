/*
 * Supplies the provider list with display data for the Samsung Multiroom provider type, bound to
 * the device group and device provider cache types. Unlike most wrappers, the name and read-more
 * text are hard-coded strings, while the inactivated texts and icon come from application
 * resources through the Android singleton's application context. getInterfaceIntent targets
 * SamsungMultiroomView. The description is empty and the class holds no state.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.SamsungMultiroomProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.DeviceProviders;
import io.selrera.settings.java.providers.SamsungMultiroomProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.SamsungMultiroomView;

public class SamsungMultiroomProviderWrapper extends ProviderWrapperAdapter<DeviceProviders.DeviceGroup, DeviceProviders.DeviceProvider, SamsungMultiroomProviderSettings> {

	@Override
    public Executor.Provider.ProviderType getType() {
        // Imported from the actions package, so no qualification is needed; this constant is the
        // registry key.
        return SamsungMultiroomProvider.Type.SAMSUNG_MULTIROOM;
    }

    @Override
    public String getName() {
        // A literal, so the name stays the same in every locale.
        return "Samsung Multiroom";
    }

    @Override
    public CharSequence getReadMoreText() {
        // Built by compile-time concatenation into one String; the \n\n makes a blank line between
        // the two paragraphs. The <b> tags stay literal characters in the String, and whether they
        // show as bold depends on the code that displays it.
        return ("This provider will search your local area network for configured Sonos speakers. To find them, they first need to be set up " +
                "and configured with your Sonos application. When this is done, simply tap the refresh button and the speakers will appear in a list below it." +
                "\n\n" +
                "<b>IF YOUR SONOS IS NOT FOUND:</b> This happens sometimes. To solve this, reconnect to the network where your Sonos speakers are configured and " +
                "restart your Flic app (menu -> exit). Once they are successfully found, they will be stored in the Flic app so this step doesn't need to be repeated.");
    }

    @Override
    public String getDescription() {
        // Empty description; all explanation is in the read-more text.
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        // The inactivated text and button label use provider_sonos keys.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_sonos_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_sonos_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.samsung_multiroom_icon);
	}

    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, SamsungMultiroomView.class);
    }

    @Override
    public String getActivatedButtonName() {
        // Literal label, not localized.
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "To modify your Sonos speakers, press here";
    }
}
