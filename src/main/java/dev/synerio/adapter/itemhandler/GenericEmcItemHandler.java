/*
 * Exposes one EMC account through the item-handler slot interface: slot 0 accepts items and burns
 * them into the account through the service, and each higher slot hands out the item its position
 * maps to in the view's slot table, materialized on extraction. The owner, mode and both filters
 * are read through suppliers on every call, so a change to any of them takes effect without
 * rebuilding the handler. Slot counts, contents and extraction all go through the shared view's
 * refresh, which reuses its cached table while the snapshot instance and filter stay the same.
 * Successful non-simulated burns and materializations are reported to the journal consumer.
 */
package dev.synerio.adapter.itemhandler;

import dev.synerio.api.AccessContext;
import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.BurnRequest;
import dev.synerio.api.BurnResult;
import dev.synerio.api.EmcAccountId;
import dev.synerio.api.EmcBridgeService;
import dev.synerio.api.InterfaceMode;
import dev.synerio.api.ItemFilter;
import dev.synerio.api.ItemKeyCodec;
import dev.synerio.api.MaterializeRequest;
import dev.synerio.api.MaterializeResult;
import dev.synerio.api.OperationMode;
import dev.synerio.api.TransactionNote;
import dev.synerio.core.VirtualSlotRegistry;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/**
 * An {@link IItemHandler} over a player's EMC account.
 *
 * <p>One input slot burns items into EMC; the remaining slots each show and hand
 * out one item the account knows, as laid out by the view's slot table.
 */
public final class GenericEmcItemHandler implements IItemHandler {

    /** The only slot that accepts items. Everything past it is an output slot. */
    private static final int INPUT_SLOT = 0;

    /**
     * Output slot n reads table index n minus 1; for example slot 3 reads the key at index 2.
     */
    private static final int OUTPUT_SLOT_OFFSET = 1;

    private final EmcBridgeService service;
    private final ItemKeyCodec codec;
    /**
     * An empty Optional means no account is bound, and every method then falls back to its refusal
     * value.
     */
    private final Supplier<Optional<EmcAccountId>> owner;
    private final VirtualInventoryView view;
    private final AccessContext context;
    private final Supplier<InterfaceMode> mode;
    private final Supplier<ItemFilter> inputFilter;
    private final Supplier<ItemFilter> outputFilter;
    /**
     * Called only for successful operations that were not simulations, with true for a burn and
     * false for a materialization.
     */
    private final Consumer<TransactionNote> journal;

    public GenericEmcItemHandler(
        EmcBridgeService service,
        ItemKeyCodec codec,
        VirtualSlotRegistry registry,
        Supplier<Optional<EmcAccountId>> owner,
        Supplier<InterfaceMode> mode,
        Supplier<ItemFilter> inputFilter,
        Supplier<ItemFilter> outputFilter,
        Consumer<TransactionNote> journal,
        String contextLabel
    ) {
        this.journal = Objects.requireNonNull(journal, "journal");
        this.mode = Objects.requireNonNull(mode, "mode");
        this.inputFilter = Objects.requireNonNull(inputFilter, "inputFilter");
        this.outputFilter = Objects.requireNonNull(outputFilter, "outputFilter");
        this.service = Objects.requireNonNull(service, "service");
        this.codec = Objects.requireNonNull(codec, "codec");
        this.owner = Objects.requireNonNull(owner, "owner");
        // The registry allocates a view id that keys this handler's slot table, so discard must
        // release it through the view.
        this.view = new VirtualInventoryView(service, Objects.requireNonNull(registry, "registry"), registry.allocateViewId());
        // Every burn and materialize request from this handler carries this context, of kind
        // UNKNOWN_HANDLER with no actor id.
        this.context = AccessContext.genericHandler(contextLabel);
    }

    @Override
    public int getSlots() {
        Optional<EmcAccountId> account = owner.get();

        // A mode that forbids extraction advertises no output slots at all.
        if (!mode.get().allowsExtraction()) return 1;
        if (account.isEmpty()) return 1;

        // One input slot plus one slot per table entry; a table of five keys gives six slots.
        return OUTPUT_SLOT_OFFSET + view.refresh(account.get(), outputFilter.get()).table().size();
    }

