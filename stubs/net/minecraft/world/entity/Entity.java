// Stand-in for Minecraft's Entity: a typed thing with a position and facing in a level.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private double x, y, z;
    private float yRot, xRot, yHeadRot;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public float getYHeadRot() { return yHeadRot; }

    public void setYHeadRot(float rot) { yHeadRot = rot; }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void discard() {
        // Only a server level drops the entity here, while the game marks it removed with a
        // discarded reason in any level.
        if (level instanceof ServerLevel server) server.removeEntity(this);
    }

    public void tick() { tickCount++; }

    @Override
    public String toString() { return type + " at " + blockPosition(); }
}
