// Stand-in game part: the world's blocks, a plain deterministic terrain, the changed blocks and the heightmaps.
package standin;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Rolling hills (surface about 46 to 94), stone with three layers of dirt and a grass top, water up
 * to sea level 63, caves between y -56 and 0. Biomes lie in bands along x, 2048 blocks wide:
 * plains for x in [-1024, 1024), desert in [1024, 3072), snowy in [3072, 5120) and so on; the
 * band west of -1024 is snowy.
 */
public class Terrain {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public static final int SEA_LEVEL = 63;
    public static final Biome PLAINS = new Biome("plains", 0.8f, true);
    public static final Biome DESERT = new Biome("desert", 2.0f, false);
    public static final Biome SNOWY = new Biome("snowy_plains", 0.0f, true);

    private final double p1, p2, p3, p4;
    private final Map<Long, BlockState> changed = new HashMap<>();
    /** Columns whose heightmaps differ from the generated ones, in the order of Heightmap.Types. */
    private final Map<Long, int[]> heights = new HashMap<>();

    public Terrain(long seed) {
        java.util.Random random = new java.util.Random(seed);
        p1 = random.nextDouble() * 6.28;
        p2 = random.nextDouble() * 6.28;
        p3 = random.nextDouble() * 6.28;
        p4 = random.nextDouble() * 6.28;
    }

    public static Biome biomeAt(int x) {
        return switch (Math.floorMod(Math.floorDiv(x + 1024, 2048), 3)) {
            case 0 -> PLAINS;
            case 1 -> DESERT;
            default -> SNOWY;
        };
    }

    /** The Y of the generated top solid block. */
    public int groundHeight(int x, int z) {
        return (int) Math.floor(70 + 14 * Math.sin(x / 53.0 + p1) * Math.cos(z / 61.0 + p2)
                + 7 * Math.sin((x + 2 * z) / 29.0 + p3) + 3 * Math.sin((3 * x - z) / 13.0 + p4));
    }

    private boolean cave(int x, int y, int z) {
        return y > -57 && y < 0 && Math.sin(x / 9.0 + p2) + Math.sin(z / 11.0 + p3) + 0.5 * Math.sin(y / 4.0) > 1.6;
    }

    public BlockState generated(int x, int y, int z) {
        if (y < MIN_Y || y >= MAX_Y) return Blocks.AIR.defaultBlockState();
        int top = groundHeight(x, z);
        Biome biome = biomeAt(x);
        Block block;
        if (y > top) {
            if (y <= SEA_LEVEL) block = Blocks.WATER;
            else if (y == top + 1 && biome == SNOWY) block = Blocks.SNOW;
            else block = Blocks.AIR;
        } else if (y > MIN_Y && cave(x, y, z)) {
            block = Blocks.AIR;
        } else if (y <= top - 4) {
            block = Blocks.STONE;
        } else if (biome == DESERT) {
            block = Blocks.SAND;
        } else {
            block = y == top && top >= SEA_LEVEL ? Blocks.GRASS_BLOCK : Blocks.DIRT;
        }
        return block.defaultBlockState();
    }

    public BlockState get(int x, int y, int z) {
        BlockState state = changed.get(BlockPos.asLong(x, y, z));
        return state != null ? state : generated(x, y, z);
    }

    /** Returns false when the block was already there. */
    public boolean set(int x, int y, int z, BlockState state) {
        if (y < MIN_Y || y >= MAX_Y || get(x, y, z).equals(state)) return false;
        changed.put(BlockPos.asLong(x, y, z), state);
        int[] h = heights.computeIfAbsent(column(x, z), k -> generatedHeights(x, z));
        for (int type = 0; type < h.length; type++) h[type] = updated(h[type], x, y, z, state, type);
        return true;
    }

    private static long column(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

    private static boolean counts(BlockState state, int type) {
        if (type == 0) return !state.isAir();
        if (type == 2) return state.getBlock().blocksMotion();
        return (state.getBlock().blocksMotion() && !state.is(Blocks.OAK_LEAVES)) || !state.getFluidState().isEmpty();
    }

    /** A block set at or above the top raises the height; the top block removed lowers it to the next counted block. */
    private int updated(int height, int x, int y, int z, BlockState state, int type) {
        if (counts(state, type)) return Math.max(height, y + 1);
        if (y != height - 1) return height;
        int below = y - 1;
        while (below >= MIN_Y && !counts(get(x, below, z), type)) below--;
        return below + 1;
    }

    private int[] generatedHeights(int x, int z) {
        int top = Math.max(groundHeight(x, z), SEA_LEVEL) + 1;
        boolean snow = groundHeight(x, z) >= SEA_LEVEL && biomeAt(x) == SNOWY;
        return new int[] { snow ? top + 1 : top, top, groundHeight(x, z) + 1 };
    }

    /** The first free Y above the top block of that heightmap. */
    public int height(Heightmap.Types type, int x, int z) {
        int[] h = heights.get(column(x, z));
        if (h == null) h = generatedHeights(x, z);
        return h[type.ordinal()];
    }
}
