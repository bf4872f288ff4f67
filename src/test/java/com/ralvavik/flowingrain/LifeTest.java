/*
 * Checks how spawns and plant growth react to the climate of the chunk the player stands in. All
 * tests share one game, started once with non-rain ticks and the seasonal override turned off.
 * Each test teleports first and then calls climate, which overwrites the moisture values of the
 * player's chunk at its new position. Spawns go through the "spawn" command, which prints each
 * entity that joins, or through direct calls to the level; the tests then check which types join
 * and what they carry. Enough attempts are made to cover the random chances involved.
 */
package com.ralvavik.flowingrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ralvavik.flowingrain.hydrology.HydrologyData;
import com.ralvavik.flowingrain.hydrology.HydrologyHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import standin.GameRunner;

/**
 * Mobs and plants following the chunk's climate. Dry weather skips the simulation here, so the
 * climate set by a test holds.
 */
class LifeTest {
    static GameRunner game;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        // Both lines turn off updates that could change the climate a test sets.
        game = Game.start("enableNonRainTicks = false\nenableSeasonalOverride = false\n");
        level = game.server().overworld();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Writes four fields of the player's current chunk, so it must come after the test's teleport.
     */
    private static HydrologyData climate(float surface, float saturation, float deep, float waterTable) {
        HydrologyData data = HydrologyHandler.get().getSeededData(level, new ChunkPos(game.player().blockPosition()));
        data.surfaceMoisture = surface;
        data.saturation = saturation;
        data.deepMoisture = deep;
        data.waterTable = waterTable;
        return data;
    }

    @Test
    void zombieInAridChunkBecomesHuskWithItsEquipment() {
        game.run("tp 0 0");
        climate(10f, 8f, 0f, 70f);
        String out = "";
        // Up to 40 tries until a husk joins; out keeps only the last try's output, so the check
        // below sees that single spawn.
        for (int i = 0; i < 40 && !out.contains("joined: minecraft:husk"); i++) out = game.run("spawn zombie");
        // In the spawn that produced the husk, no zombie joined, so the zombie was replaced rather
        // than joined by a husk.
        assertTrue(out.contains("joined: minecraft:husk") && !out.contains("joined: minecraft:zombie"), out);

        Mob husk = null;
        for (int i = 0; i < 40 && husk == null; i++) {
            // Spawns a zombie wearing an iron helmet as a natural spawn; a null result means the
            // zombie did not join.
            Mob zombie = EntityType.ZOMBIE.spawn(level, z -> z.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET)),
                    game.player().blockPosition(), MobSpawnType.NATURAL, true, false);
            // When the zombie did not join, the newest entity in the level is taken as the mob
            // that replaced it.
            if (zombie == null) husk = (Mob) level.getEntities().get(level.getEntities().size() - 1);
        }
        assertEquals(EntityType.HUSK, husk.getType());
        // The husk must wear the helmet, so the equipment moved over, as copyEquipment does slot
        // by slot.
        assertEquals(Items.IRON_HELMET, husk.getItemBySlot(EquipmentSlot.HEAD).getItem());
    }

    @Test
    void wetChunkBringsFrogsSlimesAndFarmAnimals() {
        game.run("tp 0 0");
        climate(100f, 90f, 60f, 20f);
        StringBuilder out = new StringBuilder();
        // 150 spawns, with all their output kept, because several different kinds must each show
        // up at least once.
        for (int i = 0; i < 150; i++) out.append(game.run("spawn pig"));
        for (String kind : new String[] { "frog", "slime" }) assertTrue(out.toString().contains("joined: minecraft:" + kind), kind);
        assertTrue(out.toString().contains("joined: minecraft:sheep") || out.toString().contains("joined: minecraft:cow"));
    }

    @Test
    void mobsBondedToThePlayerKeepTheirForm() {
        game.run("tp 0 0");
        climate(10f, 8f, 0f, 70f);
        Mob attacked = naturalZombie();
        // Posts the same event the game raises when a player hits a mob; the other zombie gets the
        // right-click event.
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(game.player(), attacked));
        Mob talkedTo = naturalZombie();
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(game.player(), talkedTo));
        for (int i = 0; i < 30; i++) {
            for (Mob mob : new Mob[] { attacked, talkedTo }) {
                // In the arid chunk an unmarked zombie would be replaced, so each of the 30 joins
                // must go through as the zombie itself.
                assertTrue(level.addFreshEntity(mob), "joins as itself");
                level.removeEntity(mob);
            }
        }
        climate(100f, 90f, 60f, 20f);
        TamableAnimal wolf = EntityType.WOLF.create(level);
        wolf.setSpawnType(MobSpawnType.NATURAL);
        // A tame wolf counts as protected through the TamableAnimal check in
        // MobProtection.isProtected, even though no player interacted with it.
        wolf.setTame(true, false);
        int before = level.getEntities().size();
        for (int i = 0; i < 30; i++) {
            level.addFreshEntity(wolf);
            level.removeEntity(wolf);
        }
        // Each add is followed by a remove, so an unchanged entity count means no extra animals
        // came with the wolf.
        assertEquals(before, level.getEntities().size(), "no wet-climate company for a tamed wolf");
    }

    /**
     * Created but not added; the natural spawn type and the player's position put it under the
     * spawn rules of the climate chunk.
     */
    private static Mob naturalZombie() {
        Mob zombie = EntityType.ZOMBIE.create(level);
        zombie.setSpawnType(MobSpawnType.NATURAL);
        BlockPos p = game.player().blockPosition();
        zombie.moveTo(p.getX(), p.getY(), p.getZ(), 0f, 0f);
        return zombie;
    }

    @Test
    void cropsAndSaplingsGrowFasterInMoistChunksOnly() {
        // A chunk away from spawn, so that the dry test's climate stays apart from the moist test
        // below.
        game.run("tp 300 -200");
        BlockPos p = game.player().blockPosition();
        climate(10f, 8f, 0f, 40f);
        game.run("setblock " + (p.getX() + 4) + " " + p.getY() + " " + p.getZ() + " wheat");
        game.run("tick 3000");
        // After 3000 ticks in dry soil, the wheat must still be at age 0.
        assertEquals(0, level.getBlockState(p.offset(4, 0, 0)).getValue(CropBlock.AGE), "no boost in dry soil");

        game.run("tp 0 0");
        p = game.player().blockPosition();
        // Back at spawn, this time with moist soil.
        climate(70f, 85f, 80f, 40f);
        game.run("setblock " + (p.getX() + 4) + " " + p.getY() + " " + p.getZ() + " wheat");
        game.run("setblock " + (p.getX() + 4) + " " + p.getY() + " " + (p.getZ() + 4) + " oak_sapling");
        game.run("tick 3000");
        assertTrue(level.getBlockState(p.offset(4, 0, 0)).getValue(CropBlock.AGE) > 0, "crop grew");
        // Any change from a fresh sapling's state, whether a later stage or a tree, counts as
        // growth.
        assertFalse(level.getBlockState(p.offset(4, 0, 4)).equals(Blocks.OAK_SAPLING.defaultBlockState()), "sapling grew");
    }

}
