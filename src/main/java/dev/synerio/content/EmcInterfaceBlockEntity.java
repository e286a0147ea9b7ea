package dev.synerio.content;

import dev.synerio.adapter.itemhandler.GenericEmcItemHandler;
import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.EmcAccountId;
import dev.synerio.api.InterfaceMode;
import dev.synerio.api.ItemFilter;
import dev.synerio.api.TransactionNote;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.EmptyHandler;

/**
 * Block entity for the EMC Interface block.
 *
 * <p>Holds everything the block owns: the bound account (set at placement), the modal
 * operation mode, the per-direction item filters, and the lazily-created backing
 * {@link GenericEmcItemHandler}.
 *
 * <p>The capability is a <b>cached</b>, renewable {@link LazyOptional}: an owner or
 * output-filter change invalidates it and hands out a fresh one, so holders of the old
 * optional do not keep using a stale handler.
 */
public final class EmcInterfaceBlockEntity extends BlockEntity {

    /**
     * Stored as a bare UUID; account() wraps it in a new EmcAccountId on each call.
     */
    @Nullable private UUID owner;
    private InterfaceMode mode = InterfaceMode.BOTH;
    private ItemFilter inputFilter = ItemFilter.ALLOW_ALL;
    private ItemFilter outputFilter = ItemFilter.ALLOW_ALL;
    @Nullable private TransactionNote lastTransaction;
    /** Last observed balance as display text ("-" when unbound); synced to clients, not saved. */
    private String balanceText = "-";
    @Nullable private GenericEmcItemHandler handler;

