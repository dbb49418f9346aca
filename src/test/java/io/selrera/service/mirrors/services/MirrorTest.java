/*
 * Checks two mirrors around setValue and clearValue. ExecutorMirror forwards calls to its backend
 * only while one is set and throws ServiceException otherwise. FlicServiceMirror tells its
 * lifecycle listeners when its value is set and cleared.
 */
package io.selrera.service.mirrors.services;

import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.executors.ExecutorEntry;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class MirrorTest {

    /** A mirror refuses calls until its backend is set, forwards them then, and refuses again once cleared. */
    @Test
    public void mirrorThrowsUntilItsBackendIsSetThenForwards() throws ServiceException {
        ExecutorMirror mirror = new ExecutorMirror();
        try {
            // No backend is set yet, so this must throw ServiceException. fail() is reached only
            // if it returns.
            mirror.setEnabled("hue", true);
            fail();
        } catch (ServiceException expected) {
        }

        final List<String> calls = new ArrayList<>();
        // The backend turns each call into a string in arrival order. getExecutor is not used by
        // this test.
        mirror.setValue(new ExecutorMirror.Backend() {
            @Override
            public void setEnabled(String id, boolean enabled) {
                calls.add("setEnabled " + id + " " + enabled);
            }

            @Override
            public void bind(String id, String session, boolean restore) {
                calls.add("bind " + id + " " + session + " " + restore);
            }

            @Override
            public void release(String session) {
                calls.add("release " + session);
            }

            @Override
            public <T extends ExecutorEntry> T getExecutor(String id) {
                return null;
            }
        });
        mirror.setEnabled("hue", true);
        mirror.bind("hue", "s1", false);
        mirror.release("s1");
        // The three calls arrive in order, with their arguments unchanged.
        assertEquals(Arrays.asList("setEnabled hue true", "bind hue s1 false", "release s1"), calls);

        // Clearing the backend brings back the refusal, now for release as well.
        mirror.clearValue();
        try {
            mirror.release("s1");
            fail();
        } catch (ServiceException expected) {
        }
    }

    /**
     * Lifecycle listeners hear onStop when the backend is set and onStart when it is cleared; one
     * added while a backend is set hears onStop at once, and a removed one hears nothing more.
     */
    @Test
    public void lifecycleListenersFollowTheBackend() {
        FlicServiceMirror mirror = new FlicServiceMirror();
        final List<String> events = new ArrayList<>();
        // Added before any value is set, so "a" hears nothing yet.
        mirror.addLifecycleListener("a", recorder("a", events));
        // Setting any value, here a plain Object, makes every registered listener hear onStop: "a
        // stop".
        mirror.setValue(new Object());
        // Added while a value is set, so "b" hears onStop at once: "b stop".
        mirror.addLifecycleListener("b", recorder("b", events));
        mirror.removeLifecycleListener("a");
        // "a" was removed, so only "b" hears onStart: "b start".
        mirror.clearValue();
        assertEquals(Arrays.asList("a stop", "b stop", "b start"), events);
    }

    private static ServiceMirror.Lifecycle recorder(final String name, final List<String> events) {
        return new ServiceMirror.Lifecycle() {
            @Override
            public void onStart() {
                events.add(name + " start");
            }

            @Override
            public void onStop() {
                events.add(name + " stop");
            }

            @Override
            public void onProgress(int progress) {
                events.add(name + " progress " + progress);
            }
        };
    }
}
