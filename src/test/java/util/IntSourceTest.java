package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric: Kotlin's default random reads android.os.Build, which a plain JVM cannot initialise. */
@RunWith(RobolectricTestRunner.class)
public class IntSourceTest {
    @Test
    public void theDefaultSourceGivesRandomIntsOfTheAskedBitCount() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            for (IntSource source : new IntSource[] {IntSource.getDefault(), IntSource.Companion}) {
                int value = source.nextBits(4);
                assertTrue(value >= 0 && value < 16);
                seen.add(value);
            }
        }
        assertTrue(seen.size() > 1);
        assertEquals(0, IntSource.Companion.nextBits(0));
    }
}
