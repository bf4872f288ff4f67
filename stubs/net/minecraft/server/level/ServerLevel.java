// Stand-in for Minecraft's ServerLevel: block changes, loaded chunks, entities, players, time and weather.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import standin.Terrain;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private long gameTime;
    private long dayTime;
    private int clearTime;
    private int rainTime;
    private boolean raining;
    private boolean thundering;
    private float rainLevel;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(new Terrain(seed), dimension, false, seed);
        this.server = server;
        this.seed = seed;
    }

    public MinecraftServer getServer() { return server; }

    public long getSeed() { return seed; }

    public Terrain terrain() { return terrain; }

    public List<ServerPlayer> players() { return players; }

    public List<Entity> getEntities() { return entities; }

    @Override
    public long getGameTime() { return gameTime; }

    @Override
    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { dayTime = time; }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here, while in the game they choose neighbour updates and client
        // sync.
        return terrain.set(pos.getX(), pos.getY(), pos.getZ(), state);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean hasChunk(int chunkX, int chunkZ) { return loadedChunks.contains(ChunkPos.asLong(chunkX, chunkZ)); }

    /** Loads the chunks within the view distance of any player and unloads the rest, posting ChunkEvent for each. */
    public void updateChunks() {
        int view = server.getPlayerList().getViewDistance();
        Set<Long> wanted = new HashSet<>();
        for (ServerPlayer player : players) {
            ChunkPos center = new ChunkPos(player.blockPosition());
            for (int dx = -view; dx <= view; dx++) {
                for (int dz = -view; dz <= view; dz++) wanted.add(ChunkPos.asLong(center.x + dx, center.z + dz));
            }
        }
        for (Long key : new ArrayList<>(loadedChunks)) {
            if (!wanted.contains(key)) {
                loadedChunks.remove(key);
                NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(new ChunkAccess(this, chunkPos(key))));
            }
        }
        for (Long key : wanted) {
            if (loadedChunks.add(key)) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(new ChunkAccess(this, chunkPos(key))));
        }
    }

    private static ChunkPos chunkPos(long key) { return new ChunkPos((int) key, (int) (key >> 32)); }

    /** Posts EntityJoinLevelEvent; the entity joins unless the event is cancelled, even if a handler discarded it. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this, false));
    }

    // ---- weather ----

    public boolean isRaining() { return raining; }

    /**
     * Both weather checks here read the flags directly, while the game's isRaining needs a rain
     * level above 0.2 and its isThundering needs a thunder level above 0.9.
     */
    public boolean isThundering() { return raining && thundering; }

    /**
     * partialTick is ignored here, while the game blends the previous and current rain level by
     * it.
     */
    public float getRainLevel(float partialTick) { return rainLevel; }

    public void setRainLevel(float level) { rainLevel = level; }

    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public boolean isRainingAt(BlockPos pos) {
        return raining && canSeeSky(pos) && getBiome(pos).value().getPrecipitationAt(pos) == Biome.Precipitation.RAIN;
    }

    /** Advances time and weather one tick. */
    public void tick() {
        gameTime++;
        dayTime++;
        if (raining) {
            if (--rainTime <= 0) {
                raining = false;
                thundering = false;
            }
        } else if (clearTime > 0) {
            clearTime--;
        }
        rainLevel = raining ? Math.min(1f, rainLevel + 0.01f) : Math.max(0f, rainLevel - 0.01f);
    }
}
