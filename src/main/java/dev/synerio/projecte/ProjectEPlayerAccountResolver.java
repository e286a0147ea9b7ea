package dev.synerio.projecte;

import dev.synerio.api.EmcAccountId;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;

/**
 * Conservative player-only account identity rules for the ProjectE adapter.
 *
 * <p>A real player placer maps to {@code EmcAccountId.of(uuid)}, while fake players, missing placers,
 * or invalid UUIDs produce no owner.</p>
 */
public final class ProjectEPlayerAccountResolver {
    private ProjectEPlayerAccountResolver() {
    }

    /**
     * Resolves the player-owned account identity for a block placement.
     *
     * @param placer the placing entity, possibly a player or a fake player
     * @return a {@link dev.synerio.api.EmcAccountId#of} owner for a real player, or
     *         {@link Optional#empty()} when the placer is null, is a {@link FakePlayer}, or has a
     *         missing or nil UUID
     */
    public static Optional<EmcAccountId> resolveOwnerOnPlace(Player placer) {
        if (placer == null) {
            return Optional.empty();
        }
        // Fake players are rejected before any UUID read, so automated placement gets no owner
        // even with a valid UUID.
        if (placer instanceof FakePlayer) {
            return Optional.empty();
        }
        UUID uuid = placer.m_20148_();
        // A nil UUID (all zero bits) is rejected like a missing one, so no account is ever keyed
        // by it.
        if (uuid == null || uuid.equals(new UUID(0, 0))) {
            return Optional.empty();
        }
        return Optional.of(EmcAccountId.of(uuid));
    }
}
