// Stand-in for Minecraft's EntityType: the entity kinds this mod names, created by id.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_NAME = new HashMap<>();

    public static final EntityType<Player> PLAYER = new EntityType<>("player", null);
    public static final EntityType<Mob> ZOMBIE = mob("zombie");
    public static final EntityType<Mob> HUSK = mob("husk");
    public static final EntityType<Mob> FROG = mob("frog");
    public static final EntityType<Mob> SLIME = mob("slime");
    public static final EntityType<Mob> SHEEP = mob("sheep");
    public static final EntityType<Mob> COW = mob("cow");
    public static final EntityType<Mob> PIG = mob("pig");
    public static final EntityType<Mob> CHICKEN = mob("chicken");
    public static final EntityType<Mob> RABBIT = mob("rabbit");
    public static final EntityType<Mob> DOLPHIN = mob("dolphin");
    public static final EntityType<Mob> SQUID = mob("squid");
    public static final EntityType<Mob> TURTLE = mob("turtle");
    public static final EntityType<Mob> SALMON = mob("salmon");
    public static final EntityType<Mob> COD = mob("cod");
    public static final EntityType<Mob> PUFFERFISH = mob("pufferfish");
    public static final EntityType<Mob> TROPICAL_FISH = mob("tropical_fish");
    public static final EntityType<TamableAnimal> WOLF = new EntityType<>("wolf", TamableAnimal::new);

    private final String name;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String name, BiFunction<EntityType<T>, Level, T> factory) {
        this.name = name;
        this.factory = factory;
        BY_NAME.put(name, this);
    }

    private static EntityType<Mob> mob(String name) { return new EntityType<>(name, Mob::new); }

    /** Looks a type up by id, with or without the minecraft: namespace. */
    public static Optional<EntityType<?>> byString(String id) {
        return Optional.ofNullable(BY_NAME.get(id.startsWith("minecraft:") ? id.substring(10) : id));
    }

    public T create(Level level) { return factory.apply(this, level); }

    /** Creates the entity at the centre of pos, lets the consumer adjust it, and adds it to the level. */
    public T spawn(ServerLevel level, Consumer<T> beforeAdd, BlockPos pos, MobSpawnType reason, boolean alignPosition, boolean invertY) {
        T entity = create(level);
        // alignPosition and invertY are ignored here, while in the game they adjust the spawn
        // height.
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
        // No finalizeSpawn call happens here, while the game runs it for mobs before the consumer.
        if (entity instanceof Mob mob) mob.setSpawnType(reason);
        if (beforeAdd != null) beforeAdd.accept(entity);
        // This returns null when the join event is cancelled, while the game returns the entity
        // whether or not it was added.
        return level.addFreshEntity(entity) ? entity : null;
    }

    @Override
    public String toString() { return "minecraft:" + name; }
}
