/*
 * Builds the /hydrology command tree when commands are registered and sends each subcommand to a
 * handler that works from the executing source's level and position. Most subcommands only report
 * chunk hydrology, weather or season values taken from HydrologyHandler, BiomeRainHandler and the
 * config. clearwater and reset change the world or the stored data. Handlers return 1 on success
 * and 0 only when clearwater turns a caller away.
 */
package com.ralvavik.flowingrain.registry;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.hydrology.BiomeRainHandler;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;
import com.ralvavik.flowingrain.weather.SereneSeasonsCompat;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "flowingrain")
public class RainCommands {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // "here" passes a survey radius of 0, so showHydrology prints only the current chunk; the
        // argument type limits survey's radius to 1..16.
        event.getDispatcher().register(Commands.literal("hydrology")
                // /hydrology here — current chunk's hydrology data
                .then(Commands.literal("here")
                        .executes(ctx -> showHydrology(ctx.getSource(), 0))
                )
                // /hydrology survey <radius> — sample surrounding chunks (OP only)
                .then(Commands.literal("survey")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 16))
                                .executes(ctx -> showHydrology(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius")))
                        )
                )
                // /hydrology clearwater — clear water blocks in the chunk (OP only)
                .then(Commands.literal("clearwater")
                        .executes(ctx -> clearWater(ctx.getSource()))
                )
                // /hydrology reset — resets hydrology data for current chunk (OP only)
                .then(Commands.literal("reset")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> resetHydrology(ctx.getSource()))
                )
                // /hydrology status — show current weather status
                .then(Commands.literal("status")
                        .executes(ctx -> showStatus(ctx.getSource()))
                )
                // /hydrology season — show current season information
                .then(Commands.literal("season")
                        .executes(ctx -> showSeason(ctx.getSource()))
                )
        );
    }

    private static int clearWater(CommandSourceStack src) {
        ServerLevel level = src.getLevel();
        // clearwater has no requires() clause, so the permission check happens here instead: every
        // player sees the subcommand, and callers below level 2 get this failure and a result of
        // 0.
        if (!src.hasPermission(2)) {
            src.sendFailure(Component.literal("Requires permission level 2."));
            return 0;
        }

        BlockPos pos = BlockPos.containing(src.getPosition());
        ChunkPos chunk = new ChunkPos(pos);
        int cleared = 0;

        int minX = chunk.getMinBlockX();
        int maxX = chunk.getMaxBlockX();
        int minZ = chunk.getMinBlockZ();
        int maxZ = chunk.getMaxBlockZ();
        // The band starts 10 below sea level and stops just short of 20 above it, clamped to the
        // build limits. With sea level 63 that is y 53 through 82, 30 layers across each of the
        // chunk's 16 by 16 columns.
        int minY = Math.max(level.getMinBuildHeight(), level.getSeaLevel() - 10);
        int maxY = Math.min(level.getMaxBuildHeight(), level.getSeaLevel() + 20);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos blockPos = new BlockPos(x, y, z);
                    // is(Blocks.WATER) matches the water block in any of its states, source or
                    // flowing; waterlogged blocks are other blocks and are not touched.
                    if (level.getBlockState(blockPos).is(Blocks.WATER)) {
                        level.setBlockAndUpdate(blockPos, Blocks.AIR.defaultBlockState());
                        cleared++;
                    }
                }
            }
        }

        // sendSuccess takes a lambda, which needs an effectively final value, so the counter is
        // copied first.
        int clearedCount = cleared;
        src.sendSuccess(() -> Component.literal("Cleared " + clearedCount + " water block(s) in chunk"), false);
        return 1;
    }

    private static int resetHydrology(CommandSourceStack src) {
        ServerLevel level = src.getLevel();
        ChunkPos chunk = new ChunkPos(BlockPos.containing(src.getPosition()));
        HydrologyHandler.get().resetChunk(level, chunk);
        src.sendSuccess(() -> Component.literal("Reset hydrology data for chunk"), false);
        return 1;
    }

    private static int showStatus(CommandSourceStack src) {
        ServerLevel level = src.getLevel();
        boolean isRaining = level.isRaining();
        boolean isThunder = level.isThundering();
        // The multiplier is read once and shown twice, rounded to two decimals as the intensity
        // and unrounded; both lines come from the config value, not from the level's rain state.
        float rainMult = (float) Config.RAIN_MULTIPLIER.get().doubleValue();

        src.sendSuccess(() -> Component.literal(
                "Weather: " + (isThunder ? "Thunder" : (isRaining ? "Rain" : "Clear")) + "\n" +
                "Precipitation Intensity: " + String.format("%.2f", rainMult) + "\n" +
                "Raining: " + isRaining + "\n" +
                "Config Rain Multiplier: " + rainMult
        ), false);
        return 1;
    }

    private static int showSeason(CommandSourceStack src) {
        ServerLevel level = src.getLevel();
        BiomeRainHandler biomeHandler = BiomeRainHandler.get();
        String seasonInfo;

        // When Serene Seasons is loaded its detailed description is used; otherwise
        // BiomeRainHandler's built-in season is shown, and the message prefix names the source.
        if (SereneSeasonsCompat.hasSereneSeasons()) {
            seasonInfo = "Serene Seasons: " + biomeHandler.getDetailedSeasonInfo(level);
        } else {
            seasonInfo = "Built-in: " + biomeHandler.getCurrentSeason(level);
        }

        src.sendSuccess(() -> Component.literal(
                "Season: " + seasonInfo + "\n" +
                "Seasonal Override: " + Config.ENABLE_SEASONAL_OVERRIDE.get() + "\n" +
                "Season Length: " + Config.SEASON_LENGTH.get() + " days"
        ), false);
        return 1;
    }

    private static int showHydrology(CommandSourceStack src, int surveyRadius) {
        ServerLevel level = src.getLevel();
        ChunkPos chunk = new ChunkPos(BlockPos.containing(src.getPosition()));

        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);

        src.sendSuccess(() -> Component.literal(
                "Hydrology: " + data.describeClimate() + " / " + data.describeMoisture() + "\n" +
                "  Surface Moisture: " + fmt(data.surfaceMoisture) + "\n" +
                "  Deep Moisture: " + fmt(data.deepMoisture) + "\n" +
                "  Saturation: " + fmt(data.saturation) + "\n" +
                "  Water Table Depth: " + fmt(data.waterTable) + "\n" +
                "  Regional Baseline: " + fmt(data.baseMoisture) + " moisture / " +
                fmt(data.baseWaterTable) + " water table"
        ), false);

        // Each radius covers a filled disc of chunk offsets with cx² + cz² ≤ r², so larger discs
        // contain the smaller ones. For r = 2 that is 13 chunks: the centre, 4 orthogonal
        // neighbours, 4 diagonals and 4 at distance 2.
        for (int r = surveyRadius; r >= 1; r--) {
            int total = 0;
            float wet = 0, waterTable = 0, saturation = 0;
            for (int cx = -r; cx <= r; cx++) {
                for (int cz = -r; cz <= r; cz++) {
                    if (cx * cx + cz * cz > r * r) continue;
                    // Unloaded chunks are skipped, so the sampled count can fall below the disc
                    // size. A radius with no loaded chunks prints nothing, which also keeps the
                    // averages from dividing by zero.
                    if (!level.hasChunk(chunk.x + cx, chunk.z + cz)) continue;
                    HydrologyData d = HydrologyHandler.get()
                            .getSeededData(level, new ChunkPos(chunk.x + cx, chunk.z + cz));
                    total++;
                    wet += d.surfaceMoisture;
                    waterTable += d.waterTable;
                    saturation += d.saturation;
                }
            }
            if (total == 0) continue;
            // The counts and averages are copied into effectively final locals for the sendSuccess
            // lambda.
            int sampled = total;
            int ring = r;
            float avgWet = wet / total;
            float avgWT = waterTable / total;
            float avgSat = saturation / total;
            src.sendSuccess(() -> Component.literal(
                    "  r=" + ring + " chunks (" + sampled + " sampled): moisture " + fmt(avgWet) +
                            ", water table " + fmt(avgWT) + ", saturation " + fmt(avgSat)), false);
        }

        return 1;
    }

    private static String fmt(float v) {
        // String.format uses the JVM default locale, so the decimal separator follows that locale.
        return String.format("%.1f", v);
    }
}
