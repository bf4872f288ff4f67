// Stand-in for Weather2's WeatherManager: a dimension's storms; it precipitates within a fixed radius of a raining storm.
package weather2.weathersystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import weather2.weathersystem.storm.StormObject;

public class WeatherManager {
    public static final double PRECIPITATION_RADIUS = 200.0;
    private final List<StormObject> storms = new ArrayList<>();

    public List<StormObject> getStormObjects() { return storms; }

    private static double horizontalDistSq(Vec3 a, double x, double z) {
        return (a.x - x) * (a.x - x) + (a.z - z) * (a.z - z);
    }

    public boolean isPrecipitatingAt(BlockPos pos) {
        for (StormObject storm : storms) {
            if (!storm.isDead && storm.attrib_precipitation
                    && horizontalDistSq(storm.pos, pos.getX() + 0.5, pos.getZ() + 0.5) <= PRECIPITATION_RADIUS * PRECIPITATION_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /** The nearest live storm within maxDist; a stage filter of -1 means no bound, and orRain also takes storms that only rain. */
    public StormObject getClosestStorm(Vec3 pos, double maxDist, int minStage, int maxStage, boolean orRain) {
        StormObject closest = null;
        double best = maxDist * maxDist;
        for (StormObject storm : storms) {
            if (storm.isDead) continue;
            boolean inStages = (minStage == -1 || storm.levelCurIntensityStage >= minStage) && (maxStage == -1 || storm.levelCurIntensityStage <= maxStage);
            if (!inStages && !(orRain && storm.attrib_precipitation)) continue;
            double d = horizontalDistSq(storm.pos, pos.x, pos.z);
            if (d <= best) {
                best = d;
                closest = storm;
            }
        }
        return closest;
    }
}
