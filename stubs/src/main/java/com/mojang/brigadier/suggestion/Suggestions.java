// Stand-in for Brigadier's Suggestions: a distinct, sorted list of completion texts.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<String> list;

    public Suggestions(Collection<String> texts) {
        // Sorted case-sensitively here; Brigadier's Suggestions.create sorts ignoring case.
        this.list = texts.stream().distinct().sorted().toList();
    }

    public static Suggestions empty() {
        return EMPTY;
    }

    public List<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}
