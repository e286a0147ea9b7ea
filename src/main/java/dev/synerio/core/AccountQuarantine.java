/*
 * Holds the set of isolated accounts that callers check, add to and remove from. quarantine and
 * release return whether membership actually changed, which lets callers react only to the first
 * isolation or an actual release. describeRollbackFailure builds the log text that accompanies
 * such an isolation.
 */
package dev.synerio.core;

import dev.synerio.api.EmcAccountId;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

/** Accounts isolated after a balance rollback could not be applied. */
public final class AccountQuarantine {
    private final Set<EmcAccountId> isolated = new HashSet<>();

    public boolean isQuarantined(EmcAccountId account) {
        return isolated.contains(account);
    }

    public boolean quarantine(EmcAccountId account) {
        return isolated.add(account);
    }

    public boolean release(EmcAccountId account) {
        return isolated.remove(account);
    }

    public void releaseAll() {
        isolated.clear();
    }

    public int count() {
        return isolated.size();
    }

    /** Renders only identifiers and exact amounts. */
    public static String describeRollbackFailure(
        EmcAccountId account,
        BigInteger intendedBalance,
        BigInteger writtenBalance
    ) {
        return "account=" + account.shortForm() + " intendedBalance=" + intendedBalance +
            " writtenBalance=" + writtenBalance;
    }
}
