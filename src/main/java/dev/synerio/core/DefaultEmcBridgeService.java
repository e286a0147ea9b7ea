/*
 * Implements the public EMC facade over a platform gateway. Reads answer unavailable or zero off
 * the server thread or for quarantined accounts. Burn and materialize run a fixed sequence: thread
 * check, count check, quarantine check, per-account reentrancy lease, writability check, then a
 * gateway transaction. After a committed balance change both caches are invalidated and listeners
 * are notified. A failed sync restores the balance, and when even that restore fails the account
 * is quarantined.
 */
package dev.synerio.core;

import dev.synerio.api.AccountAvailability;
import dev.synerio.api.AccountDiagnostics;
import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.BurnRequest;
import dev.synerio.api.BurnResult;
import dev.synerio.api.EmcAccountId;
import dev.synerio.api.EmcAccountSnapshot;
import dev.synerio.api.EmcBridgeListener;
import dev.synerio.api.EmcBridgeService;
import dev.synerio.api.MaterializeRequest;
import dev.synerio.api.MaterializeResult;
import dev.synerio.api.ResultCode;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Version-neutral transaction core behind the public EMC facade. */
public final class DefaultEmcBridgeService implements EmcBridgeService {
    private final EmcAccountGateway gateway;
    private final BridgeEventDispatcher dispatcher;
    private final SnapshotCoordinator snapshots;
    private final PreviewCoordinator previews;
    /**
     * Instance-local, so reentrancy is detected only among operations that go through this service
     * object.
     */
    private final AccountOperationGuard guard = new AccountOperationGuard();
    private final AccountQuarantine quarantine = new AccountQuarantine();
    /**
     * Entries are created lazily by record or markSuccess and removed only by reset.
     */
    private final Map<EmcAccountId, DiagnosticsState> diagnostics = new HashMap<>();
    private final BridgePolicy policy;
    private final BridgeLog log;

    public DefaultEmcBridgeService(
        EmcAccountGateway gateway,
        BridgeEventDispatcher dispatcher,
        BridgePolicy policy,
        BridgeLog log
    ) {
        this.gateway = Objects.requireNonNull(gateway, "gateway");
        this.dispatcher = Objects.requireNonNull(dispatcher, "dispatcher");
        this.policy = Objects.requireNonNull(policy, "policy");
        this.log = Objects.requireNonNull(log, "log");
        this.snapshots = new SnapshotCoordinator(gateway);
        this.previews = new PreviewCoordinator(gateway, policy);
    }

    @Override
    public AccountAvailability availability(EmcAccountId account) {
        Objects.requireNonNull(account, "account");
        // Quarantine is checked before the gateway is asked, so an isolated account reports
        // UNAVAILABLE whatever persistence says.
        if (!gateway.isOnServerThread() || quarantine.isQuarantined(account)) {
            return AccountAvailability.UNAVAILABLE;
        }
        return gateway.availability(account);
    }

    @Override
    public EmcAccountSnapshot snapshot(EmcAccountId account) {
        Objects.requireNonNull(account, "account");
        if (!gateway.isOnServerThread() || quarantine.isQuarantined(account)) {
            return EmcAccountSnapshot.unavailable(account, AccountAvailability.UNAVAILABLE);
        }
        return snapshots.snapshot(account);
    }

    @Override
    public int maxStackSize(BridgeItemKey itemKey) {
        Objects.requireNonNull(itemKey, "itemKey");
        return gateway.maxStackSize(itemKey);
    }

    @Override
    public int previewExtractable(EmcAccountId account, BridgeItemKey itemKey) {
        Objects.requireNonNull(account, "account");
        Objects.requireNonNull(itemKey, "itemKey");
        if (!gateway.isOnServerThread() || quarantine.isQuarantined(account)) {
            return 0;
        }
        return previews.extractable(account, itemKey);
    }

    @Override
    public AccountDiagnostics diagnostics(EmcAccountId account) {
        Objects.requireNonNull(account, "account");
        // Off-thread callers get WRONG_THREAD as the refusal without it being recorded, so stored
        // state is untouched.
        if (!gateway.isOnServerThread()) {
            return new AccountDiagnostics(account, AccountAvailability.UNAVAILABLE, 0, ResultCode.WRONG_THREAD,
                0, 0, false);
        }
        // An account never touched by burn or materialize has no state, so the tick reads 0 and
        // the refusal null.
        DiagnosticsState state = diagnostics.get(account);
        return new AccountDiagnostics(
            account,
            gateway.availability(account),
            state == null ? 0 : state.lastSuccessTick,
            state == null ? null : state.lastRefusal,
            gateway.knowledgeGeneration(account),
            gateway.priceGeneration(),
            quarantine.isQuarantined(account)
        );
    }

