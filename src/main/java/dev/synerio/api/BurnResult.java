package dev.synerio.api;

import java.math.BigInteger;
import java.util.Objects;

/**
 * Outcome of a burn.
 *
 * <p>{@code acceptedCount} is the number of items that were (or, in a simulate,
 * would be) consumed. It is zero for every refusal. Callers compute the
 * {@linkplain #remainder(int) remainder} against the count they offered.
 */
public record BurnResult(ResultCode code, int acceptedCount, BigInteger emcGained) {

    public BurnResult {
        Objects.requireNonNull(code, "code");
        Objects.requireNonNull(emcGained, "emcGained");
        if (acceptedCount < 0) {
            throw new IllegalArgumentException("acceptedCount must not be negative: " + acceptedCount);
        }
        if (emcGained.signum() < 0) {
            throw new IllegalArgumentException("emcGained must not be negative: " + emcGained);
        }
        // A refusal may not carry progress. Callers can rely on zero counts and zero EMC for any
        // failure.
        if (!code.isSuccess() && (acceptedCount != 0 || emcGained.signum() != 0)) {
            throw new IllegalArgumentException("refusal must not report progress: " + code);
        }
    }

    public static BurnResult refused(ResultCode code) {
        if (code.isSuccess()) {
            throw new IllegalArgumentException("not a refusal: " + code);
        }
        return new BurnResult(code, 0, BigInteger.ZERO);
    }

    public static BurnResult accepted(int acceptedCount, BigInteger emcGained) {
        // A success needs at least one item, but emcGained may be zero.
        if (acceptedCount <= 0) {
            throw new IllegalArgumentException("accepted burn needs a positive count: " + acceptedCount);
        }
        return new BurnResult(ResultCode.SUCCESS, acceptedCount, emcGained);
    }

    public boolean isSuccess() {
        return code.isSuccess();
    }

    /** Items offered but not accepted, given the original offered count. Never negative. */
    public int remainder(int offered) {
        // If 64 are offered and 40 accepted, this gives 24. If 70 are accepted against 64 offered,
        // it gives 0.
        return Math.max(0, offered - acceptedCount);
    }
}
