/*
 * Checks that the BrirotoRemote given by BrirotoProviderService for a fresh executer signs in and
 * out, with loggedIn following each step and each outcome reported once through its callback.
 */
package io.selrera.service.android.actions.cache.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.selrera.actions.android.providers.BrirotoProviderExecuter;
import io.selrera.service.android.cache.providers.BrirotoProvider.BrirotoRemote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrirotoProviderServiceTest {

    @Test
    public void signingInAndOutIsReportedToTheCaller() throws Exception {
        // The remote is taken straight from the service, with no parcel or binder in between.
        BrirotoRemote remote = new BrirotoProviderService().getRemoteProvider(new BrirotoProviderExecuter());
        final List<String> results = new ArrayList<>();

        remote.login(new BrirotoRemote.ResultCallback() {
            @Override public void onSuccess() { results.add("signed in"); }
            @Override public void onError() { results.add("sign-in failed"); }
        });
        // Checked as soon as login returns, without waiting, so the sign-in and its callback must
        // be complete by then.
        assertTrue(remote.loggedIn());
        remote.logout(new BrirotoRemote.ActionCallback() {
            @Override public void onSuccess() { results.add("signed out"); }
            @Override public void onError() { results.add("sign-out failed"); }
        });
        assertFalse(remote.loggedIn());

        // The exact list means each call reported success once and no error callback fired.
        assertEquals(Arrays.asList("signed in", "signed out"), results);
    }
}