    @Override
    public BurnResult burn(BurnRequest request) {
        Objects.requireNonNull(request, "request");
        EmcAccountId account = request.account();
        if (!gateway.isOnServerThread()) {
            return BurnResult.refused(ResultCode.WRONG_THREAD);
        }
        // Zero or negative counts are refused as NO_OP before any lease or transaction is taken.
        if (request.count() <= 0) {
            return BurnResult.refused(record(account, ResultCode.NO_OP));
        }
        if (quarantine.isQuarantined(account)) {
            return BurnResult.refused(record(account, ResultCode.UNAVAILABLE));
        }
        // A null lease means another burn or materialize for this account is still running further
        // up the call stack, for example a listener re-entering from balanceChanged.
        AccountOperationGuard.Lease lease = guard.tryAcquire(account);
        if (lease == null) {
            return BurnResult.refused(record(account, ResultCode.REENTRANT));
        }
        // The inner transaction closes before the lease, so the account stays reserved until the
        // gateway transaction has ended.
        try (lease) {
            AccountAvailability availability = gateway.availability(account);
            if (!availability.isWritable()) {
                return BurnResult.refused(record(account, availability.refusalCode()));
            }
            try (AccountTransaction tx = gateway.open(account)) {
                // try-with-resources skips close for a null resource, so returning here does not
                // throw.
                if (tx == null) {
                    return BurnResult.refused(record(account, ResultCode.UNAVAILABLE));
                }
                return burnWithin(tx, request);
            }
        }
    }

    private BurnResult burnWithin(AccountTransaction tx, BurnRequest request) {
        EmcAccountId account = request.account();
        BridgeItemKey key = request.itemKey();
        long unitPrice = tx.sellValue(key);
        if (unitPrice <= 0) {
            return BurnResult.refused(record(account, ResultCode.NO_EMC_VALUE));
        }
        int count = request.count();
        // The gain stays exact beyond long range; for example, a price of 2^62 times a count of 4
        // gives 2^64.
        BigInteger gain = EmcAmountMath.total(unitPrice, count);
        // A simulation returns the would-be result without touching balance, knowledge or caches.
        if (!request.mode().isExecute()) {
            return BurnResult.accepted(count, gain);
        }

        BigInteger before = tx.balance();
        BigInteger after = before.add(gain);
        // The balance is written first so that a failure while learning or syncing can be undone
        // by restoring before.
        tx.setBalance(after);
        try {
            // Knowledge is added only when policy allows it and the item is not yet known;
            // addKnowledge's result decides whether a knowledge sync is sent.
            boolean learned = policy.learnOnBurn() && !tx.isKnown(key) && tx.addKnowledge(key);
            if (learned) {
                tx.syncKnowledgeChange(key, false);
            }
            tx.syncEmc();
        } catch (RuntimeException | LinkageError failure) {
            rollback(tx, account, before, after, failure);
            // The original failure is rethrown after rollback, so success bookkeeping, cache
            // invalidation and the balance event are all skipped.
            throw failure;
        }
        // Reached only after the sync succeeded. It records the tick, clears the last refusal,
        // drops both cached views and notifies listeners, all while the lease is still held.
        markSuccess(account);
        snapshots.invalidate(account);
        previews.invalidate(account);
        dispatcher.balanceChanged(account);
        return BurnResult.accepted(count, gain);
    }

    @Override
    public MaterializeResult materialize(MaterializeRequest request) {
        Objects.requireNonNull(request, "request");
        EmcAccountId account = request.account();
        if (!gateway.isOnServerThread()) {
            return MaterializeResult.refused(ResultCode.WRONG_THREAD);
        }
        if (request.requestedCount() <= 0) {
            return MaterializeResult.refused(record(account, ResultCode.NO_OP));
        }
        if (quarantine.isQuarantined(account)) {
            return MaterializeResult.refused(record(account, ResultCode.UNAVAILABLE));
        }
        AccountOperationGuard.Lease lease = guard.tryAcquire(account);
        if (lease == null) {
            return MaterializeResult.refused(record(account, ResultCode.REENTRANT));
        }
        try (lease) {
            AccountAvailability availability = gateway.availability(account);
            if (!availability.isWritable()) {
                return MaterializeResult.refused(record(account, availability.refusalCode()));
            }
            try (AccountTransaction tx = gateway.open(account)) {
                if (tx == null) {
                    return MaterializeResult.refused(record(account, ResultCode.UNAVAILABLE));
                }
                return materializeWithin(tx, request);
            }
        }
    }

