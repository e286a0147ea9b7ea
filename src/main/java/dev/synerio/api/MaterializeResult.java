package dev.synerio.api;

import java.math.BigInteger;
import java.util.Objects;

/**
 * Outcome of an attempt that may have moved EMC.
 *
 * @param code the outcome
 * @param producedCount how many copies actually landed; only meaningful when
 *     {@code code} is {@link ResultCode#SUCCESS}, otherwise zero
 * @param emcSpent EMC removed from the network; zero when nothing was spent
 */
public record MaterializeResult(ResultCode code, int producedCount, BigInteger emcSpent) {

    /**
     * Checks run in this order so a null argument fails as a null error before any range check
     * reads it.
     */
    public MaterializeResult {
        Objects.requireNonNull(code, "code");
        Objects.requireNonNull(emcSpent, "emcSpent");
        if (producedCount < 0) {
            throw new IllegalArgumentException("producedCount must not be negative: " + producedCount);
        }
        if (emcSpent.signum() < 0) {
            throw new IllegalArgumentException("emcSpent must not be negative: " + emcSpent);
        }
        // A refusal must report neither produced copies nor spent EMC.
        if (!code.isSuccess() && (producedCount != 0 || emcSpent.signum() != 0)) {
            throw new IllegalArgumentException("refusal must not report progress: " + code);
        }
    }

    /** A refusal: nothing happened and nothing was spent. */
    public static MaterializeResult refused(ResultCode code) {
        // The canonical constructor accepts SUCCESS with zero copies and zero EMC, so refusals are
        // gated here instead.
        if (code.isSuccess()) {
            throw new IllegalArgumentException("not a refusal: " + code);
        }
        return new MaterializeResult(code, 0, BigInteger.ZERO);
    }

    /** An accepted request, guaranteed not to be zero copies. */
    public static MaterializeResult produced(int producedCount, BigInteger emcSpent) {
        // Zero is rejected only here; a negative emcSpent is still caught by the constructor.
        if (producedCount <= 0) {
            throw new IllegalArgumentException("accepted materialize needs a positive count: " + producedCount);
        }
        return new MaterializeResult(ResultCode.SUCCESS, producedCount, emcSpent);
    }

    public boolean isSuccess() {
        return code.isSuccess();
    }
}
