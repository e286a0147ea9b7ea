package dev.synerio.api;

import java.util.Objects;
import java.util.UUID;

/**
 * Identity of one EMC account, keyed by the owning player's UUID.
 */
public record EmcAccountId(UUID playerId) implements Comparable<EmcAccountId> {

    public EmcAccountId {
        Objects.requireNonNull(playerId, "playerId");
    }

    public static EmcAccountId of(UUID playerId) {
        return new EmcAccountId(playerId);
    }

    @Override
    public int compareTo(EmcAccountId other) {
        // The order follows UUID's own compareTo, not the text of the ids.
        return playerId.compareTo(other.playerId);
    }

    /** The first eight characters of the UUID, for logs. */
    public String shortForm() {
        // A UUID's string form is always 36 characters, so taking the first eight never fails.
        return playerId.toString().substring(0, 8);
    }

    @Override
    public String toString() {
        return "EmcAccountId[" + shortForm() + "]";
    }
}
