/*
 * Drives DefaultEmcBridgeService against FakeAccount, a single object that acts as gateway,
 * transaction and read-only view, so each test sets balance, prices, knowledge, thread, tick and
 * availability through plain fields and reads back what the service wrote. The policy is an
 * anonymous BridgePolicy that reads learnOnBurn and previewLimit on every call, so a test can
 * change them between operations. setUp registers a recording listener that logs balance and
 * quarantine events into events, and the dispatcher sends exceptions thrown by listeners to
 * listenerFailures. The tests pin down refusal order, exact BigInteger arithmetic, rollback and
 * quarantine, re-entrancy and snapshot caching.
 */
package dev.synerio.core;

import static dev.synerio.api.OperationMode.EXECUTE;
import static dev.synerio.api.OperationMode.SIMULATE;
import static dev.synerio.api.ResultCode.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.synerio.api.AccessContext;
import dev.synerio.api.AccountAvailability;
import dev.synerio.api.AccountDiagnostics;
import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.BurnRequest;
import dev.synerio.api.BurnResult;
import dev.synerio.api.EmcAccountId;
import dev.synerio.api.EmcAccountSnapshot;
import dev.synerio.api.EmcBridgeListener;
import dev.synerio.api.MaterializeRequest;
import dev.synerio.api.MaterializeResult;
import dev.synerio.api.OperationMode;
import dev.synerio.api.ResultCode;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DefaultEmcBridgeServiceTest {
    private static final EmcAccountId ACCOUNT = EmcAccountId.of(new UUID(0, 1));
    private static final BridgeItemKey COBBLE = BridgeItemKey.of("minecraft:cobblestone"); // value 64, no sell value
    private static final BridgeItemKey DIRT = BridgeItemKey.of("minecraft:dirt");          // sell value 8, no value
    private static final BridgeItemKey DIAMOND = BridgeItemKey.of("minecraft:diamond");

    private final FakeAccount fake = new FakeAccount();
    private final List<Throwable> listenerFailures = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private boolean learnOnBurn;
    private int previewLimit = Integer.MAX_VALUE;

    private final EmcBridgeListener recorder = new EmcBridgeListener() {
        @Override
        public void onBalanceChanged(EmcAccountId account) { events.add("balance"); }

        @Override
        public void onAccountQuarantined(EmcAccountId account) { events.add("quarantined"); }
    };

    private final DefaultEmcBridgeService service = new DefaultEmcBridgeService(
        fake, new BridgeEventDispatcher(listenerFailures::add), new BridgePolicy() {
            @Override
            public boolean learnOnBurn() { return learnOnBurn; }

            @Override
            public int previewCountLimit() { return previewLimit; }

            @Override
            public int maxNewSlotsPerReconcile() { return 0; }
        }, BridgeLog.NOOP);

    @BeforeEach
    void setUp() {
        // Only these two prices exist at the start; every other key reads 0 from the fake's maps,
        // and the tests show the service refuses such a key with NO_EMC_VALUE.
        fake.values.put(COBBLE, 64L);
        fake.sellValues.put(DIRT, 8L);
        service.addListener(recorder);
    }

    @Test
    void refusalsComeInOrderAndWrongThreadLeavesNoTrace() {
        // The account is unbound and the call comes from off the server thread, yet the thread
        // check wins over both the zero count and the availability, and that refusal is not
        // stored, as the empty diagnostics show.
        fake.availability = AccountAvailability.UNBOUND;
        fake.onServerThread = false;
        assertEquals(WRONG_THREAD, service.burn(burn(DIRT, 0, EXECUTE)).code());
        assertEquals(WRONG_THREAD, service.materialize(make(COBBLE, 0, EXECUTE)).code());
        fake.onServerThread = true;
        assertEquals(Optional.empty(), service.diagnostics(ACCOUNT).refusal());

        // With count 0 the call returns NO_OP before availability is consulted; a count of 1 then
        // reaches the UNBOUND refusal.
        assertEquals(NO_OP, service.burn(burn(DIRT, 0, EXECUTE)).code());
        assertEquals(NO_OP, service.materialize(make(COBBLE, 0, EXECUTE)).code());
        assertEquals(UNBOUND, service.burn(burn(DIRT, 1, EXECUTE)).code());
        fake.availability = AccountAvailability.OFFLINE_READ_ONLY;
        assertEquals(OFFLINE, service.materialize(make(COBBLE, 1, EXECUTE)).code());
        // Unlike WRONG_THREAD, an availability refusal is recorded in diagnostics, and opens stays
        // 0 because none of these refusals opens a transaction.
        assertEquals(Optional.of(OFFLINE), service.diagnostics(ACCOUNT).refusal());
        assertEquals(0, fake.opens);
    }

    @Test
    void burnPaysSellValueTimesCountExactlyAndLearnsOnlyWhenPolicyAllows() {
        fake.sellValues.put(DIAMOND, Long.MAX_VALUE);
        // 64 times Long.MAX_VALUE does not fit in a long, so equality with this BigInteger shows
        // the service multiplies without overflow.
        BigInteger gain = BigInteger.valueOf(Long.MAX_VALUE).multiply(BigInteger.valueOf(64));
        // Cobblestone has a value but a sell value of 0, and a burn is priced by sell value alone.
        assertEquals(NO_EMC_VALUE, service.burn(burn(COBBLE, 5, EXECUTE)).code());

        assertEquals(new BurnResult(SUCCESS, 64, gain), service.burn(burn(DIAMOND, 64, EXECUTE)));
        assertEquals(gain, fake.balance);
        // learnOnBurn is still false, so a successful burn adds no knowledge.
        assertFalse(fake.known.contains(DIAMOND));

        learnOnBurn = true;
        // A simulated burn reports the same result but writes nothing: balance and knowledge stay
        // as they were, and emcSyncs remains at the 1 from the earlier execute.
        assertEquals(new BurnResult(SUCCESS, 64, gain), service.burn(burn(DIAMOND, 64, SIMULATE)));
        assertEquals(gain, fake.balance);
        assertFalse(fake.known.contains(DIAMOND));
        assertEquals(1, fake.emcSyncs);

        service.burn(burn(DIAMOND, 1, EXECUTE));
        service.burn(burn(DIAMOND, 1, EXECUTE));
        assertTrue(fake.known.contains(DIAMOND));
        // The first execute adds DIAMOND and syncs once; the second finds it already known and
        // syncs nothing, while the balance grows by two more Long.MAX_VALUE.
        assertEquals(1, fake.knowledgeSyncs);
        assertEquals(gain.add(BigInteger.valueOf(Long.MAX_VALUE).shiftLeft(1)), fake.balance);
    }

    @Test
    void materializeTakesTheSmallestOfRequestAffordableAndStackAndRecordsDiagnostics() {
        fake.known.addAll(List.of(COBBLE, DIRT));
        fake.values.put(DIAMOND, 1L);
        fake.balance = BigInteger.valueOf(63);
        fake.maxStack = 16;
        fake.tick = 7;
        // Refusals in check order: DIAMOND has value 1 but is not known, DIRT is known but has
        // value 0, and a balance of 63 cannot pay 64 for one cobblestone.
        assertEquals(NOT_KNOWN, service.materialize(make(DIAMOND, 1, EXECUTE)).code());
        assertEquals(NO_EMC_VALUE, service.materialize(make(DIRT, 1, EXECUTE)).code());
        assertEquals(INSUFFICIENT_EMC, service.materialize(make(COBBLE, 1, EXECUTE)).code());
        assertEquals(Optional.of(INSUFFICIENT_EMC), service.diagnostics(ACCOUNT).refusal());

        fake.balance = BigInteger.valueOf(1000);
        // Simulate 64 at balance 1000 and stack 16: min(64, floor(1000 / 64) = 15, 16) = 15,
        // costing 15 * 64 = 960, and the balance stays at 1000.
        assertEquals(new MaterializeResult(SUCCESS, 15, BigInteger.valueOf(960)),
            service.materialize(make(COBBLE, 64, SIMULATE)));
        assertEquals(BigInteger.valueOf(1000), fake.balance);
        // Executing 3 costs 3 * 64 = 192 and leaves 808.
        assertEquals(new MaterializeResult(SUCCESS, 3, BigInteger.valueOf(192)),
            service.materialize(make(COBBLE, 3, EXECUTE)));
        fake.maxStack = 4;
        // With stack 4, the request of 64 and the 12 affordable at 808 are both cut to 4, costing
        // 256 and leaving 552.
        assertEquals(new MaterializeResult(SUCCESS, 4, BigInteger.valueOf(256)),
            service.materialize(make(COBBLE, 64, EXECUTE)));
        assertEquals(BigInteger.valueOf(552), fake.balance);

        AccountDiagnostics diagnostics = service.diagnostics(ACCOUNT);
        // The last success came at tick 7, and a success clears the INSUFFICIENT_EMC refusal
        // recorded earlier.
        assertEquals(7, diagnostics.lastSuccessfulOperationTick());
        assertEquals(Optional.empty(), diagnostics.refusal());
    }

    @Test
    void failedSyncRollsBackAndRethrowsButTheAccountStaysUsable() {
        fake.known.add(COBBLE);
        fake.balance = BigInteger.valueOf(100);
        // The next two syncEmc calls throw. The service has already written the new balance, so it
        // must write 100 back; failRollback is false, so that restoring write succeeds and the
        // original sync exception is rethrown.
        fake.syncFailures = 2;
        assertEquals("sync failed",
            assertThrows(IllegalStateException.class, () -> service.burn(burn(DIRT, 8, EXECUTE))).getMessage());
        assertThrows(IllegalStateException.class, () -> service.materialize(make(COBBLE, 1, EXECUTE)));
        assertEquals(BigInteger.valueOf(100), fake.balance);
        // A rolled-back failure neither quarantines the account nor notifies listeners.
        assertFalse(service.isQuarantined(ACCOUNT));
        assertEquals(List.of(), events);

        // With no sync failures left, the same burn succeeds: 100 + 8 * 8 = 164.
        assertEquals(SUCCESS, service.burn(burn(DIRT, 8, EXECUTE)).code());
        assertEquals(BigInteger.valueOf(164), fake.balance);
    }

    @Test
    void failedRollbackQuarantinesTheAccountOnceUntilReset() {
        fake.known.add(COBBLE);
        fake.balance = BigInteger.valueOf(100);
        fake.syncFailures = 1;
        // Here the restoring write throws, because the fake fails setBalance once a sync has
        // failed in the current transaction; the sync exception is still the one rethrown.
        fake.failRollback = true;
        assertEquals("sync failed",
            assertThrows(IllegalStateException.class, () -> service.burn(burn(DIRT, 8, EXECUTE))).getMessage());
        assertTrue(service.diagnostics(ACCOUNT).quarantined());
        // Quarantine overrides the gateway, which still reports ONLINE_WRITABLE, and the snapshot
        // reports a zero balance and a preview of 0 rather than the 108 the failed rollback left
        // in the fake.
        assertEquals(AccountAvailability.UNAVAILABLE, service.availability(ACCOUNT));
        EmcAccountSnapshot snapshot = service.snapshot(ACCOUNT);
        assertEquals(AccountAvailability.UNAVAILABLE, snapshot.availability());
        assertEquals(BigInteger.ZERO, snapshot.balance());
        assertEquals(0, service.previewExtractable(ACCOUNT, COBBLE));

        // Further attempts are refused before the gateway is touched, so no second rollback can fail.
        int opens = fake.opens;
        // Switching to OFFLINE_READ_ONLY shows quarantine is checked ahead of availability, while
        // a zero count still returns NO_OP before either check.
        fake.availability = AccountAvailability.OFFLINE_READ_ONLY;
        assertEquals(NO_OP, service.burn(burn(DIRT, 0, EXECUTE)).code());
        assertEquals(UNAVAILABLE, service.burn(burn(DIRT, 8, EXECUTE)).code());
        assertEquals(UNAVAILABLE, service.materialize(make(COBBLE, 1, EXECUTE)).code());
        assertEquals(opens, fake.opens);
        // There is only one quarantine event despite two more refused attempts, and no balance
        // event for the failed burn.
        assertEquals(List.of("quarantined"), events);

        fake.availability = AccountAvailability.ONLINE_WRITABLE;
        // reset clears the quarantine, and with the gateway writable again the account works.
        service.reset();
        assertFalse(service.diagnostics(ACCOUNT).quarantined());
        assertEquals(SUCCESS, service.burn(burn(DIRT, 1, EXECUTE)).code());
    }

    @Test
    void listenersCannotReenterNorUndoABurnAndAFailingOneDoesNotSilenceTheRest() {
        fake.known.add(COBBLE);
        fake.balance = BigInteger.valueOf(100);
        List<ResultCode> nested = new ArrayList<>();
        // Removing recorder and adding it again places it after the throwing listener, so the test
        // shows that a listener exception does not stop later listeners.
        service.removeListener(recorder);
        service.addListener(new EmcBridgeListener() {
            @Override
            public void onBalanceChanged(EmcAccountId account) {
                fake.availability = AccountAvailability.OFFLINE_READ_ONLY; // re-entrancy is refused first
                nested.add(service.burn(burn(DIRT, 1, EXECUTE)).code());
                nested.add(service.materialize(make(COBBLE, 1, EXECUTE)).code());
                fake.availability = AccountAvailability.ONLINE_WRITABLE;
                throw new IllegalStateException("listener bug");
            }
        });
        service.addListener(recorder);

        assertEquals(SUCCESS, service.burn(burn(DIRT, 8, EXECUTE)).code());
        // Both nested calls are refused as REENTRANT while the outer burn is running, the thrown
        // exception lands once in listenerFailures, and the burn stays applied at 164.
        assertEquals(List.of(REENTRANT, REENTRANT), nested);
        assertEquals(List.of("balance"), events);
        assertEquals(1, listenerFailures.size());
        assertEquals(BigInteger.valueOf(164), fake.balance);
        assertEquals(SUCCESS, service.burn(burn(DIRT, 1, EXECUTE)).code()); // the lease was released
    }

    @Test
    void snapshotIsReusedWithinTickAndGenerationsAndDroppedAfterABalanceChange() {
        fake.known.addAll(List.of(DIRT, COBBLE));
        fake.balance = BigInteger.valueOf(100);
        EmcAccountSnapshot first = service.snapshot(ACCOUNT);
        // Nothing changed between the two calls, so the same instance comes back.
        assertSame(first, service.snapshot(ACCOUNT));
        // The fake's set holds DIRT before COBBLE, so the snapshot puts known items in its own
        // order rather than keeping the view's.
        assertEquals(List.of(COBBLE, DIRT), first.knownItems());
        // A change to any one of tick, knowledge generation or price generation is enough to build
        // a new snapshot.
        for (Runnable change : List.<Runnable>of(() -> fake.tick++, () -> fake.knowledgeGeneration++,
                () -> fake.priceGeneration++)) {
            EmcAccountSnapshot before = service.snapshot(ACCOUNT);
            change.run();
            assertNotSame(before, service.snapshot(ACCOUNT));
        }
        service.burn(burn(DIRT, 1, EXECUTE));
        // The burn leaves tick and generations unchanged, yet the next snapshot shows 100 + 8 =
        // 108, so a balance change drops the cached snapshot; materializing one cobblestone then
        // gives 108 - 64 = 44.
        assertEquals(BigInteger.valueOf(108), service.snapshot(ACCOUNT).balance());
        service.materialize(make(COBBLE, 1, EXECUTE));
        assertEquals(BigInteger.valueOf(44), service.snapshot(ACCOUNT).balance());
    }

    @Test
    void previewIsTheSmallestOfAffordableStackAndPolicyLimit() {
        fake.known.addAll(List.of(COBBLE, DIAMOND));
        fake.values.put(DIAMOND, 2000L);
        fake.values.put(DIRT, 1L);
        fake.balance = BigInteger.valueOf(1000);
        fake.maxStack = 16;
        // COBBLE gives min(floor(1000 / 64) = 15, stack 16) = 15; DIAMOND costs 2000, more than
        // 1000, so 0; DIRT has value 1 but is not known, so 0.
        assertEquals(15, service.previewExtractable(ACCOUNT, COBBLE));
        assertEquals(0, service.previewExtractable(ACCOUNT, DIAMOND));
        assertEquals(0, service.previewExtractable(ACCOUNT, DIRT));

        fake.tick++;
        fake.maxStack = 8;
        assertEquals(8, service.previewExtractable(ACCOUNT, COBBLE));
        fake.tick++;
        previewLimit = 5;
        assertEquals(5, service.previewExtractable(ACCOUNT, COBBLE));
        fake.tick++;
        previewLimit = 0;
        // A policy limit of 0 yields 1, not 0, for affordable cobblestone.
        assertEquals(1, service.previewExtractable(ACCOUNT, COBBLE));

        previewLimit = Integer.MAX_VALUE;
        service.materialize(make(COBBLE, 8, EXECUTE)); // 488 left, same tick
        // This is the same tick, but the 8 materialized cost 512, leaving 488, and floor(488 / 64)
        // = 7, so the preview sees the balance change at once.
        assertEquals(7, service.previewExtractable(ACCOUNT, COBBLE));
    }

    private static BurnRequest burn(BridgeItemKey key, int count, OperationMode mode) {
        return new BurnRequest(ACCOUNT, key, count, mode, AccessContext.bridge("test"));
    }

    private static MaterializeRequest make(BridgeItemKey key, int count, OperationMode mode) {
        return new MaterializeRequest(ACCOUNT, key, count, mode, AccessContext.bridge("test"));
    }

    /** One account that serves as gateway, transaction and read-only view at once. */
    private static final class FakeAccount implements EmcAccountGateway, AccountTransaction, ReadOnlyAccountView {
        BigInteger balance = BigInteger.ZERO;
        final Set<BridgeItemKey> known = new LinkedHashSet<>();
        final Map<BridgeItemKey, Long> values = new HashMap<>();
        final Map<BridgeItemKey, Long> sellValues = new HashMap<>();
        AccountAvailability availability = AccountAvailability.ONLINE_WRITABLE;
        long tick, knowledgeGeneration, priceGeneration;
        /**
         * syncFailures counts down how many syncEmc calls still throw; opens, emcSyncs and
         * knowledgeSyncs count calls for the assertions.
         */
        int maxStack = 64, syncFailures, opens, emcSyncs, knowledgeSyncs;
        /**
         * syncFailed marks a failed sync in the current transaction and open clears it, so with
         * failRollback set only a balance write made after a failed sync throws.
         */
        boolean onServerThread = true, failRollback, syncFailed;

        @Override public AccountAvailability availability(EmcAccountId account) { return availability; }
        /**
         * Every open returns this same object, so writes through the transaction appear directly
         * in the fields the tests read.
         */
        @Override public AccountTransaction open(EmcAccountId account) { opens++; syncFailed = false; return this; }
        @Override public ReadOnlyAccountView view(EmcAccountId account) { return this; }
        @Override public long priceGeneration() { return priceGeneration; }
        @Override public long knowledgeGeneration(EmcAccountId account) { return knowledgeGeneration; }
        @Override public int maxStackSize(BridgeItemKey key) { return maxStack; }
        @Override public long currentTick() { return tick; }
        @Override public boolean isOnServerThread() { return onServerThread; }
        @Override public BigInteger balance() { return balance; }
        @Override public long sellValue(BridgeItemKey key) { return sellValues.getOrDefault(key, 0L); }
        @Override public long value(BridgeItemKey key) { return values.getOrDefault(key, 0L); }
        @Override public boolean isKnown(BridgeItemKey key) { return known.contains(key); }
        @Override public boolean addKnowledge(BridgeItemKey key) { return known.add(key); }
        /**
         * Returns the live set in insertion order.
         */
        @Override public Set<BridgeItemKey> knownItems() { return known; }
        @Override public void syncKnowledgeChange(BridgeItemKey key, boolean removed) { knowledgeSyncs++; }
        @Override public void close() {}

        @Override
        public void setBalance(BigInteger newBalance) {
            if (failRollback && syncFailed) throw new IllegalStateException("rollback write failed");
            balance = newBalance;
        }

        @Override
        public void syncEmc() {
            if (syncFailures > 0) {
                syncFailures--;
                syncFailed = true;
                throw new IllegalStateException("sync failed");
            }
            emcSyncs++;
        }
    }
}
