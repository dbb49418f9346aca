/*
 * Checks two things. First, an observable value notifies its bound listeners once per key and
 * drops a listener by key. Second, a composite condition is valid only when every child is, and it
 * compares and hashes by its children in order. Text is a minimal observable that is valid while
 * its string is non-null. Form groups two Texts through getChildren.
 */
package io.selrera.core.java.observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.CompositeCondition;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ObservableValueTest {
    /** A text field: valid when it holds text. */
    static class Text extends ObservableValue<Text, ScalarValue<String>> {
        Text(String text) { super(new ScalarValue<>(text)); }
        @Override public boolean isValid() { return getValue().value != null; }
    }

    /** Settings made of two text fields. */
    static class Form extends CompositeCondition {
        final Text first, second;
        Form(Text first, Text second) { this.first = first; this.second = second; }
        @Override public Bindable<?>[] getChildren() { return new Bindable<?>[] {first, second}; }
    }

    /**
     * Each link call records "key=value", using the value read from the notifying bindable. The
     * tests can then count the calls and tell which keys received them.
     */
    static Linkable<ScalarValue<String>> listener(final String key, final List<String> seen) {
        return new Linkable<ScalarValue<String>>() {
            @Override public void link(Bindable<ScalarValue<String>> other) { seen.add(key + "=" + other.getData().value); }
            @Override public String getKey() { return key; }
        };
    }

    @Test
    public void boundListenersHearUpdatesOncePerKeyUntilRemoved() {
        List<String> seen = new ArrayList<>();
        Text name = new Text("lamp");
        name.bind(listener("ui", seen));
        // A second listener under the same key "ui". The test expects only one "ui" entry after
        // notifying, so a repeated key adds no second call.
        name.bind(listener("ui", seen));
        name.bind(listener("sync", seen));
        name.notifyUpdated();
        assertEquals(2, seen.size());
        assertTrue(seen.contains("ui=lamp") && seen.contains("sync=lamp"));

        // Removal is by key, so the "ui" listener goes and "sync" stays. The list is cleared next
        // so that only calls from the second notification are counted.
        name.removeListener("ui");
        seen.clear();
        name.notifyUpdated();
        assertEquals(List.of("sync=lamp"), seen);
    }

    @Test
    public void aCompositeIsValidOnlyWhenEveryChildIsAndEqualsByChildren() {
        assertTrue(new Form(new Text("a"), new Text("b")).isValid());
        assertFalse(new Form(new Text("a"), new Text(null)).isValid());
        assertEquals(new Form(new Text("a"), new Text("b")), new Form(new Text("a"), new Text("b")));
        assertEquals(new Form(new Text("a"), new Text("b")).hashCode(), new Form(new Text("a"), new Text("b")).hashCode());
        // The children are the same but swapped, so the Forms are not equal: child order is part
        // of equality.
        assertNotEquals(new Form(new Text("a"), new Text("b")), new Form(new Text("b"), new Text("a")));
    }
}
