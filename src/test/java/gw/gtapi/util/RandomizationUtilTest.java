/*
 * Checks RandomizationUtil's random helpers by drawing from them many times and asserting the
 * bounds, shapes and failures each one must keep. Range checks loop often enough that every
 * allowed value is almost certainly drawn, so an exact set comparison catches an off-by-one at
 * either end. Distribution checks use a zero weight and an even split so that their answers are
 * fixed despite the randomness.
 */
package gw.gtapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class RandomizationUtilTest {

    @Test
    public void numbersStayInTheirRanges() {
        Set<Integer> drawn = new HashSet<>();
        // 300 draws over only three possible values make it practically impossible to miss one, so
        // the set equality below stays stable.
        for (int i = 0; i < 300; i++) {
            drawn.add(RandomizationUtil.getRandomNumber(2, 5));
            int nonZero = RandomizationUtil.getRandomNonZeroInt(3);
            assertTrue(nonZero >= 1 && nonZero <= 3);
            // Whatever the middle argument does, the result must stay within the outer two, 10 and
            // 20.
            int bell = RandomizationUtil.getRandomBellCurve(10, 12, 20);
            assertTrue(bell >= 10 && bell <= 20);
        }
        // start inclusive, end exclusive
        assertEquals(Set.of(2, 3, 4), drawn);
        // An empty range, where start equals end, returns start instead of failing.
        assertEquals(5, RandomizationUtil.getRandomNumber(5, 5));
        // A start above the end is rejected, and the exact message text is pinned.
        assertEquals("Start (6) of range must be <= end (5) of range.",
                assertThrows(RuntimeException.class, () -> RandomizationUtil.getRandomNumber(6, 5)).getMessage());
    }

    @Test
    public void choicesAndDistributions() {
        // Empty input is handled differently by container type: a list gives null, while a set or
        // an array throws.
        assertNull(RandomizationUtil.getRandomFromList(List.of()));
        assertThrows(RuntimeException.class, () -> RandomizationUtil.getRandomFromSet(Set.of()));
        assertThrows(RuntimeException.class, () -> RandomizationUtil.getRandomFromArray(new Object[0]));

        Map<Object, Integer> weights = new LinkedHashMap<>();
        // A zero weight must never be picked, so every draw has to return "always".
        weights.put("never", 0);
        weights.put("always", 5);
        for (int i = 0; i < 50; i++) {
            assertEquals("always", RandomizationUtil.getRandomFromDistribution(weights));
        }
        assertThrows(RuntimeException.class, () -> RandomizationUtil.getRandomFromDistribution(Map.of()));

        Map<Object, Integer> even = new LinkedHashMap<>();
        even.put("a", 1);
        even.put("b", 1);
        even.put("c", 1);
        // 10 / 3 = 3.33 each: the carried remainders make 3, 4, 3
        assertEquals(Map.of("a", 3, "b", 4, "c", 3), RandomizationUtil.normaliseDistribution(10, even));
    }

    @Test
    public void stringsAndDates() {
        assertTrue(RandomizationUtil.getRandomAlphaString(12).matches("[a-zA-Z]{12}"));
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        for (int i = 0; i < 50; i++) {
            Date future = RandomizationUtil.getRandomDateFuture();
            calendar.setTime(future);
            // Each future date must be after now and at most 21 calendar years ahead of the
            // current year.
            assertTrue(future.after(new Date()) && calendar.get(Calendar.YEAR) <= thisYear + 21);
        }
        calendar.setTime(RandomizationUtil.getRandomDatePast());
        // A past date falls between 1979 and 2000 inclusive.
        assertTrue(calendar.get(Calendar.YEAR) >= 1979 && calendar.get(Calendar.YEAR) <= 2000);
    }
}
