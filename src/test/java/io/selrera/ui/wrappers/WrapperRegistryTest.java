/*
 * Checks, in a Robolectric test run after the UI process has started, that the static wrapper
 * registries map a type's string form to its wrapper class, and that a provider's wrapper builds
 * an intent naming its settings screen.
 */
package io.selrera.ui.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.selrera.actions.android.actions.SendSMSAction;
import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.ui.wrappers.action_wrappers.ActionWrapper;
import io.selrera.ui.wrappers.action_wrappers.SendSMSActionWrapper;
import io.selrera.ui.wrappers.provider_wrappers.EcobeeProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.ProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.views.EcobeeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens find an action's or a provider's wrapper by its type among the registered ones. */
@RunWith(RobolectricTestRunner.class)
public class WrapperRegistryTest {
    @Before
    public void setUp() {
        // Runs before each test, so every registry lookup below happens only after the UI process
        // is started.
        UiProcess.start();
    }

    @Test
    public void actionTypeFindsItsRegisteredWrapper() {
        // More than 90 is a floor rather than an exact count: adding wrappers keeps this passing,
        // and dropping to 90 or fewer fails it.
        assertTrue(ActionWrapper.ActionWrapperRegistry.wrappers.size() > 90);
        // The lookup key is the enum constant's toString() form, and null is passed as the second
        // argument. getClass() is compared exactly, so a subclass of SendSMSActionWrapper would
        // fail.
        assertEquals(SendSMSActionWrapper.class, ActionWrapper.ActionWrapperRegistry.findByType(SendSMSAction.Type.SEND_SMS.toString(), null).getClass());
    }

    @Test
    public void providerTypeFindsItsWrapperAndScreen() {
        ProviderWrapper wrapper = ProviderWrapper.Registry.findByType(EcobeeProvider.Type.ECOBEE.toString());
        assertTrue(wrapper instanceof EcobeeProviderWrapper);
        // The intent must name a component; without one, getComponent() returns null and the test
        // fails with a NullPointerException rather than an assertion failure.
        assertEquals(EcobeeView.class.getName(), wrapper.getInterfaceIntent(RuntimeEnvironment.getApplication()).getComponent().getClassName());
    }
}
