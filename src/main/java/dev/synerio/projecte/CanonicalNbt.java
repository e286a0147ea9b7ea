package dev.synerio.projecte;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Canonical, order-independent serialisation of NBT: compound keys are
 * emitted in sorted order so two semantically identical tags produce
 * identical strings. {@link StringTag#m_129303_} quotes the keys.
 */
final class CanonicalNbt {

    private CanonicalNbt() {
    }

    static String toCanonicalString(Tag tag) {
        StringBuilder out = new StringBuilder();
        append(out, tag);
        return out.toString();
    }

    private static void append(StringBuilder out, Tag tag) {
        if (tag instanceof CompoundTag compound) {
            appendCompound(out, compound);
        } else if (tag instanceof ListTag collection) {
            appendCollection(out, collection);
        } else {
            // Scalars, strings and array tags use their default toString.
            out.append(tag);
        }
    }

    private static void appendCompound(StringBuilder out, CompoundTag compound) {
        List<String> keys = new ArrayList<>(compound.m_128431_());
        // Sorting is what makes the output independent of insertion order: compounds holding keys
        // a and b, added in either order, give the same string.
        keys.sort(null); // String natural order
        out.append('{');
        boolean first = true;
        for (String key : keys) {
            Tag value = compound.m_128423_(key);
            // A key whose value lookup returns null is skipped; the first flag keeps commas
            // correct when that happens.
            if (value == null) {
                continue;
            }
            if (!first) {
                out.append(',');
            }
            first = false;
            out.append(StringTag.m_129303_(key)).append(':');
            append(out, value);
        }
        out.append('}');
    }

    private static void appendCollection(StringBuilder out, ListTag collection) {
        out.append('[');
        for (int i = 0; i < collection.size(); i++) {
            if (i > 0) {
                out.append(',');
            }
            append(out, collection.get(i));
        }
        out.append(']');
    }
}
