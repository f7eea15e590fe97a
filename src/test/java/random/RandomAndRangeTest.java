/*
 * Checks two utility types as called from Java: Random.Default must give varied ints, and IntRange
 * must act as a closed range whose empty forms all equal IntRange.Companion.getEMPTY() and hash to
 * -1.
 */
package random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import range.IntRange;

public class RandomAndRangeTest {
    @Test
    public void randomGivesIntsFromThePlatformGenerator() {
        Set<Integer> values = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            values.add(Random.Default.nextInt());
        }
        // Up to ten repeats in 100 draws are tolerated; a constant or short-cycle generator fails.
        assertTrue(values.size() > 90);
    }

    @Test
    public void intRangeHoldsItsBounds() {
        IntRange range = new IntRange(2, 5);
        // Both bounds lie inside the range.
        assertTrue(range.contains(2) && range.contains(5));
        assertFalse(range.contains(1) || range.contains(6));
        assertFalse(range.isEmpty());
        // The text form is start..end.
        assertEquals("2..5", range.toString());
        assertEquals(new IntRange(2, 5), range);
        assertEquals(new IntRange(2, 5).hashCode(), range.hashCode());
        assertNotEquals(new IntRange(2, 6), range);
    }

    @Test
    public void everyEmptyRangeIsEqual() {
        // A start above the end makes the range empty, whatever the bounds are.
        IntRange empty = new IntRange(5, 1);
        assertTrue(empty.isEmpty());
        assertFalse(empty.contains(3));
        assertEquals(IntRange.Companion.getEMPTY(), empty);
        // Every empty range hashes to -1, which fits all empty ranges being equal.
        assertEquals(-1, empty.hashCode());
        assertEquals(-1, IntRange.Companion.getEMPTY().hashCode());
    }
}
