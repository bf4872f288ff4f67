package com.ralvavik.flowingrain.client.effects;

import com.ralvavik.flowingrain.Config;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hydrology particle effects — creates water particles and mist, and tracks
 * nearby water for ambient sounds (waterfalls, flowing water, wetlands).
 *
 * Respects the Config.cachedEnableVisualEffects toggle.
 */
public class HydrologyParticleEffects {

    private static final Random RANDOM = new Random();
    private static BlockPos lastWaterSoundPos = null;
    private static int lastWaterSoundTime = 0;

    /**
     * Render water particles near a position.
     */
    public static void renderWaterParticle(Level level, BlockPos waterPos) {
        // Respect visual effects config
        if (!Config.cachedEnableVisualEffects) return;

        // Gives about a 2% chance per call, so a caller can invoke this every tick without
        // flooding the screen with particles.
        if (level.isClientSide() && RANDOM.nextFloat() < 0.02f) {
            spawnWaterParticle(level, waterPos);
        }
    }

    /**
     * Render nearby water particles based on player position and hydrology zones.
     */
    public static void renderNearbyWaterParticles(Level level, BlockPos playerPos) {
        // Respect visual effects config
        if (!Config.cachedEnableVisualEffects) return;
        // Particles are client-only, so server-side calls return without doing anything.
        if (!level.isClientSide()) return;

        // Check for nearby water sources (12 block radius, every 4th block)
        int radius = 12;
        // Samples a 7x7 grid spaced 4 blocks apart (-12,-8,...,12) at the player's Y only; water
        // above or below the player's feet is never checked.
        for (int dx = -radius; dx <= radius; dx += 4) {
            for (int dz = -radius; dz <= radius; dz += 4) {
                BlockPos pos = playerPos.offset(dx, 0, dz);
                BlockState state = level.getBlockState(pos);

                if (state.is(Blocks.WATER)) {
                    // Check for waterfall condition (air above, water below)
                    if (isWaterfallEdge(level, pos)) {
                        if (RANDOM.nextFloat() < 0.25f) {
                            spawnWaterfallMist(level, pos);
                        }
                    }

                    // High saturation zones get extra mist
                    if (isWetlandArea(level, pos)) {
                        if (RANDOM.nextFloat() < 0.10f) {
                            spawnMistParticle(level, pos, 0, 0.02f, 0);
                        }
                    }

                    // Flowing water gets occasional movement particles
                    if (isFlowingWater(level, pos)) {
                        if (RANDOM.nextFloat() < 0.10f) {
                            spawnFlowParticle(level, pos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if position is at a waterfall edge (air above, water below).
     */
    private static boolean isWaterfallEdge(Level level, BlockPos pos) {
        // Look for air above and water below
        BlockPos above = pos.above();
        // Water with air directly above and water below, so a surface block is needed over a
        // deeper column.
        if (level.getBlockState(above).isAir()) {
            BlockPos below = pos.below();
            return level.getBlockState(below).is(Blocks.WATER);
        }
        return false;
    }

    /**
     * Check if position is in a wetland area (many water blocks nearby).
     */
    private static boolean isWetlandArea(Level level, BlockPos pos) {
        int waterCount = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Skips the centre block, leaving 24 neighbours in a 5x5 ring on the same Y.
                if (dx == 0 && dz == 0) continue;
                BlockPos check = pos.offset(dx, 0, dz);
                if (level.getBlockState(check).is(Blocks.WATER)) {
                    waterCount++;
                }
            }
        }
        return waterCount >= 3; // 3+ nearby water blocks = wetland
    }

    /**
     * Check if water is flowing (not a source block).
     */
    private static boolean isFlowingWater(Level level, BlockPos pos) {
        int waterCount = 0;
        // Check 4 horizontal directions for water neighbors
        for (BlockPos offset : new BlockPos[]{ pos.west(), pos.east(), pos.north(), pos.south() }) {
            if (level.getBlockState(offset).is(Blocks.WATER)) {
                waterCount++;
            }
        }
        // Flowing water has fewer neighbors; source blocks have more
        return waterCount >= 1 && waterCount <= 3;
    }

    /**
     * Spawn waterfall mist particles around a waterfall edge.
     */
    private static void spawnWaterfallMist(Level level, BlockPos pos) {
        // Spawn up to 3 particles around the waterfall area
        for (int i = 0; i < 3; i++) {
            // Three tries at 40% each give about 1.2 particles per call on average.
            if (RANDOM.nextFloat() < 0.4f) {
                double dx = (RANDOM.nextDouble() - 0.5) * 0.6;
                double dy = 0.02 + RANDOM.nextDouble() * 0.03;
                double dz = (RANDOM.nextDouble() - 0.5) * 0.6;
                spawnParticle(level, pos, dx, dy, dz);
            }
        }
    }

    /**
     * Spawn mist particle at a position.
     */
    private static void spawnMistParticle(Level level, BlockPos pos, double dx, double dy, double dz) {
        spawnParticle(level, pos, dx, dy, dz);
    }

    /**
     * Spawn flow particle at flowing water.
     */
    private static void spawnFlowParticle(Level level, BlockPos pos) {
        // Rare particle for flowing water
        spawnParticle(level, pos, 0.0, 0.01f, 0.0);
    }

    /**
     * Spawn generic particle.
     */
    private static void spawnParticle(Level level, BlockPos pos, double dx, double dy, double dz) {
        // Respect visual effects config
        if (!Config.cachedEnableVisualEffects) return;

        // Offsets are halved for the spawn position and multiplied by 0.3 for the velocity, so
        // mist spreads less than ±0.15 from the block centre.
        double px = pos.getX() + 0.5 + dx * 0.5;
        double py = pos.getY() + 0.5 + dy;
        double pz = pos.getZ() + 0.5 + dz * 0.5;

        // Use SPLASH particle (which is a standard ParticleOptions)
        level.addParticle(
            ParticleTypes.SPLASH,
            px, py, pz,
            dx * 0.3, dy * 0.3, dz * 0.3
        );
    }

    /**
     * Spawn water particle (splash).
     */
    private static void spawnWaterParticle(Level level, BlockPos pos) {
        double px = pos.getX() + 0.5;
        double py = pos.getY() + 0.5;
        double pz = pos.getZ() + 0.5;

        level.addParticle(
            ParticleTypes.SPLASH,
            px, py + 0.5, pz,
            0, 0.02, 0
        );
    }

    /**
     * Track nearby water for ambient water sounds.
     */
    public static void playWaterSounds(LocalPlayer player, Level level) {
        // Respect visual effects config (uses same toggle)
        if (!Config.cachedEnableVisualEffects) return;

        BlockPos pos = player.blockPosition();
        // Game time is narrowed to int; over very long worlds the value can wrap around.
        int time = (int) level.getGameTime();

        // Check for nearby water
        BlockPos nearestWater = findNearestWater(pos, 24);
        if (nearestWater != null) {
            // The distance includes Y here, while findNearestWater ranks only on X/Z, so nearest
            // does not always mean smallest dist. The check also fails outright for water that is
            // 20 or more blocks away along X/Z.
            int dist = nearestWater.distManhattan(player.blockPosition());
            // Only track if close enough and not tracked recently; no sound is played here
            if (dist < 20 && time - lastWaterSoundTime > 200) {
                lastWaterSoundTime = time;
                lastWaterSoundPos = nearestWater;
            }
        }
    }

    /**
     * Find nearest water block within radius.
     */
    private static BlockPos findNearestWater(BlockPos center, int radius) {
        BlockPos nearest = null;
        int nearestDist = Integer.MAX_VALUE;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return null;

        // Uses the client level instead of the level passed to the caller, and samples every 4th
        // column within 2 blocks of height.
        for (int dx = -radius; dx <= radius; dx += 4) {
            for (int dz = -radius; dz <= radius; dz += 4) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(Blocks.WATER)) {
                        int dist = Math.abs(dx) + Math.abs(dz);
                        // A strict less-than keeps the first hit found when distances tie, so
                        // ordering favours negative dx, then negative dz, then lower dy.
                        if (dist < nearestDist) {
                            nearestDist = dist;
                            nearest = pos;
                        }
                    }
                }
            }
        }

        return nearest;
    }

    /**
     * Get the position of the last water sound for external playback tracking.
     */
    public static BlockPos getLastWaterSoundPos() {
        // Stays null until water has been recorded at least once.
        return lastWaterSoundPos;
    }

    /**
     * Reset water sound timer.
     */
    public static void resetWaterSoundTimer() {
        // Lets the next check record a position as soon as game time exceeds 200.
        lastWaterSoundTime = 0;
    }
}
