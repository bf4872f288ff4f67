/*
 * Turns the seeded hydrology data of the chunk containing a water position into fishing effects.
 * modifyFishingLoot may swap a caught stack for another item. getFishingLuckModifier returns a
 * separate luck scale. getFishingQualityInfo packages the quality multiplier with wetland and flow
 * flags for display. Loot and info both use getQualityMultiplier, so their tiers agree. Each entry
 * point returns a neutral result when gameplay systems are disabled.
 */
package com.ralvavik.flowingrain.farming;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;

// Fishing loot modifications based on hydrology
public class HydrologyFishing {
    private static final Random RANDOM = new Random();

    public static ItemStack modifyFishingLoot(ServerLevel level, BlockPos waterPos, ItemStack original) {
        if (!Config.cachedEnableGameplaySystems) return original;
        // An empty catch is handed back unchanged and never replaced.
        if (original.isEmpty()) return original;

        ChunkPos chunk = new ChunkPos(waterPos);
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);
        float qualityMultiplier = getQualityMultiplier(data);
        // Only multipliers above 1 reach modifyLoot. Arid (0.8) and normal (1.0) chunks keep the
        // original catch, so dry water never downgrades loot.
        if (qualityMultiplier <= 1.0f) return original;

        return modifyLoot(level, original, qualityMultiplier, data);
    }

    /**
     * Tiers are checked in order and the first match wins. A chunk that qualifies for several
     * tiers gets the highest one listed first.
     */
    private static float getQualityMultiplier(HydrologyData data) {
        if (data.isWetland()) return 1.5f;
        if (data.saturation > 70f) return 1.3f;
        if (data.surfaceMoisture > 50f) return 1.1f;
        if (data.isArid()) return 0.8f;
        return 1.0f;
    }

    private static ItemStack modifyLoot(ServerLevel level, ItemStack original, float multiplier, HydrologyData data) {
        // The seed is the game time XOR the stack's hash, truncated to int. A given tick and stack
        // hash always produce the same sequence of rolls.
        Random random = new Random((int)(level.getGameTime() ^ original.hashCode()));

        // Upgrade chance is (multiplier - 1) × 0.4: 20% at 1.5, 12% at 1.3, 4% at 1.1. Only cod
        // and salmon are upgraded; any other item falls through to the later checks.
        if (random.nextFloat() < (multiplier - 1f) * 0.4f) {
            if (original.getItem() == Items.COD) return new ItemStack(Items.SALMON);
            if (original.getItem() == Items.SALMON) return new ItemStack(Items.TROPICAL_FISH);
        }

        // Reached only in the wetland tier (1.5). It passes a 10% gate, then a 0–99 roll: 0–2
        // gives a trident, 3–5 an elytra, 6–14 a name tag, and the rest fall through. So a trident
        // overall is 10% × 3% = 0.3%.
        if (multiplier > 1.2f && data.isWetland() && random.nextFloat() < 0.1f) {
            int treasureRoll = random.nextInt(100);
            if (treasureRoll < 3) return new ItemStack(Items.TRIDENT);
            if (treasureRoll < 6) return new ItemStack(Items.ELYTRA);
            if (treasureRoll < 15) return new ItemStack(Items.NAME_TAG);
        }

        // Checked last, so the 8% pufferfish swap only applies when neither earlier branch
        // returned.
        if (data.isSaturated() && random.nextFloat() < 0.08f) {
            return new ItemStack(Items.PUFFERFISH);
        }

        return original;
    }

    public static float getFishingLuckModifier(ServerLevel level, BlockPos pos) {
        if (!Config.cachedEnableGameplaySystems) return 1.0f;

        ChunkPos chunk = new ChunkPos(pos);
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);

        // Same tier order as getQualityMultiplier, but with larger values: 2.0, 1.5 and 1.2.
        if (data.isWetland()) return 2.0f;
        if (data.saturation > 70f) return 1.5f;
        if (data.surfaceMoisture > 50f) return 1.2f;
        if (data.isArid()) return 0.8f;
        return 1.0f;
    }

    public static FishingQualityInfo getFishingQualityInfo(ServerLevel level, BlockPos pos) {
        if (!Config.cachedEnableGameplaySystems) {
            return new FishingQualityInfo(1.0f, false, false);
        }

        ChunkPos chunk = new ChunkPos(pos);
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);
        float multiplier = getQualityMultiplier(data);
        boolean isWetland = data.isWetland();
        // The flow flag needs surface moisture above 85 and also the water-recycling config
        // switch.
        boolean hasPerpetualFlow = data.surfaceMoisture > 85f && Config.cachedEnableWaterRecycling;
        return new FishingQualityInfo(multiplier, isWetland, hasPerpetualFlow);
    }

    public static class FishingQualityInfo {
        public final float qualityMultiplier;
        public final boolean isWetland;
        public final boolean hasPerpetualFlow;

        public FishingQualityInfo(float qualityMultiplier, boolean isWetland, boolean hasPerpetualFlow) {
            this.qualityMultiplier = qualityMultiplier;
            this.isWetland = isWetland;
            this.hasPerpetualFlow = hasPerpetualFlow;
        }

        /**
         * Mapping the tiers: 1.5 shows Excellent, 1.3 shows Good (it is not above 1.3), 1.1 shows
         * Slightly Above Normal, and the arid 0.8 shows Poor, since 0.8 is not below 0.8.
         */
        public String getQualityDisplay() {
            if (qualityMultiplier > 1.3f) return "Excellent";
            if (qualityMultiplier > 1.1f) return "Good";
            if (qualityMultiplier > 1.0f) return "Slightly Above Normal";
            if (qualityMultiplier < 0.8f) return "Very Poor";
            if (qualityMultiplier < 0.9f) return "Poor";
            return "Normal";
        }

        /**
         * This is the same condition as the treasure gate in modifyLoot, so it is true only for
         * the wetland tier.
         */
        public boolean hasTreasureBonus() {
            return isWetland && qualityMultiplier > 1.2f;
        }
    }
}
