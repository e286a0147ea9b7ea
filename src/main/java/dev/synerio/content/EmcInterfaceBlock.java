package dev.synerio.content;

import dev.synerio.api.EmcAccountId;
import dev.synerio.api.InterfaceMode;
import dev.synerio.projecte.ProjectEPlayerAccountResolver;

import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The EMC Interface block: a binding point and modal operation terminal.
 *
 * <p>Placing one records its placer as the owner in block-entity data. When
 * {@link ProjectEPlayerAccountResolver} yields no account, the interface places unbound
 * and says so ({@code message.synerio.unbound}); it never guesses an owner.
 */
public final class EmcInterfaceBlock extends BaseEntityBlock {

    public EmcInterfaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** BaseEntityBlock defaults to invisible; render the json model. */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EmcInterfaceBlockEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Owner resolution and binding run only on the server. The sync tag never carries the
        // owner UUID, so the client copy stays owner-free.
        if (level.m_5776_()) {
            return;
        }
        if (level.m_7702_(pos) instanceof EmcInterfaceBlockEntity interfaceEntity) {
            // A non-player placer is passed to the resolver as null. If that yields no owner, the
            // block stays unbound and nobody is told.
            Player placingPlayer = placer instanceof Player player ? player : null;
            Optional<EmcAccountId> owner = ProjectEPlayerAccountResolver.resolveOwnerOnPlace(placingPlayer);
            if (owner.isPresent()) {
                interfaceEntity.bind(owner.get());
            } else if (placingPlayer != null) {
                // Explicit unbound state rather than a guessed owner.
                placingPlayer.m_5661_(
                        Component.m_237115_("message.synerio.unbound")
                                .m_130940_(ChatFormatting.RED),
                        true);
            }
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client only reports success. Every state change and the menu opening happen on the
        // server.
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }
        if (level.m_7702_(pos) instanceof EmcInterfaceBlockEntity blockEntity) {
            // Sneak-use is checked first, so sneaking cycles the mode and never opens the menu.
            if (player.m_6144_()) {
                // Sneak+use cycles the operation mode.
                return cycleMode(blockEntity, player);
            }
            if (player instanceof ServerPlayer serverPlayer) {
                // Refresh before the menu opens so the balance is current in the first frame.
                blockEntity.refreshForViewer();
                // Owner label and availability are computed once at open and stay fixed until the
                // menu is reopened. The balance, by contrast, is read live from the block entity.
                String ownerLabel = ownerLabelFor(blockEntity, serverPlayer);
                String availability = availabilityFor(blockEntity);
                NetworkHooks.openScreen(serverPlayer,
                        new SimpleMenuProvider(
                                (windowId, inventory, menuPlayer) -> new EmcInterfaceMenu(
                                        windowId, inventory, pos, ownerLabel, availability),
                                Component.m_237115_("block.synerio.emc_interface")),
                        buffer -> {
                            // Write order must match the client menu constructor's reads:
                            // position, owner label, availability.
                            buffer.m_130064_(pos);
                            buffer.m_130070_(ownerLabel);
                            buffer.m_130070_(availability);
                        });
            }
            // Consumed whether or not a screen was opened, so the use goes no further.
            return InteractionResult.CONSUME;
        }
        // Only reached when the block entity is missing or of another type.
        return InteractionResult.PASS;
    }

    /** Owner label for the status row; the account's short form, "?" for a non-owner without permission. */
    private static String ownerLabelFor(EmcInterfaceBlockEntity blockEntity, Player viewer) {
        Optional<EmcAccountId> owner = blockEntity.account();
        if (owner.isEmpty()) {
            // An empty label means unbound. It is distinct from "?", which hides an existing
            // owner.
            return "";
        }
        // Only the owner or a player at OPERATOR_LEVEL sees the owner's short form.
        boolean revealed = owner.get().playerId().equals(viewer.m_20148_())
                || viewer.m_20310_(OPERATOR_LEVEL);
        return revealed ? owner.get().shortForm() : "?";
    }

    /** The availability state name the status row translates, or "unbound". */
    private static String availabilityFor(EmcInterfaceBlockEntity blockEntity) {
        return blockEntity.account()
                .map(owner -> BridgeServices.get().service().availability(owner).name().toLowerCase(Locale.ROOT))
                .orElse("unbound");
    }

    /**
     * Permission level at which a player may see the owner and change the mode of
     * someone else's interface.
     */
    static final int OPERATOR_LEVEL = 2;

    private static InteractionResult cycleMode(EmcInterfaceBlockEntity blockEntity, Player player) {
        Optional<EmcAccountId> owner = blockEntity.account();
        // An unbound interface may be cycled by anyone. A bound one may be cycled only by its
        // owner or an operator.
        boolean may = owner.isEmpty()
                || owner.get().playerId().equals(player.m_20148_())
                || player.m_20310_(OPERATOR_LEVEL);
        if (!may) {
            player.m_5661_(
                    Component.m_237115_("message.synerio.mode.denied")
                            .m_130940_(ChatFormatting.RED),
                    true);
            // A denied attempt still consumes the use, so it has no other effect.
            return InteractionResult.CONSUME;
        }
        var mode = blockEntity.cycleMode();
        // The message key is built from the mode's serialised name. BOTH shows green and every
        // other mode yellow.
        player.m_5661_(
                Component.m_237115_("message.synerio.mode." + mode.serialisedName())
                        .m_130940_(mode == InterfaceMode.BOTH
                                ? ChatFormatting.GREEN
                                : ChatFormatting.YELLOW),
                true);
        return InteractionResult.CONSUME;
    }
}
