package dev.synerio.api;

import java.util.Objects;
import java.util.UUID;

/**
 * Who, or what, is asking for an operation.
 */
public record AccessContext(AccessContext.SourceKind kind, UUID actorId, String label) {

    /**
     * These values tell callers apart, so the service can treat each source on its own terms.
     */
    public enum SourceKind {
        /** A real player. */
        PLAYER,
        /** An automated caller inside the mod. */
        MACHINE,
        /** The bridge's own interactions. */
        BRIDGE,
        /** Anything reaching a generic item handler. */
        UNKNOWN_HANDLER;
    }

    public AccessContext {
        Objects.requireNonNull(kind, "kind");
        // After this line label is never null. actorId may still be null.
        label = label == null ? "" : label;
    }

    public static AccessContext player(UUID actorId) {
        // A player context requires an actor id and always carries the label "player".
        return new AccessContext(SourceKind.PLAYER, Objects.requireNonNull(actorId, "actorId"), "player");
    }

    public static AccessContext bridge(String label) {
        // Bridge and handler contexts carry no actor id.
        return new AccessContext(SourceKind.BRIDGE, null, label);
    }

    public static AccessContext genericHandler(String label) {
        return new AccessContext(SourceKind.UNKNOWN_HANDLER, null, label);
    }
}
