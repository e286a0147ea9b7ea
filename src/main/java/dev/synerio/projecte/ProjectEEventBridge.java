package dev.synerio.projecte;

import dev.synerio.api.EmcAccountId;
import dev.synerio.core.BridgeLog;
import dev.synerio.core.DefaultEmcBridgeService;
import dev.synerio.core.VirtualSlotRegistry;

import java.util.Objects;

import moze_intel.projecte.api.event.EMCRemapEvent;
import moze_intel.projecte.api.event.PlayerKnowledgeChangeEvent;

import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Wires ProjectE's and Forge's events into the bridge:
 *
 * <ul>
 *   <li>{@link PlayerKnowledgeChangeEvent} &rarr; bump that player's
 *       knowledge generation and notify the service.</li>
 *   <li>{@link EMCRemapEvent} &rarr; bump the price generation, clear the
 *       item codec cache and notify the service.</li>
 *   <li>Player login/logout &rarr; notify the service that the account's
 *       availability changed.</li>
 *   <li>{@link ServerStoppedEvent} &rarr; discard every view, the
 *       per-account generations, and reset the service.</li>
 * </ul>
 */
public final class ProjectEEventBridge {

    private final DefaultEmcBridgeService service;
    private final ProjectEGenerations generations;
    private final VirtualSlotRegistry slots;
    private final ProjectEItemKeyCodec codec;
    private final BridgeLog log;

    public ProjectEEventBridge(DefaultEmcBridgeService service, ProjectEGenerations generations,
            VirtualSlotRegistry slots, ProjectEItemKeyCodec codec, BridgeLog log) {
        this.service = Objects.requireNonNull(service, "service");
        this.generations = Objects.requireNonNull(generations, "generations");
        this.slots = Objects.requireNonNull(slots, "slots");
        this.codec = Objects.requireNonNull(codec, "codec");
        this.log = Objects.requireNonNull(log, "log");
    }

    /** Registers this bridge on the given event bus. */
    public void register(IEventBus gameEventBus) {
        // The instance is registered, so the non-static @SubscribeEvent methods below are the
        // handlers.
        gameEventBus.register(this);
    }

    @SubscribeEvent
    public void onKnowledgeChange(PlayerKnowledgeChangeEvent event) {
        EmcAccountId account = EmcAccountId.of(event.getPlayerUUID());
        // Bumped before notifying the service, so any snapshot rebuilt in response no longer
        // matches the old knowledge generation.
        generations.bumpKnowledgeGeneration(account);
        service.onKnowledgeChanged(account);
    }

    @SubscribeEvent
    public void onEmcRemap(EMCRemapEvent event) {
        // The price generation and the codec memo are both refreshed before the service is
        // notified, so its lookups decode and price afresh.
        long generation = generations.bumpPriceGeneration();
        log.debug("ProjectE EMC remap; price generation is now " + generation);
        codec.invalidate();
        service.onEmcMappingChanged();
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Availability is not part of any generation, so nothing is bumped on login or logout.
        service.onAvailabilityChanged(EmcAccountId.of(event.getEntity().m_20148_()));
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        service.onAvailabilityChanged(EmcAccountId.of(event.getEntity().m_20148_()));
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // Views are dropped and account generations reset to 1; the price generation is kept
        // across a stop.
        slots.discardAll();
        generations.clearAccounts();
        service.reset();
        log.debug("Server stopped; bridge caches cleared");
    }
}
