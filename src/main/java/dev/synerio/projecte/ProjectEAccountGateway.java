/*
 * Answers the bridge's account questions from the running server and ProjectE's knowledge
 * providers. Every account method first takes readyServer(), which yields null unless the supplier
 * has a server and m_18695_ is true. It then looks the player up by account.playerId(); a null
 * lookup means the player is treated as not online. availability, open and view choose their
 * result from whether a player was found and whether it carries the knowledge capability. Price
 * and knowledge generations come from the shared ProjectEGenerations, and stack sizes come from
 * the codec.
 */
package dev.synerio.projecte;

import dev.synerio.api.AccountAvailability;
import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.EmcAccountId;
import dev.synerio.core.AccountTransaction;
import dev.synerio.core.BridgeLog;
import dev.synerio.core.EmcAccountGateway;
import dev.synerio.core.ReadOnlyAccountView;

import java.util.Objects;
import java.util.function.Supplier;

import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.capabilities.PECapabilities;
import moze_intel.projecte.api.proxy.ITransmutationProxy;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@link EmcAccountGateway} for ProjectE: the current server and its
 * online players' {@code PECapabilities.KNOWLEDGE_CAPABILITY}.
 *
 * <p>{@link #open} only succeeds for online players with a knowledge
 * capability. Reads for offline players go through
 * {@link ITransmutationProxy#getKnowledgeProviderFor}, which makes them
 * OFFLINE_READ_ONLY.
 */
public final class ProjectEAccountGateway implements EmcAccountGateway {

    /**
     * The supplier is asked again on every call, so a missing server is seen each time instead of
     * being held from construction.
     */
    private final Supplier<MinecraftServer> serverSupplier;
    private final ProjectEItemKeyCodec codec;
    private final ProjectEGenerations generations;
    private final BridgeLog log;

    public ProjectEAccountGateway(Supplier<MinecraftServer> serverSupplier, ProjectEItemKeyCodec codec,
            ProjectEGenerations generations, BridgeLog log) {
        this.serverSupplier = Objects.requireNonNull(serverSupplier, "serverSupplier");
        this.codec = Objects.requireNonNull(codec, "codec");
        this.generations = Objects.requireNonNull(generations, "generations");
        this.log = Objects.requireNonNull(log, "log");
    }

    @Override
    public AccountAvailability availability(EmcAccountId account) {
        Objects.requireNonNull(account, "account");
        MinecraftServer server = readyServer();
        if (server == null) {
            return AccountAvailability.UNAVAILABLE;
        }
        ServerPlayer online = server.m_6846_().m_11259_(account.playerId());
        if (online == null) {
            return AccountAvailability.OFFLINE_READ_ONLY;
        }
        var provider = online.getCapability(PECapabilities.KNOWLEDGE_CAPABILITY).orElse(null);
        return provider == null
                ? AccountAvailability.UNAVAILABLE
                : AccountAvailability.ONLINE_WRITABLE;
    }

    @Override
    public AccountTransaction open(EmcAccountId account) {
        Objects.requireNonNull(account, "account");
        MinecraftServer server = readyServer();
        if (server == null) {
            return null;
        }
        ServerPlayer online = server.m_6846_().m_11259_(account.playerId());
        if (online == null) {
            return null;
        }
        IKnowledgeProvider provider = online.getCapability(PECapabilities.KNOWLEDGE_CAPABILITY).orElse(null);
        if (provider == null) {
            log.debug("Online player " + account.shortForm() + " has no ProjectE knowledge capability");
            return null;
        }
        return new ProjectEAccountTransaction(online, provider, codec);
    }

    @Override
    public ReadOnlyAccountView view(EmcAccountId account) {
        Objects.requireNonNull(account, "account");
        MinecraftServer server = readyServer();
        if (server == null) {
            return null;
        }
        ServerPlayer online = server.m_6846_().m_11259_(account.playerId());
        if (online != null) {
            IKnowledgeProvider provider = online
                    .getCapability(PECapabilities.KNOWLEDGE_CAPABILITY).orElse(null);
            return provider == null ? null : new ProjectEReadOnlyView(provider, codec);
        }
        IKnowledgeProvider offline = ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(account.playerId());
        return offline == null ? null : new ProjectEReadOnlyView(offline, codec);
    }

    @Override
    public long priceGeneration() {
        return generations.priceGeneration();
    }

    @Override
    public long knowledgeGeneration(EmcAccountId account) {
        return generations.knowledgeGeneration(account);
    }

    @Override
    public int maxStackSize(BridgeItemKey key) {
        return codec.maxStackSize(key);
    }

    @Override
    public long currentTick() {
        MinecraftServer server = serverSupplier.get();
        return server == null ? 0L : server.m_129921_();
    }

    @Override
    public boolean isOnServerThread() {
        MinecraftServer server = serverSupplier.get();
        return server != null && server.m_18695_();
    }

    /** The server, but only when called on the server thread. */
    private MinecraftServer readyServer() {
        // This test gates every player read and write in this class.
        MinecraftServer server = serverSupplier.get();
        return server != null && server.m_18695_() ? server : null;
    }
}
