// Stand-in for Weather2's ServerWeatherProxy: wind follows the strongest storm of the level.
package weather2;

import net.minecraft.server.level.ServerLevel;
import weather2.weathersystem.WeatherManagerServer;
import weather2.weathersystem.storm.StormObject;

public class ServerWeatherProxy {
    /** 0 without storms; each intensity stage adds 0.25, plus up to 0.25 within the stage. */
    public static float getWindSpeed(ServerLevel level) {
        WeatherManagerServer manager = ServerTickHandler.getWeatherManagerFor(level.dimension());
        float wind = 0f;
        if (manager == null) return wind;
        for (StormObject storm : manager.getStormObjects()) {
            if (!storm.isDead) wind = Math.max(wind, storm.levelCurIntensityStage * 0.25f + storm.levelCurStagesIntensity * 0.25f);
        }
        return wind;
    }
}
