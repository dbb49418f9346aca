/*
 * Checks that stored JSON survives a read-back. Action serializers are found through
 * ServiceLoader. For each one, the settings class is taken by reflection from the return type of
 * deserializeSettings, and a default instance is written, read and written again; the two JSON
 * trees must match, and the registry must map the serializer's type back to that same class.
 * Providers are built by hand with filled data, looked up in the provider registry by type, and
 * put through the same write-read-write comparison plus a check of the disabled flag.
 */
package io.selrera.actions.java;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.actions.java.providers.HomeConnectProvider;
import io.selrera.actions.java.providers.IFTTTProvider;
import io.selrera.actions.java.providers.LifxProvider;
import io.selrera.actions.java.providers.LightifyProvider;
import io.selrera.actions.java.providers.SlackProvider;
import io.selrera.actions.java.providers.SonosProvider;
import io.selrera.actions.java.providers.TrafiklabProvider;
import io.selrera.actions.java.providers.TwitterProvider;
import io.selrera.actions.java.providers.VLCProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionSerializer;
import io.selrera.core.java.providers.ProviderSerializer;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.actions.UnsupportedActionSettings;
import io.selrera.settings.java.providers.LifxProviderSettings;
import io.selrera.settings.java.providers.HomeConnectProviderSettings;
import io.selrera.settings.java.providers.IFTTTProviderSettings;
import io.selrera.settings.java.providers.LightifyProviderSettings;
import io.selrera.settings.java.providers.SlackProviderSettings;
import io.selrera.settings.java.providers.SonosProviderSettings;
import io.selrera.settings.java.providers.TrafiklabProviderSettings;
import io.selrera.settings.java.providers.TwitterProviderSettings;
import io.selrera.settings.java.providers.VLCProviderSettings;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class SerializersTest {

    /** Each registered action serializer reads back what it writes for its action's settings. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void actionSerializersReadBackTheSettingsJsonTheyWrite() throws Exception {
        int count = 0;
        for (ActionSerializer serializer : ServiceLoader.load(ActionSerializer.class)) {
            Class<?> settingsType = null;
            // A bridge method returns the supertype's erased return type, so only the non-bridge
            // declaration names the concrete settings class; if several methods match, the last
            // one seen wins.
            for (Method method : serializer.getClass().getDeclaredMethods()) {
                if (method.getName().equals("deserializeSettings") && !method.isBridge()) settingsType = method.getReturnType();
            }
            // A placeholder for an action this build can't run keeps the stored type and settings.
            Schema settings = settingsType == UnsupportedActionSettings.class ? new UnsupportedActionSettings("SONOS", new JsonObject())
                    : (Schema) settingsType.getDeclaredConstructor().newInstance();
            JsonElement json = serializer.serializeSettings(settings);
            // Comparing the JSON from both writes, not the objects, means settings classes need no
            // equals of their own; the message is the serializer's simple name, so a failure
            // points at the culprit.
            assertEquals(serializer.getClass().getSimpleName(), json, serializer.serializeSettings(serializer.deserializeSettings(json)));
            // Two serializers sharing one type fail here, because the registry can hand back only
            // one class for that type.
            assertSame(serializer.getClass(), ActionSerializer.Registry.forType(serializer.getType()).getClass());
            count++;
        }
        // The total is fixed, so adding or dropping a serializer from the service registration
        // fails this test until the number is changed to match.
        assertEquals(93, count);
    }

    /** The provider serializers written for this build read back the data they write. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void providerSerializersReadBackTheProvidersTheyWrite() {
        // Each provider carries nested maps and lists, so their members go through the serializer
        // too; the null credential fields check that an absent value writes the same way after it
        // is read back.
        List<Executor.Provider<?, ?>> providers = Arrays.asList(
                new SonosProvider(new SonosProviderSettings(), new SonosProvider.Speakers(ImmutableMap.of("s1", new SonosProvider.Speaker("s1", "127.0.0.1", "Kitchen", false, true))), false),
                new VLCProvider(new VLCProviderSettings(), new VLCProvider.HostsData(ImmutableMap.of("127.0.0.1:8080", new VLCProvider.HostConfig("127.0.0.1", (short) 8080, "pw"))), false),
                new IFTTTProvider(new IFTTTProviderSettings(), new IFTTTProvider.ProviderData(ImmutableMap.of(3, new IFTTTProvider.Tag(3, "Home"))), false),
                new LightifyProvider(new LightifyProviderSettings(), new LightifyProvider.LightifyData("id", "secret", "token", null,
                        ImmutableMap.of("l1", new LightifyProvider.Light("l1", "Desk", "1.0", "maker", "model"))), false),
                new SlackProvider(new SlackProviderSettings(), new SlackProvider.SlackCredentials("id", null, "token"), true),
                new TwitterProvider(new TwitterProviderSettings(), new TwitterProvider.Credentials("key", "secret", "token", "tokenSecret"), false),
                new TrafiklabProvider(new TrafiklabProviderSettings(), new TrafiklabProvider.TrafiklabData(), false),
                new HomeConnectProvider(new HomeConnectProviderSettings(), new HomeConnectProvider.HomeConnectData("id", "secret", "token", "refresh",
                        ImmutableMap.of("ha1", new HomeConnectProvider.Appliance("ha1", "Oven", ImmutableList.of(new HomeConnectProvider.Program("Bake", "bake",
                                ImmutableList.of(new HomeConnectProvider.ProgramOption("Heat", "heat", "C", ImmutableList.of(new HomeConnectProvider.OptionValue("k", "High")))))),
                                HomeConnectProvider.ApplianceType.OVEN, true))), false),
                new LifxProvider(new LifxProviderSettings(), new LifxProvider.LifxData("id", "secret", "token", "refresh",
                        ImmutableMap.of("d1", new LifxProvider.LifxLight("d1", "u1", "Lamp", true, true, true, 120f, 0.5f, 3500, 0.8f, true, "Room", "Home", "A19", "bulb")),
                        ImmutableMap.of("g1", new LifxProvider.LifxGroup("g1", "Room"))), false));
        // Raw types let one loop handle providers whose type parameters differ.
        for (Executor.Provider provider : providers) {
            ProviderSerializer serializer = ProviderSerializer.Registry.forType(provider.getType());
            JsonElement json = serializer.serialize(provider);
            Executor.Provider read = serializer.deserialize(json);
            // The message is the provider type, so a failure names the kind that broke.
            assertEquals(provider.getType().toString(), json, serializer.serialize(read));
            // The disabled flag is compared on the read object as well as through the JSON.
            assertEquals(provider.isDisabled(), read.isDisabled());
        }
    }
}