    public EmcInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(BridgeRegistries.EMC_INTERFACE_BLOCK_ENTITY.get(), pos, state);
    }

    public InterfaceMode mode() {
        return mode;
    }

    public ItemFilter inputFilter() {
        return inputFilter;
    }

    public ItemFilter outputFilter() {
        return outputFilter;
    }

    @Nullable
    public TransactionNote lastTransaction() {
        return lastTransaction;
    }

    /** Last observed balance formatted for display. */
    public String displayBalance() {
        return balanceText;
    }

    /**
     * Refreshes the balance text from the service and pushes a block update to
     * viewing clients. Called when a player opens the menu so the first frame shows
     * a current balance.
     */
    public void refreshForViewer() {
        // Skipped with no level yet and on the client, so only the server queries the service.
        if (f_58857_ == null || f_58857_.m_5776_()) {
            return;
        }
        balanceText = readBalance();
        publish();
    }

    /** The bound account's balance as display text, "-" when unbound. */
    private String readBalance() {
        return account()
                .map(id -> BridgeServices.get().service().snapshot(id).balance().toString())
                .orElse("-");
    }

    public void setFilters(ItemFilter input, ItemFilter output) {
        // Compared before assignment, because the old value is needed for the comparison.
        boolean outputChanged = !this.outputFilter.equals(output);
        this.inputFilter = Objects.requireNonNull(input, "input");
        this.outputFilter = Objects.requireNonNull(output, "output");
        // Publish the config change so clients viewing the menu adopt it without a reopen.
        publish();
        // A change to the input filter alone keeps the current handler and capability.
        if (outputChanged) {
            // Reset the handler's state and renew the cached capability for the new output filter.
            if (handler != null) {
                handler.onOwnerChanged();
            }
            renewItemCapability();
        }
    }

    /** Cycles {@link InterfaceMode} and returns the new mode. */
    public InterfaceMode cycleMode() {
        this.mode = mode.next();
        publish();
        return mode;
    }

    public Optional<EmcAccountId> account() {
        return owner == null ? Optional.empty() : Optional.of(EmcAccountId.of(owner));
    }

    /** Binds (or rebinds) the account this block serves; binding the current owner again does nothing. */
    public void bind(EmcAccountId account) {
        UUID newOwner = account.playerId();
        // Rebinding the same owner returns early, so handler state and existing capability holders
        // survive.
        if (newOwner.equals(this.owner)) {
            return;
        }
        this.owner = newOwner;
        onOwnerChanged();
    }

    private void onOwnerChanged() {
        // Let the handler drop its state for the old owner before the capability is renewed.
        if (handler != null) {
            handler.onOwnerChanged();
        }
        // Marks the entity dirty without publishing, since the owner is saved but never synced.
        m_6596_();
        renewItemCapability();
    }

    /**
     * The lambda defers handler creation until the capability is first resolved.
     */
    private LazyOptional<IItemHandler> itemCapability = LazyOptional.of(this::itemHandler);

    /**
     * Replaces the cached capability with a fresh lazy one; {@code invalidate()} is
     * one-way, so replacement is the only renewal.
     */
    private void renewItemCapability() {
        // The old optional is invalidated before the new one is installed. Holders of the old one
        // are told it is gone, and later requests get the fresh one.
        itemCapability.invalidate();
        itemCapability = LazyOptional.of(this::itemHandler);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        // Removed entities and every other capability go to the base class. The side is ignored,
        // so all faces share one handler.
        if (m_58901_() || capability != ForgeCapabilities.ITEM_HANDLER) {
            return super.getCapability(capability, side);
        }
        return itemCapability.cast();
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        itemCapability.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        itemCapability = LazyOptional.of(this::itemHandler);
    }

    /**
     * The block's generic item handler, created on first request. Removed block
     * entities get an empty handler and never instantiate one.
     */
    public IItemHandler itemHandler() {
        // Handler creation is lazy. It takes method references, so it reads the current owner,
        // mode and filters on each use rather than a snapshot.
        if (m_58901_()) {
            return EmptyHandler.INSTANCE; // a destroyed machine neither imports nor exports
        }
        if (handler == null) {
            BridgeServices services = BridgeServices.get();
            this.handler = new GenericEmcItemHandler(
                    services.service(), services.codec(), services.slots(),
                    this::account, this::mode, this::inputFilter, this::outputFilter,
                    this::recordTransaction, "emc_interface");
        }
        return handler;
    }

    private void recordTransaction(TransactionNote note) {
        // Callback from the handler after a transfer.
        this.lastTransaction = note;
        // Refresh the balance together with the note.
        this.balanceText = readBalance();
        // Nothing is marked dirty here, because the note and balance are never saved.
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            // Sync the note and balance to clients viewing the menu.
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public void m_7651_() {
        // The handler is discarded and dropped. While removed, itemHandler() returns the empty
        // handler instead of creating another.
        super.m_7651_();
        if (handler != null) {
            handler.discard();
            handler = null;
        }
    }

    // --- client sync -----------------------------------------------------------------------

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Config, note and balance all ride the update packet; config changes are pushed
        // via the block update sent in publish().
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag carries configuration, last note and balance, but never the owner UUID.
        CompoundTag tag = new CompoundTag();
        writeConfiguration(tag);
        if (lastTransaction != null) {
            CompoundTag note = new CompoundTag();
            note.m_128379_("In", lastTransaction.inbound());
            note.m_128359_("Id", lastTransaction.item().itemId());
            note.m_128405_("Count", lastTransaction.count());
            // EMC is stored as a decimal string because it is a BigInteger. It is parsed back with
            // new BigInteger on the client.
            note.m_128359_("Emc", lastTransaction.emc().toString());
            tag.m_128365_(BridgeConstants.NBT_LAST_TRANSACTION, note);
        }
        // Always written, including "-" for an unbound block.
        tag.m_128359_(BridgeConstants.NBT_BALANCE, balanceText);
        return tag;
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        // A packet without a tag leaves the client state untouched.
        if (tag != null) {
            handleUpdateTag(tag);
        }
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
        // A missing Balance key falls back to "-", the unbound display.
        this.balanceText = tag.m_128441_(BridgeConstants.NBT_BALANCE) ? tag.m_128461_(BridgeConstants.NBT_BALANCE) : "-";
        // An absent note clears the previous one, so a stale transaction is not shown.
        if (!tag.m_128441_(BridgeConstants.NBT_LAST_TRANSACTION)) {
            this.lastTransaction = null;
            return;
        }
        CompoundTag note = tag.m_128469_(BridgeConstants.NBT_LAST_TRANSACTION);
        try {
            // An Emc string that does not parse throws NumberFormatException, which the catch
            // below absorbs.
            this.lastTransaction = new TransactionNote(
                    note.m_128471_("In"),
                    BridgeItemKey.of(note.m_128461_("Id")),
                    note.m_128451_("Count"),
                    new BigInteger(note.m_128461_("Emc")));
        } catch (RuntimeException malformed) {
            this.lastTransaction = null; // a bad sync tag must not crash the client
        }
    }

    /**
     * Marks the block entity dirty and, on the server, sends a block update so clients
     * viewing the menu adopt the new config.
     */
    private void publish() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
        }
    }

    // --- NBT -----------------------------------------------------------------------------

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // An absent Owner key means unbound.
        this.owner = tag.m_128403_(BridgeConstants.NBT_OWNER) ? tag.m_128342_(BridgeConstants.NBT_OWNER) : null;
        // Mode is not written when it is BOTH, so an absent key reaches fromSerialisedName as an
        // empty string.
        this.mode = InterfaceMode.fromSerialisedName(tag.m_128461_(BridgeConstants.NBT_MODE));
        this.inputFilter = readFilter(tag, BridgeConstants.NBT_INPUT_FILTER);
        this.outputFilter = readFilter(tag, BridgeConstants.NBT_OUTPUT_FILTER);
        // Loading can change the owner, so the handler drops its state. The cached capability is
        // not renewed here.
        if (handler != null) {
            handler.onOwnerChanged();
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The owner is written only to saved data; writeConfiguration leaves it out.
        if (owner != null) {
            tag.m_128362_(BridgeConstants.NBT_OWNER, owner);
        }
        writeConfiguration(tag);
    }

    /** The persisted configuration (owner excluded) shared by save and sync. */
    private void writeConfiguration(CompoundTag tag) {
        // The default mode is not written.
        if (mode != InterfaceMode.BOTH) {
            tag.m_128359_(BridgeConstants.NBT_MODE, mode.serialisedName());
        }
        writeFilter(tag, BridgeConstants.NBT_INPUT_FILTER, inputFilter);
        writeFilter(tag, BridgeConstants.NBT_OUTPUT_FILTER, outputFilter);
    }

    // Default (allow-all) filters are omitted.

    private static void writeFilter(CompoundTag tag, String key, ItemFilter filter) {
        // Only an ALL filter with no entries is skipped. An ALL filter that has entries is still
        // written so the entries survive.
        if (filter.mode() == ItemFilter.FilterMode.ALL && filter.entries().isEmpty()) {
            return;
        }
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("Mode", filter.mode().name());
        ListTag entries = new ListTag();
        for (BridgeItemKey entry : filter.entries()) {
            CompoundTag item = new CompoundTag();
            item.m_128359_("Id", entry.itemId());
            // Components are written only when modified. An absent key reads back as an empty
            // string.
            if (entry.hasModifiedComponents()) {
                item.m_128359_("Components", entry.componentsPatch());
            }
            entries.add(item);
        }
        stored.m_128365_("Entries", entries);
        tag.m_128365_(key, stored);
    }

    private static ItemFilter readFilter(CompoundTag tag, String key) {
        if (!tag.m_128441_(key)) {
            return ItemFilter.ALLOW_ALL;
        }
        CompoundTag stored = tag.m_128469_(key);
        ItemFilter.FilterMode mode;
        try {
            // An unknown mode name resets the whole filter to allow-all and drops its entries.
            mode = ItemFilter.FilterMode.valueOf(stored.m_128461_("Mode"));
        } catch (IllegalArgumentException unknown) {
            return ItemFilter.ALLOW_ALL;
        }
        List<BridgeItemKey> entries = new ArrayList<>();
        // Type 10 selects compound entries. Entries of any other type are not read.
        ListTag list = stored.m_128437_("Entries", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.m_128728_(i);
            String id = item.m_128461_("Id");
            // Entries without an Id are skipped.
            if (!id.isEmpty()) {
                entries.add(new BridgeItemKey(id, item.m_128461_("Components")));
            }
        }
        return new ItemFilter(mode, entries);
    }
}
