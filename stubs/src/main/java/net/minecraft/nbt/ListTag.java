// Stand-in for Minecraft's ListTag: an ordered list of tags that all share one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    /** The id shared by the elements, or 0 when the list is empty. */
    public int getElementType() { return items.isEmpty() ? 0 : items.get(0).getId(); }

    /** The element at index when it is a compound, else a new empty compound. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c) {
            return c;
        }
        return new CompoundTag();
    }

    private Tag checked(Tag tag, boolean onlyElement) {
        Objects.requireNonNull(tag);
        if (!onlyElement && !items.isEmpty() && tag.getId() != getElementType()) {
            throw new UnsupportedOperationException("Cannot add tag of type " + tag.getId()
                    + " to a list of type " + getElementType());
        }
        return tag;
    }

    @Override
    public Tag get(int index) { return items.get(index); }

    @Override
    public int size() { return items.size(); }

    /**
     * Replacing the only element may change the list's type here, while the game rejects any
     * element whose type differs from the list's.
     */
    @Override
    public Tag set(int index, Tag tag) { return items.set(index, checked(tag, items.size() == 1)); }

    @Override
    public void add(int index, Tag tag) { items.add(index, checked(tag, false)); }

    @Override
    public Tag remove(int index) { return items.remove(index); }

    @Override
    public byte getId() { return 9; }

    @Override
    public Tag copy() {
        ListTag copy = new ListTag();
        for (Tag t : items) {
            copy.items.add(t.copy());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            sb.append(i > 0 ? "," : "").append(items.get(i));
        }
        return sb.append(']').toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag && super.equals(o); }

    @Override
    public int hashCode() { return super.hashCode(); }
}
