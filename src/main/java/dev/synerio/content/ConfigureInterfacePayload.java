/*
 * Carries one interface configuration change from client to server and applies it there. encode
 * and decode must handle the same fields in the same order: action, position, a presence flag, and
 * then the item id only when it is present. handle runs on the network thread and queues apply for
 * the server thread. apply silently drops the packet unless the player is close enough, the target
 * is an EmcInterfaceBlockEntity, and mayConfigure allows the change.
 */
package dev.synerio.content;

import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.EmcAccountId;
import dev.synerio.api.ItemFilter;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the server how the player configured an interface.
 *
 * <p>The server applies the change to the block entity after checking distance, loading and
 * permission.
 */
public record ConfigureInterfacePayload(Action action, BlockPos pos, Optional<ResourceLocation> item) {

    public enum Action {
        /** Replace the output filter with a single item. */
        SET_OUTPUT,
        /** Let every item through the output filter. */
        CLEAR_OUTPUT,
        /** Let nothing through the output filter. */
        DISABLE_OUTPUT,
        /** Cycle the input filter to its next mode. */
        CYCLE_INPUT_MODE,
        /** Add or remove an item from the input filter. */
        TOGGLE_INPUT_ENTRY,
        /** Cycle the interface's mode. */
        CYCLE_INTERFACE_MODE
    }

    public static void encode(ConfigureInterfacePayload packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.action());
        buffer.m_130064_(packet.pos());
        // This boolean tells decode whether an item id follows.
        buffer.writeBoolean(packet.item().isPresent());
        packet.item().ifPresent(buffer::m_130085_);
    }

    public static ConfigureInterfacePayload decode(FriendlyByteBuf buffer) {
        return new ConfigureInterfacePayload(
                buffer.m_130066_(Action.class),
                buffer.m_130135_(),
                buffer.readBoolean() ? Optional.of(buffer.m_130281_()) : Optional.empty());
    }

    /**
     * Packets without a sender are dropped but still marked as handled. World access is deferred
     * with enqueueWork because this method runs on the network thread.
     */
    public static void handle(ConfigureInterfacePayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            context.enqueueWork(() -> apply(payload, player));
        }
        context.setPacketHandled(true);
    }

    private static void apply(ConfigureInterfacePayload payload, ServerPlayer player) {
        // 64.0 is a squared distance: the player must be within eight blocks.
        if (player.m_20238_(payload.pos().m_252807_()) > 64.0
                || !player.m_9236_().m_46805_(payload.pos())) {
            return;
        }
        // The pattern test also rejects a position with no block entity.
        if (!(player.m_9236_().m_7702_(payload.pos()) instanceof EmcInterfaceBlockEntity blockEntity)) {
            return;
        }
        if (!mayConfigure(blockEntity, player)) {
            return;
        }
        switch (payload.action()) {
            // SET_OUTPUT and TOGGLE_INPUT_ENTRY do nothing when the packet carries no item.
            case SET_OUTPUT -> payload.item()
                    .map(id -> BridgeItemKey.of(id.toString()))
                    .ifPresent(key -> blockEntity.setFilters(
                            blockEntity.inputFilter(), ItemFilter.single(key)));
            case CLEAR_OUTPUT -> blockEntity.setFilters(blockEntity.inputFilter(), ItemFilter.ALLOW_ALL);
            case DISABLE_OUTPUT -> blockEntity.setFilters(blockEntity.inputFilter(), ItemFilter.none());
            // Advances to the next FilterMode by ordinal and wraps around; for example, with three
            // modes ordinal 2 becomes (2 + 1) % 3 = 0.
            case CYCLE_INPUT_MODE -> {
                ItemFilter input = blockEntity.inputFilter();
                ItemFilter.FilterMode[] modes = ItemFilter.FilterMode.values();
                ItemFilter.FilterMode next =
                        modes[(input.mode().ordinal() + 1) % modes.length];
                blockEntity.setFilters(input.withMode(next), blockEntity.outputFilter());
            }
            case TOGGLE_INPUT_ENTRY -> payload.item().ifPresent(id -> {
                BridgeItemKey key = BridgeItemKey.of(id.toString());
                ItemFilter filter = blockEntity.inputFilter();
                // Sending the same key a second time removes the entry the first toggle added.
                blockEntity.setFilters(
                        filter.entries().contains(key) ? filter.minus(key) : filter.plus(key),
                        blockEntity.outputFilter());
            });
            case CYCLE_INTERFACE_MODE -> blockEntity.cycleMode();
        }
    }

    /**
     * Anyone may configure an unowned interface. An owned interface may be configured by the
     * player whose UUID matches the owner, or by a player who passes the m_20310_ check at
     * EmcInterfaceBlock.OPERATOR_LEVEL.
     */
    private static boolean mayConfigure(EmcInterfaceBlockEntity blockEntity, ServerPlayer player) {
        Optional<EmcAccountId> account = blockEntity.account();
        return account.isEmpty()
                || account.get().playerId().equals(player.m_20148_())
                || player.m_20310_(EmcInterfaceBlock.OPERATOR_LEVEL);
    }
}
