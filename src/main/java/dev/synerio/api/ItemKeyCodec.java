package dev.synerio.api;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/**
 * Converts between a loader's {@link ItemStack} and {@link BridgeItemKey}.
 */
public interface ItemKeyCodec {

    /** Key for the given stack, or {@link Optional#empty()} when it cannot be translated. */
    Optional<BridgeItemKey> fromStack(ItemStack stack);

    /** A stack of the given key with the given count. */
    ItemStack createStack(BridgeItemKey key, int count);

    /** How many of this item fit in one slot. */
    int maxStackSize(BridgeItemKey key);
}
