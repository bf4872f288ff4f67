// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission, and where output goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final Consumer<String> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final MinecraftServer server;

    public CommandSourceStack(Consumer<String> output, Vec3 position, ServerLevel level, int permission, MinecraftServer server) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.server = server;
    }

    public ServerLevel getLevel() { return level; }

    public MinecraftServer getServer() { return server; }

    public Vec3 getPosition() { return position; }

    public boolean hasPermission(int level) { return permission >= level; }

    /**
     * broadcastToAdmins is ignored here, while in the game a true value also relays the message to
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { output.accept(message.get().getString()); }

    public void sendFailure(Component message) { output.accept(message.getString()); }
}
