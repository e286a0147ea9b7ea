package dev.synerio.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * What an interface side exposes or accepts: everything, an explicit list, or
 * everything except an explicit list.
 */
public record ItemFilter(ItemFilter.FilterMode mode, List<BridgeItemKey> entries) {

    /** Everything, nothing listed. */
    public static final ItemFilter ALLOW_ALL = new ItemFilter(FilterMode.ALL, List.of());

    public ItemFilter {
        Objects.requireNonNull(mode, "mode");
        // The entries are copied immutably and may not contain null. Their order takes part in
        // equality.
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
    }

    /**
     * A whitelist with one key allows only that key.
     */
    public static ItemFilter single(BridgeItemKey key) {
        return new ItemFilter(FilterMode.WHITELIST, List.of(Objects.requireNonNull(key, "key")));
    }

    /** Allow nothing, by being a whitelist with no entries in it. */
    public static ItemFilter none() {
        return new ItemFilter(FilterMode.WHITELIST, List.of());
    }

    /** True for a whitelist with no entries, which allows nothing. */
    public boolean isEmptyWhitelist() {
        // An empty whitelist allows nothing. An empty blacklist allows everything.
        return mode == FilterMode.WHITELIST && entries.isEmpty();
    }

    /** Whether {@code key} is permitted through this filter. */
    public boolean allows(BridgeItemKey key) {
        return switch (mode) {
            case ALL -> true;
            // Under ALL, the entries are ignored.
            case WHITELIST -> entries.contains(key);
            case BLACKLIST -> !entries.contains(key);
        };
    }

    /** True when every key passes: mode {@code ALL}, or a blacklist with no entries. */
    public boolean isUnrestricted() {
        // An empty whitelist is never unrestricted.
        return mode == FilterMode.ALL || (mode == FilterMode.BLACKLIST && entries.isEmpty());
    }

    /**
     * The set an output side presents, resolved against what the account knows.
     *
     * <p>A {@link FilterMode#WHITELIST} yields its entries whether or not they are
     * known. The returned order is meaningful, so {@code ALL} and
     * {@link FilterMode#BLACKLIST} keep the known order.
     */
    public Set<BridgeItemKey> resolveOutput(Collection<BridgeItemKey> known) {
        Objects.requireNonNull(known, "known");
        return switch (mode) {
            case ALL -> new LinkedHashSet<>(known);
            // A whitelist defines the slots by itself, which is why the view reconciles even a
            // read-only account under one.
            case WHITELIST -> new LinkedHashSet<>(entries);
            case BLACKLIST -> {
                Set<BridgeItemKey> view = new LinkedHashSet<>(known);
                // Removing from a copy keeps the caller's collection untouched.
                view.removeAll(entries);
                yield view;
            }
        };
    }

    /** The same entries under a different mode. */
    public ItemFilter withMode(FilterMode newMode) {
        return new ItemFilter(newMode, entries);
    }

    /** Add an entry; a no-op if it was already there, so an entry list never holds one twice. */
    public ItemFilter plus(BridgeItemKey key) {
        Objects.requireNonNull(key, "key");
        // Returning the same instance when nothing changes keeps entries free of duplicates.
        if (entries.contains(key)) return this;

        List<BridgeItemKey> grown = new ArrayList<>(entries);
        grown.add(key);
        return new ItemFilter(mode, grown);
    }

    /** Remove an entry; a no-op if it was not there. */
    public ItemFilter minus(BridgeItemKey key) {
        // Returning the same instance when the key is absent lets callers skip an update.
        if (!entries.contains(key)) return this;

        List<BridgeItemKey> shrunk = new ArrayList<>(entries);
        shrunk.remove(key);
        return new ItemFilter(mode, shrunk);
    }

    public enum FilterMode {
        /** Everything passes; entries are ignored. */
        ALL,
        /** Only {@code entries} pass. */
        WHITELIST,
        /** Everything except {@code entries} passes. */
        BLACKLIST
    }
}
