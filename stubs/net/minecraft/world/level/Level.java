// Stand-in for Minecraft's Level: blocks, heightmaps, biomes, time and weather shared by both sides.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import standin.Terrain;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "the_end"));

    public final boolean isClientSide;
    public final RandomSource random;
    protected final Terrain terrain;
    private final ResourceKey<Level> dimension;

    protected Level(Terrain terrain, ResourceKey<Level> dimension, boolean isClientSide, long randomSeed) {
        this.terrain = terrain;
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(randomSeed);
    }

    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return terrain.get(pos.getX(), pos.getY(), pos.getZ()); }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    public int getHeight(Heightmap.Types type, int x, int z) { return terrain.height(type, x, z); }

    /**
     * Build limits and sea level are fixed for every dimension here; the game takes them from the
     * dimension, so the Nether differs.
     */
    public int getMinBuildHeight() { return Terrain.MIN_Y; }

    public int getMaxBuildHeight() { return Terrain.MAX_Y; }

    public int getSeaLevel() { return Terrain.SEA_LEVEL; }

    /**
     * Biome depends only on x here; the game picks biomes by x, y and z.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return Holder.direct(Terrain.biomeAt(pos.getX())); }

    /**
     * A heightmap test here, where the game reads the sky light level.
     */
    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()); }

    public abstract long getGameTime();

    public abstract long getDayTime();

    /** Particles exist only on the client; the server ignores them, as in the game. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
