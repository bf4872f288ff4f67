/*
 * Declares the mod's configuration spec through one shared builder and keeps plain static copies
 * of most hydrology values. Each option is added to BUILDER in declaration order, and SPEC is
 * built from it only after the last definition, so static initialisation order decides what the
 * spec holds. The cached fields start at the spec defaults and are overwritten by the server tick
 * handler in HydrologyEvents on each simulation tick, so other code can read a field instead of
 * calling get(). The radius options and the rain filler options have no cached copy and are read
 * through their config values.
 */
package com.ralvavik.flowingrain;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Every definition below goes through this one builder, and each define call returns the
     * handle that is later read with get().
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.DoubleValue RAIN_MULTIPLIER = BUILDER
            .comment("Multiplier for rainfall intensity")
            .defineInRange("rainMultiplier", 1.0, 0.0, 10.0);

    public static final ModConfigSpec.DoubleValue EVAPORATION_RATE = BUILDER
            .comment("Base evaporation rate")
            .defineInRange("evaporationRate", 1.0, 0.0, 10.0);

    public enum RadiusMode { SIMULATION, RENDER, FIXED }
    public static final ModConfigSpec.EnumValue<RadiusMode> RADIUS_MODE = BUILDER
            .comment("How far from the player rain places water.")
            .defineEnum("radiusMode", RadiusMode.SIMULATION);

    public static final ModConfigSpec.DoubleValue SIMULATION_RADIUS = BUILDER
            .comment("Fixed radius in chunks. Only used when radiusMode is FIXED.")
            .defineInRange("simulationRadius", 20.0, 1.0, 64.0);

    /**
     * Stored as a double but copied into the float cachedPuddleDensity, so the default 0.05 is
     * held there only to float precision.
     */
    public static final ModConfigSpec.DoubleValue PUDDLE_DENSITY = BUILDER
            .comment("Water blocks per chunk per tick at the player's feet. Raised to a power of keep the maths at integer block rates.")
            .defineInRange("puddleDensity", 0.05, 0.0, 16.0);

    /**
     * Counts whole blocks yet is a double; the tick handler truncates it with an int cast, so a
     * configured 2.7 gives cachedPuddleMaxDepth 2, and only exactly 4.0 yields 4.
     */
    public static final ModConfigSpec.DoubleValue PUDDLE_MAX_DEPTH = BUILDER
            .comment("Maximum number of stacked water blocks a puddle may reach.")
            .defineInRange("puddleMaxDepth", 1.0, 1.0, 4.0);

    /**
     * The tick handler uses this live value as the modulo divisor that picks which server ticks
     * run the simulation, so the default 40 runs it on ticks 0, 40, 80 and so on.
     */
    public static final ModConfigSpec.IntValue WATER_TICK_INTERVAL = BUILDER
            .comment("How often the rain/water simulation runs, in ticks. Higher values reduce CPU load but slow hydrology reactions.")
            .defineInRange("waterTickInterval", 40, 20, 120);

    public static final ModConfigSpec.IntValue MAX_WATER_PER_TICK = BUILDER
            .comment("Maximum water blocks placed per player per tick. Lower values reduce cascading fluid updates from Flowing Fluids and neighbor notification chains, at the cost of slower puddle formation.")
            .defineInRange("maxWaterPerTick", 16, 1, 128);

    /**
     * The lower bound 0 is a real setting meaning no batching, not a batch that places nothing.
     */
    public static final ModConfigSpec.IntValue WATER_PLACEMENT_BATCH_SIZE = BUILDER
            .comment("How many water blocks are placed per tick from the placement buffer. Flowing Fluids processes fluid updates for each new water block, so limiting batch size prevents sudden spikes in MSPT. Higher values place water faster but risk lag spikes with Flowing Fluids active. Set to 0 to disable batching (place all at once).")
            .defineInRange("waterPlacementBatchSize", 8, 0, 64);

    public static final ModConfigSpec.IntValue WATER_PLACEMENT_STABILITY_WINDOW = BUILDER
            .comment("How many ticks to wait after a water placement batch before placing the next batch. This lets Flowing Fluids finish processing the fluid updates from the previous batch, preventing overlapping update storms. Higher values = slower but smoother water placement. Lower values = faster placement but more lag risk.")
            .defineInRange("waterPlacementStabilityWindow", 4, 0, 20);

    public static final ModConfigSpec.BooleanValue ENABLE_NON_RAIN_TICK = BUILDER
            .comment("Whether soil moisture, evaporation, aquifer checks, etc. run on every simulation tick, even when it is not currently raining. Disabling this skips non-essential hydrology work when dry, which can significantly reduce MSPT during clear weather.")
            .define("enableNonRainTicks", true);

    public static final ModConfigSpec.BooleanValue ENABLE_SEASONAL_OVERRIDE = BUILDER
            .comment("Whether seasonal weather patterns can override biome climates. When enabled, seasons can temporarily change biome behavior (e.g., winter rain in deserts).")
            .define("enableSeasonalOverride", true);

    public static final ModConfigSpec.IntValue SEASON_LENGTH = BUILDER
            .comment("Length of each season in in-game days. Lower values = faster seasonal changes, higher values = slower changes.")
            .defineInRange("seasonLength", 7, 1, 30);

    public static final ModConfigSpec.BooleanValue ENABLE_INTELLIGENT_PLACEMENT = BUILDER
            .comment("Whether to use intelligent terrain-aware water placement. When enabled, water is placed in locations that will naturally flow and pool, working with Flowing Fluids mod's physics.")
            .define("enableIntelligentPlacement", true);

    public static final ModConfigSpec.BooleanValue ENABLE_EROSION = BUILDER
            .comment("Whether to enable slow reversible erosion. Water gradually converts dirt/grass to sand over time, and restores when dry. Glacial pace - takes ~1 month of real exposure time to convert to sand, and ~3 days to restore when water stops.")
            .define("enableErosion", true);

    /**
     * The 0.0 to 0.01 range is a tenth of RESTORATION_RATE's range, and the default 0.0001 is 500
     * times below the restoration default of 0.05.
     */
    public static final ModConfigSpec.DoubleValue EROSION_RATE = BUILDER
            .comment("How fast erosion occurs while exposed to sustained nearby water. Only dirt-family blocks are affected; stone and player-built masonry are never changed. Higher values convert eligible soil faster.")
            .defineInRange("erosionRate", 0.0001, 0.0, 0.01);

    public static final ModConfigSpec.DoubleValue RESTORATION_RATE = BUILDER
            .comment("How quickly eroded soil restores after nearby water is gone. Higher values restore original blocks faster.")
            .defineInRange("restorationRate", 0.05, 0.0, 0.1);

    public static final ModConfigSpec.BooleanValue ENABLE_WATER_RECYCLING = BUILDER
            .comment("Whether to enable water recycling system. Recycles a small portion of water from downstream to upstream to create constantly flowing water features without changing total water.")
            .define("enableWaterRecycling", true);

    /**
     * Held as a fraction from 0.0 to 1.0, so the default 0.05 stands for five percent.
     */
    public static final ModConfigSpec.DoubleValue WATER_RECYCLE_PERCENTAGE = BUILDER
            .comment("Percentage of downstream water to recycle upstream (0.0-1.0). Higher values = more active flow, but may look artificial if too high.")
            .defineInRange("waterRecyclePercentage", 0.05, 0.0, 1.0);

    public static final ModConfigSpec.BooleanValue ENABLE_GAMEPLAY_SYSTEMS = BUILDER
            .comment("Whether to enable gameplay systems (crop bonuses, fishing, wildlife).")
            .define("enableGameplaySystems", true);

    public static final ModConfigSpec.BooleanValue ENABLE_VISUAL_EFFECTS = BUILDER
            .comment("Whether to enable visual effects (waterfalls, mist, seasonal fog).")
            .define("enableVisualEffects", true);

    public static final ModConfigSpec.BooleanValue ENABLE_ENHANCED_WORLDGEN = BUILDER
            .comment("Whether to enable enhanced world generation (hot springs, waterfalls, oases).")
            .define("enableEnhancedWorldgen", true);

    /**
     * The options below drive the root RainWaterHandler, the rain filler kept from an earlier
     * version, which works on its own beside the hydrology simulation.
     */
    public static final ModConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Whether the rain filler places water around each player while it rains.")
            .define("enabled", true);

    public static final ModConfigSpec.BooleanValue ONLY_OVERWORLD = BUILDER
            .comment("Whether the rain filler runs only in the Overworld.")
            .define("onlyOverworld", true);

    public static final ModConfigSpec.BooleanValue BOOST_EXISTING_FLOWING = BUILDER
            .comment("Whether the rain filler turns flowing water it finds into a full source block.")
            .define("boostExistingFlowing", true);

    /**
     * Works with NEAR_WATER_CHANCE: at its default 0.25, about one in four spots with no water
     * beside or below gets filled while this is true.
     */
    public static final ModConfigSpec.BooleanValue PREFER_NEAR_EXISTING_WATER = BUILDER
            .comment("Whether spots without water beside or below them are filled only with nearWaterChance.")
            .define("preferNearExistingWater", true);

    /**
     * The handler takes the player's tick count modulo this value, so the lower bound of 1 keeps it
     * from dividing by zero.
     */
    public static final ModConfigSpec.IntValue INTERVAL_TICKS = BUILDER
            .comment("How often the rain filler runs for each player, in ticks.")
            .defineInRange("intervalTicks", 20, 1, 1200);

    public static final ModConfigSpec.IntValue ATTEMPTS_PER_INTERVAL = BUILDER
            .comment("How many random spots the rain filler tries each time it runs. 0 turns it off.")
            .defineInRange("attemptsPerInterval", 4, 0, 64);

    /**
     * Measured in blocks, unlike SIMULATION_RADIUS, which is in chunks.
     */
    public static final ModConfigSpec.IntValue RADIUS_BLOCKS = BUILDER
            .comment("How far from the player, in blocks, the rain filler picks its spots.")
            .defineInRange("radiusBlocks", 8, 1, 64);

    public static final ModConfigSpec.DoubleValue NEAR_WATER_CHANCE = BUILDER
            .comment("Chance that a spot with no water next to it is filled anyway, when preferNearExistingWater is on.")
            .defineInRange("nearWaterChance", 0.25, 0.0, 1.0);

    /**
     * Rolled for each filled spot, so the default 0.5 makes about half of them source blocks.
     */
    public static final ModConfigSpec.DoubleValue FULL_SOURCE_CHANCE = BUILDER
            .comment("Chance that a filled spot becomes a source block rather than a thin flowing layer.")
            .defineInRange("fullSourceChance", 0.5, 0.0, 1.0);

    /**
     * Must stay after every definition, since static fields initialise in textual order and an
     * option declared below this line would be missing from SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Each cached starting value equals its option's default, here 16 for MAX_WATER_PER_TICK, so
     * reads before the first refresh behave as with an untouched config.
     */
    public static int cachedMaxWaterPerTick = 16;

    public static int cachedWaterPlacementBatchSize = 8;

    public static int cachedWaterPlacementStabilityWindow = 4;

    public static boolean cachedEnableNonRainTicks = true;

    /**
     * The float copies are narrowed from the config doubles and carry only float precision.
     */
    public static float cachedRainMultiplier = 1.0f;

    public static float cachedEvaporationRate = 1.0f;

    public static float cachedPuddleDensity = 0.05f;

    public static int cachedPuddleMaxDepth = 1;

    public static boolean cachedEnableSeasonalOverride = true;

    public static int cachedSeasonLength = 7;

    public static boolean cachedEnableIntelligentPlacement = true;

    public static boolean cachedEnableErosion = true;

    public static float cachedErosionRate = 0.0001f;

    public static float cachedRestorationRate = 0.05f;

    /**
     * Written on each simulation tick but not read by the tick handler, which schedules itself
     * from WATER_TICK_INTERVAL directly.
     */
    public static int cachedWaterTickInterval = 40;

    public static boolean cachedEnableWaterRecycling = true;

    public static float cachedWaterRecyclePercentage = 0.05f;

    public static boolean cachedEnableGameplaySystems = true;

    public static boolean cachedEnableVisualEffects = true;

    public static boolean cachedEnableEnhancedWorldgen = true;
}
