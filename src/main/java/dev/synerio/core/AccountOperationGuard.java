/*
 * Marks an account busy in a set. tryAcquire returns a Lease only when the account was not already
 * marked, and closing the Lease unmarks it, so try-with-resources frees the account on every exit
 * path.
 */
package dev.synerio.core;

import dev.synerio.api.EmcAccountId;

import java.util.HashSet;
import java.util.Set;

/** Rejects nested operations against the same account while the first remains active. */
final class AccountOperationGuard {
    private final Set<EmcAccountId> active = new HashSet<>();

    Lease tryAcquire(EmcAccountId account) {
        return active.add(account) ? new Lease(account) : null;
    }

    boolean isActive(EmcAccountId account) {
        return active.contains(account);
    }

    void clear() {
        active.clear();
    }

    final class Lease implements AutoCloseable {
        private final EmcAccountId account;
        private boolean released;

        private Lease(EmcAccountId account) {
            this.account = account;
        }

        @Override
        public void close() {
            // The released flag makes repeated close calls remove the account only once, so they
            // cannot unmark a later lease for the same account.
            if (!released) {
                released = true;
                active.remove(account);
            }
        }
    }
}
