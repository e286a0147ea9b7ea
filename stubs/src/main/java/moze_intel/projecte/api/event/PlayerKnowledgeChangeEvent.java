// Stand-in for ProjectE's PlayerKnowledgeChangeEvent: a player's knowledge changed.
package moze_intel.projecte.api.event;

import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

public class PlayerKnowledgeChangeEvent extends Event {
    private final UUID playerUUID;

    public PlayerKnowledgeChangeEvent(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }
}
