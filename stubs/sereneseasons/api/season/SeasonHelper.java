// Stand-in for Serene Seasons' SeasonHelper: the season worked out from the level's day time.
package sereneseasons.api.season;

import net.minecraft.server.level.ServerLevel;

public class SeasonHelper {
    /** Each sub-season lasts 8 days, so a season lasts 24 days and a year 96. */
    public static final int SUB_SEASON_TICKS = 8 * 24000;

    /**
     * Works from the level's day time, unlike Serene Seasons, which keeps its own saved cycle
     * counter and configured durations.
     */
    public static ISeasonState getSeasonState(ServerLevel level) {
        long time = Math.floorMod(level.getDayTime(), 12L * SUB_SEASON_TICKS);
        int subSeasonIndex = (int) (time / SUB_SEASON_TICKS);
        Season season = Season.values()[subSeasonIndex / 3];
        Season.SubSeason subSeason = Season.SubSeason.values()[subSeasonIndex % 3];
        float progress = (float) (time % (3L * SUB_SEASON_TICKS)) / (3 * SUB_SEASON_TICKS);
        return new ISeasonState() {
            public Season getSeason() { return season; }

            public Season.SubSeason getSubSeason() { return subSeason; }

            public float getSeasonProgress() { return progress; }

            public int getSeasonDuration() { return 3 * SUB_SEASON_TICKS; }
        };
    }
}
