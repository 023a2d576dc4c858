/*
 * Checks that next() adds one with carry, {0, 1, 2} becoming {3} as 7 becomes 8, and that diff
 * gives every changed bit.
 */
package beldetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BitPatternTest {

    @Test
    void nextCarriesAndDiffMarksTheChangedBits() {
        BitPattern count = new BitPattern(4);
        count.set(0, 3);
        BitPattern before = (BitPattern) count.clone();
        count.next();
        assertEquals("{3}", count.toString());
        assertEquals("{0, 1, 2, 3}", count.diff(before, count).toString());
        assertEquals("{0, 1, 2}", before.toString());
    }
}
