// Stand-in for Minecraft's ItemStack: an item, a count and an optional NBT tag.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** isEmpty: no item, air, or no count. */
    public boolean m_41619_() {
        return item == null || count <= 0
                || BuiltInRegistries.f_257033_.m_7981_(item).equals(new ResourceLocation("air"));
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("air")) : item;
    }

    /** getMaxStackSize */
    public int m_41741_() {
        // Reads the item even when the count is zero; Minecraft's stack treats that as air and
        // gives 64.
        return item == null ? 64 : item.getMaxStackSize();
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : (CompoundTag) tag.copy();
        return copy;
    }

    /** getHoverName */
    public Component m_41786_() {
        // Ignores a custom name in the tag, which Minecraft's stack shows in preference.
        return Component.m_237115_(m_41720_().getDescriptionId());
    }

    public CompoundTag getTag() {
        return tag;
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(m_41720_()) + (tag == null ? "" : tag.toString());
    }
}
