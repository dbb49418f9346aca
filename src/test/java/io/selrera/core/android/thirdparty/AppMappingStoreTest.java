/*
 * Checks that AppMappingStore persists a mapping from a button id and package to an app entry: a
 * new store on the same application context reads back the 32-character secret, the app name and
 * the device list, and a removal is seen by yet another new store.
 */
package io.selrera.core.android.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppMappingStoreTest {
    @Test
    public void mappingIsStoredAndReadBackFromANewStore() {
        AppMappingStore store = new AppMappingStore(RuntimeEnvironment.getApplication());
        store.addOrUpdate("button-1", "com.example.app", "app-id", "Example", 0);
        String secret = store.getSecret("com.example.app", "button-1");
        // The secret is generated by the store, so the test can check only its length and later
        // equality.
        assertEquals(32, secret.length());

        AppMappingStore reopened = new AppMappingStore(RuntimeEnvironment.getApplication());
        assertEquals(secret, reopened.getSecret("com.example.app", "button-1"));
        assertEquals("Example", reopened.getAppsForDevice("button-1").get(0).appName);
        assertTrue(reopened.getDevicesForPackage("com.example.app").contains("button-1"));

        reopened.remove("button-1", "com.example.app");
        assertTrue(new AppMappingStore(RuntimeEnvironment.getApplication()).getAppsForDevice("button-1").isEmpty());
    }
}
