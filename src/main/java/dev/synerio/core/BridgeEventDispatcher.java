/*
 * Fans account, price and availability events out to registered listeners. Each call is wrapped so
 * that a RuntimeException or LinkageError from one listener goes to the failure sink and the loop
 * moves on to the next listener. The copy-on-write list lets listeners be added or removed during
 * dispatch without disturbing the iteration already in progress.
 */
package dev.synerio.core;

import dev.synerio.api.AccountAvailability;
import dev.synerio.api.EmcAccountId;
import dev.synerio.api.EmcBridgeListener;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Keeps listener failures from interrupting authoritative state transitions. */
public final class BridgeEventDispatcher {
    private final List<EmcBridgeListener> listeners = new CopyOnWriteArrayList<>();
    private final Consumer<Throwable> failureSink;

    public BridgeEventDispatcher(Consumer<Throwable> failureSink) {
        this.failureSink = Objects.requireNonNull(failureSink, "failureSink");
    }

    public void add(EmcBridgeListener listener) {
        Objects.requireNonNull(listener, "listener");
        // The contains check keeps duplicates out, so a listener registered twice is still called
        // once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void remove(EmcBridgeListener listener) {
        listeners.remove(listener);
    }

    public void clear() {
        listeners.clear();
    }

    public void knowledgeChanged(EmcAccountId account) {
        dispatch(listener -> listener.onKnowledgeChanged(account));
    }

    public void emcMappingChanged(long newPriceGeneration) {
        dispatch(listener -> listener.onEmcMappingChanged(newPriceGeneration));
    }

    public void availabilityChanged(EmcAccountId account, AccountAvailability availability) {
        dispatch(listener -> listener.onAvailabilityChanged(account, availability));
    }

    public void balanceChanged(EmcAccountId account) {
        dispatch(listener -> listener.onBalanceChanged(account));
    }

    public void accountQuarantined(EmcAccountId account) {
        dispatch(listener -> listener.onAccountQuarantined(account));
    }

    private void dispatch(Consumer<EmcBridgeListener> action) {
        for (EmcBridgeListener listener : listeners) {
            try {
                action.accept(listener);
            } catch (RuntimeException | LinkageError failure) {
                failureSink.accept(failure);
            }
        }
    }
}
