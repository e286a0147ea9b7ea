package dev.synerio.api;

import java.util.Objects;

/**
 * The identity of an item within the system: an item id plus an opaque
 * component patch. An empty patch means the key is the item alone.
 */
public record BridgeItemKey(String itemId, String componentsPatch) implements Comparable<BridgeItemKey> {

    /** The component patch value that means "item-only". */
    public static final String NO_COMPONENTS = "";

    /**
     * The patch may be empty but never null. The item id must not be empty.
     */
    public BridgeItemKey {
        Objects.requireNonNull(itemId, "itemId");
        Objects.requireNonNull(componentsPatch, "componentsPatch");
        if (itemId.isEmpty()) {
            throw new IllegalArgumentException("itemId must not be empty");
        }
    }

    /** An item-only key with no distinct components. */
    public static BridgeItemKey of(String itemId) {
        return new BridgeItemKey(itemId, NO_COMPONENTS);
    }

    public static BridgeItemKey of(String itemId, String componentsPatch) {
        return new BridgeItemKey(itemId, componentsPatch);
    }

    /** True when the key carries a component patch; false for an item-only key. */
    public boolean hasModifiedComponents() {
        return !componentsPatch.isEmpty();
    }

    @Override
    public int compareTo(BridgeItemKey other) {
        int byItem = itemId.compareTo(other.itemId);
        // Keys sort by item, then patch, so an item-only key comes before the patched keys of the
        // same item.
        return byItem != 0 ? byItem : componentsPatch.compareTo(other.componentsPatch);
    }

    @Override
    public String toString() {
        // The item id and patch are joined with no separator.
        return hasModifiedComponents() ? itemId + componentsPatch : itemId;
    }
}
