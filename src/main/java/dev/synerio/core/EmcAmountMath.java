/*
 * Computes EMC totals and affordable counts with BigInteger so that products and quotients beyond
 * long range stay exact. Results are narrowed back to int counts by clamping rather than failing.
 */
package dev.synerio.core;

import java.math.BigInteger;

/** Overflow-safe accounting for integer EMC. */
public final class EmcAmountMath {
    private EmcAmountMath() {}

    public static BigInteger total(long unitPrice, int count) {
        if (unitPrice < 0) {
            throw new IllegalArgumentException("unitPrice must not be negative: " + unitPrice);
        }
        if (count < 0) {
            throw new IllegalArgumentException("count must not be negative: " + count);
        }
        if (unitPrice == 0 || count == 0) {
            return BigInteger.ZERO;
        }
        return BigInteger.valueOf(unitPrice).multiply(BigInteger.valueOf(count));
    }

    public static int affordableUnits(BigInteger balance, long unitPrice) {
        // A non-positive price or balance yields 0; otherwise, for example, a balance of 10 at
        // price 3 divides to 3 units.
        if (unitPrice <= 0 || balance.signum() <= 0) {
            return 0;
        }
        return clampToInt(balance.divide(BigInteger.valueOf(unitPrice)));
    }

    public static int clampToInt(BigInteger value) {
        if (value.signum() <= 0) {
            return 0;
        }
        // A positive value needing more than 31 bits exceeds Integer.MAX_VALUE and is clamped; for
        // example, 2^31 has bitLength 32 and returns Integer.MAX_VALUE.
        if (value.bitLength() > Integer.SIZE - 1) {
            return Integer.MAX_VALUE;
        }
        return value.intValueExact();
    }

    public static int min(int first, int... rest) {
        int result = first;
        for (int candidate : rest) {
            result = Math.min(result, candidate);
        }
        // Negative inputs are floored at zero: min(5, -3) returns 0.
        return Math.max(0, result);
    }

    public static BigInteger subtractOrThrow(BigInteger balance, BigInteger cost) {
        BigInteger result = balance.subtract(cost);
        if (result.signum() < 0) {
            throw new IllegalStateException("EMC balance would go negative: " + balance + " - " + cost);
        }
        return result;
    }
}
