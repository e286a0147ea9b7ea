// Stand-in for Minecraft's PlayerList: the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** getPlayer: null when not online. */
    public ServerPlayer m_11259_(UUID uuid) {
        return players.stream().filter(player -> player.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        // Names are compared case-sensitively here; Minecraft matches them ignoring case.
        return players.stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }
}
