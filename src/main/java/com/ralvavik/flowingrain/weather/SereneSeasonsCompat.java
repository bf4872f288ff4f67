/*
 * Links to the Serene Seasons API through reflection, so the mod runs whether or not Serene
 * Seasons is installed. The first hasSereneSeasons call checks the mod list and, if Serene Seasons
 * is present, resolves the season-state methods and the season enum constants once. Each getter
 * then invokes those cached handles. Getters return -1, 0f or "Unknown" when the mod is absent,
 * the lookup failed or the call throws.
 */
package com.ralvavik.flowingrain.weather;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;

public class SereneSeasonsCompat {
    private static final String MOD_ID = "sereneseasons";
    /**
     * checked makes the mod-list check and the lookup run only once; available stays false if the
     * mod is missing or init fails.
     */
    private static boolean checked = false;
    private static boolean available = false;

    private static Method getSeasonState = null;
    private static Method getSeason = null;
    private static Method getSubSeason = null;
    private static Method getSeasonDuration = null;
    private static Method getSeasonProgress = null;
    /**
     * Filled by name in init; a constant that is not found stays null and never matches in the
     * comparisons.
     */
    private static Object seasonSpring = null;
    private static Object seasonSummer = null;
    private static Object seasonAutumn = null;
    private static Object seasonWinter = null;

    public static boolean hasSereneSeasons() {
        if (!checked) {
            checked = true;
            available = ModList.get().isLoaded(MOD_ID);
            if (available) {
                init();
            }
        }
        return available;
    }

    private static void init() {
        try {
            // A missing class or method throws into the catch, which clears every handle and marks
            // the mod unavailable, so a partial lookup never leaves some handles set.
            Class<?> seasonHelperClass = Class.forName("sereneseasons.api.season.SeasonHelper");
            getSeasonState = seasonHelperClass.getMethod("getSeasonState", ServerLevel.class);

            Class<?> seasonStateInterface = Class.forName("sereneseasons.api.season.ISeasonState");
            getSeason = seasonStateInterface.getMethod("getSeason");
            getSubSeason = seasonStateInterface.getMethod("getSubSeason");
            getSeasonProgress = seasonStateInterface.getMethod("getSeasonProgress");
            getSeasonDuration = seasonStateInterface.getMethod("getSeasonDuration");

            Class<?> seasonEnumClass = Class.forName("sereneseasons.api.season.Season");
            // The enum type is known only through reflection, so constants are identified by their
            // toString names.
            Object[] seasons = seasonEnumClass.getEnumConstants();
            for (Object season : seasons) {
                String name = season.toString();
                if (name.equals("SPRING")) seasonSpring = season;
                else if (name.equals("SUMMER")) seasonSummer = season;
                else if (name.equals("AUTUMN")) seasonAutumn = season;
                else if (name.equals("WINTER")) seasonWinter = season;
            }

        } catch (Exception e) {
            available = false;
            getSeasonState = null;
            getSeason = null;
            getSubSeason = null;
            getSeasonDuration = null;
            getSeasonProgress = null;
            seasonSpring = null;
            seasonSummer = null;
            seasonAutumn = null;
            seasonWinter = null;
        }
    }

    public static int getCurrentSeason(ServerLevel level) {
        if (!hasSereneSeasons() || getSeasonState == null || getSeason == null) {
            return -1;
        }
        try {
            // getSeasonState is static, hence the null receiver. Any exception from the call,
            // including one raised inside Serene Seasons, is caught below and gives -1.
            Object seasonState = getSeasonState.invoke(null, level);
            if (seasonState == null) return -1;

            Object season = getSeason.invoke(seasonState);
            if (season == null) return -1;

            // The codes run 0 spring, 1 summer, 2 autumn and 3 winter; the name and isX helpers
            // below depend on this numbering.
            if (season.equals(seasonSpring)) return 0;
            if (season.equals(seasonSummer)) return 1;
            if (season.equals(seasonAutumn)) return 2;
            if (season.equals(seasonWinter)) return 3;

            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getCurrentSubSeason(ServerLevel level) {
        if (!hasSereneSeasons() || getSeasonState == null || getSubSeason == null) {
            return -1;
        }
        try {
            Object seasonState = getSeasonState.invoke(null, level);
            if (seasonState == null) return -1;

            Object subSeason = getSubSeason.invoke(seasonState);
            if (subSeason == null) return -1;

            // EARLY, MID and LATE become 0, 1 and 2 by constant name; any other value gives -1.
            String name = subSeason.toString();
            if (name.equals("EARLY")) return 0;
            if (name.equals("MID")) return 1;
            if (name.equals("LATE")) return 2;

            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static float getSeasonProgress(ServerLevel level) {
        if (!hasSereneSeasons() || getSeasonState == null || getSeasonProgress == null) {
            return 0f;
        }
        try {
            Object seasonState = getSeasonState.invoke(null, level);
            if (seasonState == null) return 0f;

            // The result is unboxed as a Float; a null or another type throws, and the catch turns
            // that into 0f, the same value returned when the mod is absent.
            return (Float) getSeasonProgress.invoke(seasonState);
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * getCurrentSeason returns -1 for every failure, so "Unknown" covers an absent mod, a failed
     * lookup and an unrecognised season alike.
     */
    public static String getSeasonName(ServerLevel level) {
        int season = getCurrentSeason(level);
        return switch (season) {
            case 0 -> "Spring";
            case 1 -> "Summer";
            case 2 -> "Autumn";
            case 3 -> "Winter";
            default -> "Unknown";
        };
    }

    public static String getSubSeasonName(ServerLevel level) {
        int subSeason = getCurrentSubSeason(level);
        return switch (subSeason) {
            case 0 -> "Early";
            case 1 -> "Mid";
            case 2 -> "Late";
            default -> "Unknown";
        };
    }

    public static boolean isSpring(ServerLevel level) { return getCurrentSeason(level) == 0; }
    public static boolean isSummer(ServerLevel level) { return getCurrentSeason(level) == 1; }
    public static boolean isAutumn(ServerLevel level) { return getCurrentSeason(level) == 2; }
    public static boolean isWinter(ServerLevel level) { return getCurrentSeason(level) == 3; }

    /**
     * Resets both flags and all handles, so the next hasSereneSeasons call repeats the mod-list
     * check and the lookup from scratch.
     */
    public static void clearCache() {
        available = false;
        checked = false;
        getSeasonState = null;
        getSeason = null;
        getSubSeason = null;
        getSeasonDuration = null;
        getSeasonProgress = null;
        seasonSpring = null;
        seasonSummer = null;
        seasonAutumn = null;
        seasonWinter = null;
    }
}
