// Stand-in for Minecraft's LayeredCauldronBlock: a cauldron holding 1 to 3 levels.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 3);

    public LayeredCauldronBlock(String name) { super(name, Shape.PARTIAL, Map.of(LEVEL, 1)); }
}
