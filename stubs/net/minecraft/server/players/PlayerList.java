// Stand-in for Minecraft's PlayerList: the players and the view and simulation distances.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() { return players; }

    public int getViewDistance() { return 10; }

    public int getSimulationDistance() { return 6; }
}
