// Stand-in for Weather2's ServerTickHandler: the weather manager of each dimension, made when its first storm forms.
package weather2;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import weather2.weathersystem.WeatherManagerServer;
import weather2.weathersystem.storm.StormObject;

public class ServerTickHandler {
    private static final Map<ResourceKey<Level>, WeatherManagerServer> MANAGERS = new HashMap<>();

    /** Null while the dimension has no weather system yet. */
    public static WeatherManagerServer getWeatherManagerFor(ResourceKey<Level> dimension) { return MANAGERS.get(dimension); }

    /** Forms a raining storm at the given place and stage (the runner's storm verb). */
    public static StormObject addStorm(ResourceKey<Level> dimension, double x, double z, int stage) {
        StormObject storm = new StormObject(new Vec3(x, 200, z), stage);
        MANAGERS.computeIfAbsent(dimension, d -> new WeatherManagerServer()).getStormObjects().add(storm);
        return storm;
    }
}
