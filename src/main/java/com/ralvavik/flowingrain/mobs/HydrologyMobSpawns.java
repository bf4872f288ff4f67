package com.ralvavik.flowingrain.mobs;

import com.ralvavik.flowingrain.Config;
import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Spawns thematic mobs based on climate data and moisture.
 * - Arid zones: Husks.
 * - Saturated/Wet zones: Frogs, Slimes, passive animals.
 */
@EventBusSubscriber(modid = "flowingrain")
public class HydrologyMobSpawns {
    /**
     * Per-spawn probabilities, each rolled independently, so one natural spawn can add several
     * extra mobs.
     */
    private static final double DROUGHT_HUSK_CHANCE = 0.35;
    private static final double FROG_BONUS = 0.10;
    private static final double SLIME_BONUS = 0.08;
    private static final double PASSIVE_BONUS = 0.06;
    
    @SubscribeEvent
    public static void onMobSpawn(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Global feature flag - disable all climate-based spawn changes
        if (!Config.cachedEnableGameplaySystems) return;
        // Limiting to natural spawns also stops the husks and friends spawned here with EVENT type
        // from triggering this handler again.
        if (mob.getSpawnType() != MobSpawnType.NATURAL) return; // only natural spawns
        // Player-bond protection - don't modify tamed or player-interacted mobs
        if (MobProtection.isProtected(mob)) return;
        // Skip disk-loaded mobs to avoid double-processing on chunk load
        if (event.loadedFromDisk()) return;
        
        BlockPos pos = mob.blockPosition();
        ChunkPos chunk = new ChunkPos(pos);
        HydrologyData data = HydrologyHandler.get().getSeededData(level, chunk);
        
        // Convert some zombies to husks in drought climates
        if (mob.getType() == EntityType.ZOMBIE && data.isArid() && level.random.nextDouble() < DROUGHT_HUSK_CHANCE) {
            // Spawn a husk in the zombie's place, then discard the original zombie
            EntityType.HUSK.spawn(level, husk -> {
                // The husk takes over the zombie's position and facing so the swap is not visible.
                husk.moveTo(mob.getX(), mob.getY(), mob.getZ(), mob.getYRot(), mob.getXRot());
                husk.setYHeadRot(mob.getYHeadRot());
                // Copy equipment if any
                MobProtection.copyEquipment(mob, husk);
            }, pos, MobSpawnType.EVENT, true, true);
            // Discard original zombie, and cancel its joining the level
            mob.discard();
            event.setCanceled(true);
            // Returning here skips the wet-zone bonuses for a converted zombie.
            return;
        }
        
        // Wet-environment friendlies
        if (data.surfaceMoisture > 70f && level.random.nextDouble() < FROG_BONUS) {
            spawnFriend(level, pos, EntityType.FROG);
        }
        if (data.isSaturated() && level.random.nextDouble() < SLIME_BONUS) {
            spawnFriend(level, pos, EntityType.SLIME);
        }
        if (data.isWetland() && level.random.nextDouble() < PASSIVE_BONUS) {
            // Even split between sheep and cows.
            EntityType<?> passive = level.random.nextBoolean() ? EntityType.SHEEP : EntityType.COW;
            spawnFriend(level, pos, passive);
        }
    }
    
    // Spawns one entity of the given type just above the position with a random facing
    private static <T extends Entity> void spawnFriend(
            ServerLevel level, BlockPos pos, EntityType<T> type) {
        // Spawns one block above the original mob's position, centred on the block.
        type.spawn(level,
            e -> e.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, level.random.nextFloat() * 360f, 0f),
            pos.above(), MobSpawnType.EVENT, true, true);
    }
}
