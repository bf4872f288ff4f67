// Stand-in for Minecraft's Blocks: the blocks this mod and the stand-in terrain use, found by name.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block.Shape;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    private static final Map<String, Block> BY_NAME = new LinkedHashMap<>();

    public static final Block AIR = add(new Block("air", Shape.AIR));
    public static final Block STONE = add(new Block("stone", Shape.SOLID));
    public static final Block DIRT = add(new Block("dirt", Shape.SOLID));
    public static final Block GRASS_BLOCK = add(new Block("grass_block", Shape.SOLID));
    public static final Block COARSE_DIRT = add(new Block("coarse_dirt", Shape.SOLID));
    public static final Block PODZOL = add(new Block("podzol", Shape.SOLID));
    public static final Block MYCELIUM = add(new Block("mycelium", Shape.SOLID));
    public static final Block ROOTED_DIRT = add(new Block("rooted_dirt", Shape.SOLID));
    public static final Block MOSS_BLOCK = add(new Block("moss_block", Shape.SOLID));
    public static final Block MUD = add(new Block("mud", Shape.SOLID));
    public static final Block SAND = add(new Block("sand", Shape.SOLID));
    public static final Block RED_SAND = add(new Block("red_sand", Shape.SOLID));
    public static final Block SNOW_BLOCK = add(new Block("snow_block", Shape.SOLID));
    public static final Block FARMLAND = add(new Block("farmland", Shape.PARTIAL));
    public static final Block DIRT_PATH = add(new Block("dirt_path", Shape.PARTIAL));
    public static final Block SNOW = add(new Block("snow", Shape.OPEN));
    public static final Block TALL_GRASS = add(new DoublePlantBlock("tall_grass"));
    public static final Block OAK_LOG = add(new Block("oak_log", Shape.SOLID));
    public static final Block OAK_LEAVES = add(new Block("oak_leaves", Shape.PARTIAL));
    public static final Block WATER = add(new LiquidBlock("water", Fluids.WATER, Fluids.FLOWING_WATER));
    public static final Block LAVA = add(new LiquidBlock("lava", Fluids.LAVA, Fluids.FLOWING_LAVA));
    /**
     * Wheat and the sapling are replaceable here through their open shape; in the game neither is.
     */
    public static final Block WHEAT = add(new CropBlock("wheat"));
    public static final Block OAK_SAPLING = add(new SaplingBlock("oak_sapling"));
    public static final Block WATER_CAULDRON = add(new LayeredCauldronBlock("water_cauldron"));

    private static Block add(Block block) {
        BY_NAME.put(block.getName(), block);
        return block;
    }

    /** Looks a block up by its id, with or without the minecraft: namespace; null when unknown. */
    public static Block byName(String id) { return BY_NAME.get(id.startsWith("minecraft:") ? id.substring(10) : id); }
}
