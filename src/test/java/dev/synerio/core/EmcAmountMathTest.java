/*
 * Checks the EmcAmountMath helpers at edge values. total gives the exact BigInteger product and
 * rejects a negative price. affordableUnits floors balance over price and clamps to between 0 and
 * Integer.MAX_VALUE, clampToInt and min also stay in that range, and subtractOrThrow refuses a
 * negative result.
 */
package dev.synerio.core;

import static dev.synerio.core.EmcAmountMath.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class EmcAmountMathTest {

    @Test
    void totalsAreExactAndAffordabilityFloorsAndClamps() {
        BigInteger maxLong = BigInteger.valueOf(Long.MAX_VALUE);
        assertEquals(maxLong.multiply(BigInteger.valueOf(Integer.MAX_VALUE)),
            total(Long.MAX_VALUE, Integer.MAX_VALUE));
        assertThrows(IllegalArgumentException.class, () -> total(-1, 1));

        // 1000 / 64 = 15.625 floors to 15; a balance below the price, a negative balance and a
        // zero price all give 0.
        assertEquals(15, affordableUnits(BigInteger.valueOf(1000), 64));
        assertEquals(0, affordableUnits(BigInteger.valueOf(63), 64));
        assertEquals(0, affordableUnits(BigInteger.valueOf(-1000), 1));
        assertEquals(0, affordableUnits(BigInteger.valueOf(1000), 0));
        assertEquals(Integer.MAX_VALUE, affordableUnits(maxLong, 1));
    }

    @Test
    void clampToIntAndMinStayWithinZeroAndIntMax() {
        BigInteger twoTo31 = BigInteger.ONE.shiftLeft(31);
        assertEquals(Integer.MAX_VALUE - 1, clampToInt(twoTo31.subtract(BigInteger.TWO)));
        assertEquals(Integer.MAX_VALUE, clampToInt(twoTo31.subtract(BigInteger.ONE)));
        assertEquals(Integer.MAX_VALUE, clampToInt(twoTo31));
        assertEquals(0, clampToInt(BigInteger.valueOf(-5)));

        assertEquals(2, min(5, 2, 9));
        // A negative argument never comes through: the minimum is held at 0.
        assertEquals(0, min(5, -3));
    }

    @Test
    void subtractOrThrowRefusesToGoNegative() {
        assertEquals(BigInteger.ZERO, subtractOrThrow(BigInteger.TEN, BigInteger.TEN));
        assertThrows(IllegalStateException.class, () -> subtractOrThrow(BigInteger.TEN, BigInteger.valueOf(20)));
    }
}
