// Stand-in for Minecraft's ClientLevel: reads the server's blocks and time, and records the particles added.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;
    private final List<String> particles = new ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(server.terrain(), server.dimension(), true, server.getSeed() + 1);
        this.server = server;
    }

    @Override
    public long getGameTime() { return server.getGameTime(); }

    @Override
    public long getDayTime() { return server.getDayTime(); }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // This only records the particle as text, while the game's client level spawns a visible
        // particle.
        particles.add(String.format("%s %.2f %.2f %.2f", particle, x, y, z));
    }

    /** Every particle added so far. */
    public List<String> getParticles() { return particles; }
}
