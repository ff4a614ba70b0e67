/*
 * Tests IterableMap, a map that keeps insertion order and whose iterators see changes made while
 * they run. The cases cover removals and additions during iteration, where ascending, descending
 * and addition-following iterators stop, the eldest and newest ends, and equality that depends on
 * order.
 */
package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class IterableMapTest {
    private static IterableMap<String, Integer> mapOf(String... keys) {
        IterableMap<String, Integer> map = new IterableMap<>();
        // Each key's value is the char code of its first letter, so "a" maps to 97; putIfAbsent
        // lets a repeated key keep its first value.
        for (int i = 0; i < keys.length; i++)
            map.putIfAbsent(keys[i], (int) keys[i].charAt(0));
        return map;
    }

    private static List<String> keys(Iterator<Map.Entry<String, Integer>> it) {
        List<String> keys = new ArrayList<>();
        while (it.hasNext())
            keys.add(it.next().getKey());
        return keys;
    }

    @Test
    public void changesWhileIteratingReachTheIterators() {
        IterableMap<String, Integer> map = mapOf("a", "b", "c");
        // putIfAbsent on a present key returns the existing value (97) and leaves it in place, as
        // the later toString with a=97 confirms.
        assertEquals(Integer.valueOf('a'), map.putIfAbsent("a", 9));

        List<String> seen = new ArrayList<>();
        // Removing "b" while the loop stands on "a" reaches the running iterator: it goes straight
        // on to "c".
        for (Map.Entry<String, Integer> e : map) {
            seen.add(e.getKey());
            if (e.getKey().equals("a"))
                map.remove("b");
        }
        assertEquals(Arrays.asList("a", "c"), seen);

        seen.clear();
        // Unlike the plain iterator, this one also reaches keys added after it began: "d", put
        // after the second key, is visited.
        for (Iterator<Map.Entry<String, Integer>> it = map.iteratorWithAdditions(); it.hasNext(); ) {
            seen.add(it.next().getKey());
            if (seen.size() == 2)
                map.putIfAbsent("d", (int) 'd');
        }
        assertEquals(Arrays.asList("a", "c", "d"), seen);

        assertEquals(Arrays.asList("d", "c", "a"), keys(map.descendingIterator()));
        assertEquals("a", map.eldest().getKey());
        assertEquals("d", map.newest().getKey());
        assertEquals(3, map.size());
        assertEquals("[a=97, c=99, d=100]", map.toString());
    }

    @Test
    public void iteratorsStopAtTheEndTheyStartedWithOrItsPredecessor() {
        IterableMap<String, Integer> map = mapOf("a", "b", "c");
        Iterator<Map.Entry<String, Integer>> ascending = map.iterator();
        Iterator<Map.Entry<String, Integer>> descending = map.descendingIterator();
        ascending.next();
        // The ascending iterator's end was "c" when it was created; once "c" is removed it stops
        // at the predecessor "b", so the later "d" is not reached.
        map.putIfAbsent("d", (int) 'd');
        map.remove("c");
        assertEquals(Arrays.asList("b"), keys(ascending));
        map.remove("b");
        assertEquals(Arrays.asList("a"), keys(descending));

        Iterator<Map.Entry<String, Integer>> withAdditions = map.iteratorWithAdditions();
        assertEquals("a", withAdditions.next().getKey());
        map.remove("a");
        // Even with its last returned entry "a" removed, the additions iterator carries on to "d".
        assertEquals(Arrays.asList("d"), keys(withAdditions));
        map.remove("d");
        assertNull(map.eldest());
        assertNull(map.newest());
        assertEquals(0, map.size());
    }

    @Test
    public void mapsWithTheSameEntriesInTheSameOrderAreEqual() {
        // Equality and hashCode follow the entries and their order: the same keys in another
        // order, or a shorter prefix, are not equal.
        assertEquals(mapOf("a", "b"), mapOf("a", "b"));
        assertEquals(mapOf("a", "b").hashCode(), mapOf("a", "b").hashCode());
        assertNotEquals(mapOf("a", "b"), mapOf("b", "a"));
        assertNotEquals(mapOf("a"), mapOf("a", "b"));
    }
}