    private MaterializeResult materializeWithin(AccountTransaction tx, MaterializeRequest request) {
        EmcAccountId account = request.account();
        BridgeItemKey key = request.itemKey();
        // The order of checks decides the reported code; for example, an unknown item that also
        // has no value reports NOT_KNOWN.
        if (!tx.isKnown(key)) {
            return MaterializeResult.refused(record(account, ResultCode.NOT_KNOWN));
        }
        long unitPrice = tx.value(key);
        if (unitPrice <= 0) {
            return MaterializeResult.refused(record(account, ResultCode.NO_EMC_VALUE));
        }
        int maxStack = tx.maxStackSize(key);
        if (maxStack <= 0) {
            return MaterializeResult.refused(record(account, ResultCode.UNAVAILABLE));
        }
        BigInteger balance = tx.balance();
        // For example, a balance of 100 at price 30 gives 3 affordable units; a request of 5 with
        // a stack size of 64 then accepts 3 units at a cost of 90.
        int affordable = EmcAmountMath.affordableUnits(balance, unitPrice);
        if (affordable <= 0) {
            return MaterializeResult.refused(record(account, ResultCode.INSUFFICIENT_EMC));
        }
        int accepted = EmcAmountMath.min(request.requestedCount(), affordable, maxStack);
        if (accepted <= 0) {
            return MaterializeResult.refused(record(account, ResultCode.INSUFFICIENT_EMC));
        }
        BigInteger cost = EmcAmountMath.total(unitPrice, accepted);
        if (!request.mode().isExecute()) {
            return MaterializeResult.produced(accepted, cost);
        }

        // Throws instead of writing a negative balance, and does so before setBalance, so nothing
        // has changed on that path.
        BigInteger after = EmcAmountMath.subtractOrThrow(balance, cost);
        tx.setBalance(after);
        try {
            tx.syncEmc();
        } catch (RuntimeException | LinkageError failure) {
            // Restores the balance that was read before the debit.
            rollback(tx, account, balance, after, failure);
            throw failure;
        }
        markSuccess(account);
        snapshots.invalidate(account);
        previews.invalidate(account);
        dispatcher.balanceChanged(account);
        return MaterializeResult.produced(accepted, cost);
    }

    @Override
    public void addListener(EmcBridgeListener listener) {
        dispatcher.add(listener);
    }

    @Override
    public void removeListener(EmcBridgeListener listener) {
        dispatcher.remove(listener);
    }

    public void onKnowledgeChanged(EmcAccountId account) {
        snapshots.invalidate(account);
        previews.invalidate(account);
        dispatcher.knowledgeChanged(account);
    }

    /**
     * A price change affects every account, so both caches are cleared entirely and listeners
     * receive the gateway's current price generation.
     */
    public void onEmcMappingChanged() {
        snapshots.invalidateAll();
        previews.invalidateAll();
        dispatcher.emcMappingChanged(gateway.priceGeneration());
    }

    public void onAvailabilityChanged(EmcAccountId account) {
        snapshots.invalidate(account);
        previews.invalidate(account);
        // Listeners receive availability as this service reports it, so a quarantined account is
        // announced as UNAVAILABLE.
        dispatcher.availabilityChanged(account, availability(account));
    }

    /**
     * Clearing the guard also frees accounts whose leases are still open.
     */
    public void reset() {
        snapshots.invalidateAll();
        previews.invalidateAll();
        guard.clear();
        quarantine.releaseAll();
        diagnostics.clear();
    }

    public boolean isQuarantined(EmcAccountId account) {
        return quarantine.isQuarantined(account);
    }

    /**
     * Only an actual removal invalidates the snapshot and announces the new availability.
     */
    public boolean releaseQuarantine(EmcAccountId account) {
        boolean released = quarantine.release(account);
        if (released) {
            snapshots.invalidate(account);
            dispatcher.availabilityChanged(account, availability(account));
        }
        return released;
    }

    private void rollback(
        AccountTransaction tx,
        EmcAccountId account,
        BigInteger intendedBalance,
        BigInteger writtenBalance,
        Throwable cause
    ) {
        try {
            // Restores intendedBalance, the value before the change; writtenBalance appears only
            // in the failure message.
            tx.setBalance(intendedBalance);
            log.warn("Rolled back EMC balance after a failed transaction for " + account.shortForm(), cause);
        } catch (RuntimeException | LinkageError restoreFailure) {
            // Attaching the original failure as suppressed keeps both exceptions in the log; the
            // caller still rethrows the original.
            restoreFailure.addSuppressed(cause);
            // quarantine returns false for an account that is already isolated, so the severe log
            // and the event happen once per isolation.
            if (quarantine.quarantine(account)) {
                log.severe(
                    "EMC rollback failed; account isolated. " + AccountQuarantine.describeRollbackFailure(
                        account,
                        intendedBalance,
                        writtenBalance
                    ),
                    restoreFailure
                );
                snapshots.invalidate(account);
                dispatcher.accountQuarantined(account);
            }
        }
    }

    private ResultCode record(EmcAccountId account, ResultCode code) {
        // Returning the code lets callers record a refusal and return it in one expression.
        diagnostics.computeIfAbsent(account, ignored -> new DiagnosticsState()).lastRefusal = code;
        return code;
    }

    private void markSuccess(EmcAccountId account) {
        DiagnosticsState state = diagnostics.computeIfAbsent(account, ignored -> new DiagnosticsState());
        // A success clears the last refusal, so diagnostics show only refusals made since the
        // latest committed operation.
        state.lastSuccessTick = gateway.currentTick();
        state.lastRefusal = null;
    }

    /**
     * Mutable per-account record; lastSuccessTick stays 0 until the first committed operation.
     */
    private static final class DiagnosticsState {
        private long lastSuccessTick;
        private ResultCode lastRefusal;
    }
}