    @Override
    public int getSlotLimit(int slot) {
        if (slot == INPUT_SLOT) return 64;

        BridgeItemKey key = activeKey(slot);
        if (key == null) return 64;

        // A non-positive stack size from the codec falls back to 64.
        int max = codec.maxStackSize(key);
        return max > 0 ? max : 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Only the input slot validates items; every output slot answers false.
        if (slot != INPUT_SLOT || stack.m_41619_()) return false;
        if (!mode.get().allowsInsertion()) return false;

        Optional<EmcAccountId> account = owner.get();
        if (account.isEmpty()) return false;

        Optional<BridgeItemKey> key = codec.fromStack(stack);
        // The input filter is checked before the service, so a filtered-out key never reaches a
        // burn simulation.
        if (key.isEmpty() || !inputFilter.get().allows(key.get())) return false;

        // Simulation only: no journal note, no side effect.
        return service.burn(new BurnRequest(account.get(), key.get(), 1, OperationMode.SIMULATE, context)).isSuccess();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        // Inserted items are burned rather than held, so the input slot has nothing to show.
        if (slot == INPUT_SLOT) return ItemStack.f_41583_;

        Optional<EmcAccountId> account = owner.get();
        if (account.isEmpty()) return ItemStack.f_41583_;

        // A non-writable account shows empty slots rather than made-up contents.
        VirtualInventoryView.State state = view.refresh(account.get(), outputFilter.get());
        if (!state.isWritable()) return ItemStack.f_41583_;

        // A slot past the table's end or with no active key yields null and shows as empty.
        BridgeItemKey key = state.table().activeKeyAt(outputIndex(slot));
        if (key == null) return ItemStack.f_41583_;

        // The count shown is what the service says could be extracted now; zero or less shows the
        // slot as empty.
        int amount = service.previewExtractable(account.get(), key);
        return amount > 0 ? codec.createStack(key, amount) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // Returning the stack passed in tells the caller nothing was accepted.
        if (slot != INPUT_SLOT || stack.m_41619_() || !mode.get().allowsInsertion()) return stack;

        Optional<EmcAccountId> account = owner.get();
        if (account.isEmpty()) return stack;

        Optional<BridgeItemKey> key = codec.fromStack(stack);
        if (key.isEmpty() || !inputFilter.get().allows(key.get())) return stack;

        // The full count is offered; a partial acceptance comes back as a remainder.
        BurnResult result = service.burn(new BurnRequest(account.get(), key.get(), stack.m_41613_(), OperationMode.of(simulate), context));
        // A refusal reports no accepted count, so the whole stack is handed back.
        if (!result.isSuccess()) return stack;
        if (!simulate) journal.accept(new TransactionNote(true, key.get(), result.acceptedCount(), result.emcGained()));

        // For 64 offered and 40 accepted the remainder is 24, returned as a stack whose count is
        // set to 24.
        int remainder = result.remainder(stack.m_41613_());
        if (remainder <= 0) {
            // Everything was taken.
            return ItemStack.f_41583_;
        }

        ItemStack leftover = stack.m_41777_();
        leftover.m_41764_(remainder);
        return leftover;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // The input slot never hands items out, and a mode without extraction refuses every output
        // slot.
        if (slot == INPUT_SLOT || amount <= 0 || !mode.get().allowsExtraction()) return ItemStack.f_41583_;

        Optional<EmcAccountId> account = owner.get();
        if (account.isEmpty()) return ItemStack.f_41583_;

        VirtualInventoryView.State state = view.refresh(account.get(), outputFilter.get());
        // A non-writable account refuses extraction, as getStackInSlot shows it empty.
        if (!state.isWritable()) return ItemStack.f_41583_;

        BridgeItemKey key = state.table().activeKeyAt(outputIndex(slot));
        if (key == null) return ItemStack.f_41583_;

        // Built before materializing, so a key that no longer resolves to an item
        // is refused before any EMC is spent.
        ItemStack produced = codec.createStack(key, 1);
        if (produced.m_41619_()) return ItemStack.f_41583_;

        // The amount is passed as asked; the service decides how many are produced, so a request
        // for 64 may come back as 10.
        MaterializeResult result = service.materialize(new MaterializeRequest(account.get(), key, amount, OperationMode.of(simulate), context));
        if (!result.isSuccess()) return ItemStack.f_41583_;
        if (!simulate) journal.accept(new TransactionNote(false, key, result.producedCount(), result.emcSpent()));

        // The probe stack built earlier becomes the returned stack, with its count set to the
        // amount produced.
        produced.m_41764_(result.producedCount());
        return produced;
    }

    /** Drop the cached view; the owner binding just changed. */
    public void onOwnerChanged() {
        // Clearing the reconciled generation, filter and cached state forces the next refresh to
        // reconcile against the new owner.
        view.invalidate();
    }

    public void discard() {
        // Releases this handler's view id in the registry and drops the cached state.
        view.discard();
    }

    private int outputIndex(int slot) {
        // Slot 0 gives -1, which callers rule out before using the index.
        return slot - OUTPUT_SLOT_OFFSET;
    }

    private BridgeItemKey activeKey(int slot) {
        // Slot 0 has no key, so getSlotLimit falls back to 64 for it.
        if (slot <= 0) return null;

        Optional<EmcAccountId> account = owner.get();
        if (account.isEmpty()) return null;

        return view.refresh(account.get(), outputFilter.get()).table().activeKeyAt(outputIndex(slot));
    }
}
