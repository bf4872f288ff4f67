// Stand-in for Minecraft's ServerPlayer: the server's view of a player, with a permission level.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /**
     * Every player starts at level 4 here, while the game takes the level from the operator list.
     */
    private int permissionLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void setPermissionLevel(int level) { permissionLevel = level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(line -> sendSystemMessage(net.minecraft.network.chat.Component.literal(line)),
                new Vec3(getX(), getY(), getZ()), serverLevel(), permissionLevel, server);
    }
}
