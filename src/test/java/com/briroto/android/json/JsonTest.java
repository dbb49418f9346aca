/*
 * Exercises Json.parse and Json.stringify through Value: the readme round trip, escapes and
 * nesting, a top-level scalar surrounded by comments, NaN output, and a truncated block comment.
 * The expected strings require output that keeps keys in insertion order and uses compact
 * separators without spaces.
 */
package com.briroto.android.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briroto.android.common.Value;
import com.briroto.android.support.PropertyValue;

import org.junit.Test;

public class JsonTest
{
    /** The README's example, as written there. */
    @Test
    public void readmeExample()
    {
        Value share = Json.parse("{\"ticket\":\"t1\",\"expires\":5400000,\"viewers\":[\"ann\",\"bo\"]}");
        long expires = share.getLong("expires");
        share.put("note", "on my way");
        String text = Json.stringify(share);

        assertEquals(5400000, expires);
        // The added key comes last, after the parsed keys in their input order.
        assertEquals("{\"ticket\":\"t1\",\"expires\":5400000,\"viewers\":[\"ann\",\"bo\"],\"note\":\"on my way\"}", text);
    }

    @Test
    public void parsesEscapesNestingAndEveryScalarTypeAndWritesThemBack()
    {
        String text = "{\"name\":\"say \\\"hi\\\"\\n\\u00e9\",\"n\":-42,\"d\":2.5,\"ok\":true,\"none\":null,"
                + "\"list\":[1,[],{\"k\":\"v\"},false],\"map\":{\"inner\":{\"x\":[2]}},\"last\":\"\"}";

        Value value = Json.parse(text);

        assertEquals(2, value.getType());
        assertEquals("say \"hi\"\n\u00e9", value.getString("name"));
        assertEquals(-42, value.getLong("n"));
        assertEquals(2.5, value.get("d").getDouble(), 0);
        assertTrue(value.get("ok").getBoolean());
        assertEquals(64, value.get("none").getType());
        Value list = value.get("list");
        assertEquals(4, list.size());
        // Element 1 is the empty array, so its size is 0.
        assertEquals(0, list.getElement(1).size());
        assertEquals("v", list.getElement(2).getString("k"));
        assertFalse(list.getElement(3).getBoolean());
        // The chain of lookups reaches the single number inside the nested array x.
        assertEquals(2, value.get("map").get("inner").get("x").getElement(0).getLong());
        assertEquals(text.replace("\\u00e9", "\u00e9"), Json.stringify(value));
        // The value must match a reparse of its own output.
        assertTrue(value.matches(Json.parse(Json.stringify(value))));
    }

    @Test
    public void parsesTopLevelScalarAfterCommentsAndWritesNaNAsNull()
    {
        // A block comment before and a line comment after a bare number are both skipped.
        Value value = Json.parse("/* block */ 7 // line");

        assertEquals(8, value.getType());
        assertEquals(7, value.getLong());
        // NaN has no JSON form, and the writer emits null for it.
        assertEquals("null", Json.stringify(new PropertyValue(Double.NaN)));
    }

    @Test
    public void blockCommentCutShortAfterItsStarIsRefused()
    {
        // A block comment ending in a star with no closing slash makes parse return null rather
        // than throw.
        assertNull(Json.parse("/* note *"));
    }
}
