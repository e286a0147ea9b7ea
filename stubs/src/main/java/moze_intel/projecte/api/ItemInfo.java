// Stand-in for ProjectE's ItemInfo: an item with its NBT, equal by both.
package moze_intel.projecte.api;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ItemInfo {
    private final Item item;
    private final CompoundTag nbt;

    private ItemInfo(Item item, CompoundTag nbt) {
        this.item = item;
        this.nbt = nbt == null || nbt.m_128456_() ? null : (CompoundTag) nbt.copy();
    }

    public static ItemInfo fromItem(ItemLike item, CompoundTag nbt) {
        return new ItemInfo(item.asItem(), nbt);
    }

    public static ItemInfo fromItem(ItemLike item) {
        return fromItem(item, null);
    }

    public static ItemInfo fromStack(ItemStack stack) {
        return fromItem(stack.m_41720_(), stack.getTag());
    }

    public Item getItem() {
        return item;
    }

    public CompoundTag getNBT() {
        return nbt == null ? null : (CompoundTag) nbt.copy();
    }

    public ItemStack createStack() {
        ItemStack stack = new ItemStack(item);
        stack.setTag(getNBT());
        return stack;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemInfo info && info.item == item && Objects.equals(info.nbt, nbt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(item), nbt);
    }
}
