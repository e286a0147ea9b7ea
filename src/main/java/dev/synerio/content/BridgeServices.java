/*
 * Builds the ProjectE-backed bridge once and hands its parts out through a static accessor. The
 * constructor wires the chain in dependency order: codec, account gateway, slot registry, event
 * dispatcher, transaction service, and finally the event bridge that uses the service, slot
 * registry and codec. One ProjectEGenerations instance is shared by the gateway and the event
 * bridge. init must run once before any call to get, which throws until then.
 */
package dev.synerio.content;

import dev.synerio.api.EmcBridgeService;
import dev.synerio.api.ItemKeyCodec;
import dev.synerio.core.BridgeEventDispatcher;
import dev.synerio.core.DefaultEmcBridgeService;
import dev.synerio.core.VirtualSlotRegistry;
import dev.synerio.projecte.ProjectEAccountGateway;
import dev.synerio.projecte.ProjectEEventBridge;
import dev.synerio.projecte.ProjectEGenerations;
import dev.synerio.projecte.ProjectEItemKeyCodec;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Single wiring point for the ProjectE-backed transaction service.
 *
 * <p>Created once through {@link #init}; afterwards reachable through {@link #get}.
 */
public final class BridgeServices {

    private static BridgeServices instance;

    private final ProjectEGenerations generations = new ProjectEGenerations();
    private final ProjectEItemKeyCodec codec;
    private final ProjectEAccountGateway gateway;
    private final VirtualSlotRegistry slots;
    private final BridgeEventDispatcher dispatcher;
    private final DefaultEmcBridgeService service;
    private final ProjectEEventBridge events;

    private BridgeServices() {
        this.codec = new ProjectEItemKeyCodec(Slf4jBridgeLog.INSTANCE);
        // The server is passed as a supplier, so no server needs to exist when the services are
        // built.
        this.gateway = new ProjectEAccountGateway(
                ServerLifecycleHooks::getCurrentServer,
                codec, generations, Slf4jBridgeLog.INSTANCE);
        // Passed as a bound method reference, so each lookup sees the current config value.
        this.slots = new VirtualSlotRegistry(BridgeConfig.POLICY::maxNewSlotsPerReconcile);
        // Listener exceptions are logged as warnings instead of propagating.
        this.dispatcher = new BridgeEventDispatcher(
                failure -> Slf4jBridgeLog.INSTANCE.warn("A bridge listener threw", failure));
        this.service = new DefaultEmcBridgeService(
                gateway, dispatcher, BridgeConfig.POLICY, Slf4jBridgeLog.INSTANCE);
        this.events = new ProjectEEventBridge(
                service, generations, slots, codec, Slf4jBridgeLog.INSTANCE);
    }

    /**
     * Synchronized so that two callers cannot both pass the null check; a second call throws. The
     * instance is stored before its event listeners are registered.
     */
    static synchronized BridgeServices init(IEventBus gameEventBus) {
        if (instance != null) {
            throw new IllegalStateException("bridge services already initialised");
        }
        instance = new BridgeServices();
        instance.events.register(gameEventBus);
        return instance;
    }

    public static BridgeServices get() {
        BridgeServices current = instance;
        if (current == null) {
            throw new IllegalStateException("bridge services are not initialised yet");
        }
        return current;
    }

    public EmcBridgeService service() {
        return service;
    }

    public ItemKeyCodec codec() {
        return codec;
    }

    public VirtualSlotRegistry slots() {
        return slots;
    }
}
