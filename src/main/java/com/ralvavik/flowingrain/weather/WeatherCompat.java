package com.ralvavik.flowingrain.weather;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Compatibility layer for Weather2 mod.
 *
 * Reads precipitation, wind and storm data from Weather2's internals via reflection,
 * starting from weather2.ServerTickHandler.getWeatherManagerFor().
 */
public class WeatherCompat {

    /**
     * Mod id queried through ModList; also rechecked directly by isDegraded(), independent of the
     * cached flags.
     */
    private static final String MOD_ID = "weather2";

    // Cached availability check
    private static boolean checked = false;
    /**
     * Meaningful only once checked is true; init() can reset it to false when a reflection target
     * is missing.
     */
    private static boolean available = false;

    // Weather2 internal API — resolved lazily via reflection so the mod loads without W2.
    // Field names used below (levelCurIntensityStage, levelCurStagesIntensity,
    // attrib_precipitation) are internal W2 fields.
    // If any of these are renamed/removed, the catch block in init()
    // silently disables the compat layer without a compile error, so
    // weather features degrade gracefully rather than crashing.
    private static Method getWeatherManagerFor = null;
    /**
     * The four lookups below resolve in sequence in init(); any that come after the first failure
     * stay null.
     */
    private static Method isPrecipitatingAt = null;
    private static Method getWindSpeed = null;
    private static Class<?> stormClass = null;
    private static Method stormGetClosest = null;
    private static Method getStormObjects = null;
    private static Field stormIntensityStageField = null;
    private static Field stormStagesIntensityField = null;
    private static Field stormAttribPrecipitationField = null;

    // Sentinel representing "no WeatherManager" for a dimension
    private static final Object NULL_MANAGER = new Object();

    // Cache WeatherManagers per dimension.
    // Stores NULL_MANAGER when the dimension has no active weather simulation.
    private static final Map<ResourceKey<Level>, Object> managerCache = new ConcurrentHashMap<>();

    // Dimensions that returned NULL_MANAGER mapped to the game tick they failed at.
    // After FAILURE_COOLDOWN_TICKS, the dimension is retried (may have been created later).
    private static final Map<ResourceKey<Level>, Long> failureCache = new ConcurrentHashMap<>();
    /**
     * Compared against level.getGameTime(): a failure at tick 1000 keeps returning NULL_MANAGER
     * until tick 1200, then the lookup runs again.
     */
    private static final long FAILURE_COOLDOWN_TICKS = 200L; // ~10 seconds

    // Set when a WeatherManager lookup resolves to NULL_MANAGER or an exception.
    // Indicates that at least one dimension had no active weather simulation —
    // callers should consider degraded weather accuracy for some dimensions.
    private static volatile boolean hasResolvedFailure = false;

    /**
     * Check if Weather2 is loaded.
     */
    public static boolean hasWeather2() {
        if (!checked) {
            // Set before init() runs, so init() runs at most once per session, even if it throws
            // and clears available.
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
            // All lookups are by name, so a renamed class, method or field lands in the catch and
            // turns the layer off.
            Class<?> tickHandler = Class.forName("weather2.ServerTickHandler");
            getWeatherManagerFor = tickHandler.getMethod("getWeatherManagerFor", ResourceKey.class);

            Class<?> wmClass = Class.forName("weather2.weathersystem.WeatherManager");
            isPrecipitatingAt = wmClass.getMethod("isPrecipitatingAt", BlockPos.class);

            Class<?> proxyClass = Class.forName("weather2.ServerWeatherProxy");
            getWindSpeed = proxyClass.getMethod("getWindSpeed", ServerLevel.class);

            stormClass = Class.forName("weather2.weathersystem.storm.StormObject");
            // The parameter types must match the W2 signature exactly; getMethod does not widen a
            // double or an int.
            stormGetClosest = wmClass.getMethod("getClosestStorm", Vec3.class, double.class, int.class, int.class, boolean.class);
            getStormObjects = wmClass.getMethod("getStormObjects");
            // getField finds public fields only, including inherited ones.
            stormIntensityStageField = stormClass.getField("levelCurIntensityStage");
            stormStagesIntensityField = stormClass.getField("levelCurStagesIntensity");
            stormAttribPrecipitationField = stormClass.getField("attrib_precipitation");
        } catch (Exception e) {
            // Clearing available makes hasWeather2() return false from now on, which gates every
            // public query.
            available = false;
            // Methods may be partially resolved — null them out so hasWeather2() acts as gate
            getWeatherManagerFor = null;
            isPrecipitatingAt = null;
            stormClass = null;
            stormGetClosest = null;
            getStormObjects = null;
            stormIntensityStageField = null;
            stormStagesIntensityField = null;
            stormAttribPrecipitationField = null;
        }
    }

    /**
     * Get the WeatherManager for a level via Weather2's internal API.
     *
     * Returns null if W2 is not loaded, and NULL_MANAGER if the lookup yields no manager.
     * Swallows exceptions — any W2-side failure results in NULL_MANAGER.
     * Results are cached per dimension; failed lookups are retried after 10s cooldown.
     */
    private static Object managerFor(ServerLevel level) {
        // null means the W2 integration is off entirely. NULL_MANAGER means W2 is on but this
        // dimension has no manager; callers treat both as "no weather".
        if (!hasWeather2() || getWeatherManagerFor == null) return null;
        ResourceKey<Level> dim = level.dimension();
        Object cached = managerCache.get(dim);
        if (cached != null) {
            // A real manager is cached for as long as the dimension key exists, until
            // clearCache().
            if (cached != NULL_MANAGER) return cached;
            // Dimension previously returned NULL_MANAGER — check if cooldown expired
            Long failTick = failureCache.get(dim);
            // A sentinel with no recorded failure tick is never retried.
            if (failTick == null) return NULL_MANAGER;
            if (level.getGameTime() - failTick < FAILURE_COOLDOWN_TICKS) return NULL_MANAGER;
            // Cooldown expired — retry lookup
            managerCache.remove(dim);
            failureCache.remove(dim);
        }
        try {
            // Static method, so the receiver is null; the dimension key is the only argument.
            Object manager = getWeatherManagerFor.invoke(null, dim);
            if (manager == null) {
                // This flag stays set until clearCache(), even if a later retry succeeds.
                hasResolvedFailure = true;
                failureCache.put(dim, level.getGameTime());
                managerCache.put(dim, NULL_MANAGER);
                return NULL_MANAGER;
            }
            managerCache.put(dim, manager);
            return manager;
        } catch (Exception e) {
            hasResolvedFailure = true;
            failureCache.put(dim, level.getGameTime());
            managerCache.put(dim, NULL_MANAGER);
            return NULL_MANAGER;
        }
    }

    // ====================================================================================
    // RAIN INFORMATION FROM WEATHER2
    // ====================================================================================

    /**
     * Check if it's precipitating at a position.
     */
    public static boolean isPrecipitatingAt(ServerLevel level, BlockPos pos) {
        Object manager = managerFor(level);
        if (manager == null || manager == NULL_MANAGER || isPrecipitatingAt == null) return false;
        try {
            // Unboxing the reflective Boolean; a null or non-Boolean result throws and ends in
            // false.
            return (Boolean) isPrecipitatingAt.invoke(manager, pos);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if it's currently raining according to Weather2.
     *
     * Checks if any StormObject in the dimension has attrib_precipitation == true.
     */
    public static boolean isRaining(ServerLevel level) {
        Object manager = managerFor(level);
        if (manager == null || manager == NULL_MANAGER
                || getStormObjects == null || stormAttribPrecipitationField == null) return false;
        try {
            // Returns true on the first storm that is precipitating; an empty list yields false.
            for (Object storm : (List<?>) getStormObjects.invoke(manager)) {
                // Skips nulls and non-StormObject entries, so a mixed list cannot make the field
                // read throw.
                if (storm != null && stormClass != null && stormClass.isInstance(storm)) {
                    if (stormAttribPrecipitationField.getBoolean(storm)) return true;
                }
            }
        } catch (Exception e) {
            // Reflection failure — fall through to return false
        }
        return false;
    }

    /**
     * Get wind strength at level (from Weather2).
     * Returns 0.0 - 1.0 scale.
     */
    public static float getWindStrength(ServerLevel level) {
        if (!hasWeather2() || getWindSpeed == null) return 0.0f;
        try {
            // Static call on the proxy. getWindSpeed is not cleared on init failure, so
            // hasWeather2() is the real gate here.
            float speed = (Float) getWindSpeed.invoke(null, level);
            // NaN and non-positive values give 0. Otherwise speed / 2 is capped at 1, e.g. 1.0 →
            // 0.5, and 2.0 or more → 1.0.
            return Float.isNaN(speed) ? 0.0f : speed <= 0.0f ? 0.0f : Math.min(1.0f, speed / 2.0f);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Get rain intensity at position (from Weather2).
     *
     * Uses the closest StormObject's intensity stage and stages intensity to
     * compute a 0.0–1.0 rain strength.
     */
    public static float getRainIntensityAt(ServerLevel level, BlockPos pos) {
        if (!hasWeather2() || stormGetClosest == null) return 0.0f;
        Object manager = managerFor(level);
        if (manager == null || manager == NULL_MANAGER) return 0.0f;
        try {
            // Only query storms if this position is actually being precipitated on.
            if (isPrecipitatingAt != null) {
                // When that method is missing, this per-position gate is skipped and only the
                // closest storm decides.
                if (!(Boolean) isPrecipitatingAt.invoke(manager, pos)) return 0.0f;
            }

            // Integer block corner, not the block centre.
            Vec3 posVec = new Vec3(pos.getX(), pos.getY(), pos.getZ());
            // Arguments are position, radius 512, two -1 filters and false, in the order of the W2
            // signature resolved in init().
            Object storm = stormGetClosest.invoke(manager, posVec, 512.0, -1, -1, false);
            if (storm == null) return 0.0f;

            // Read again on the chosen storm, because the closest storm may not be a precipitating
            // one.
            boolean precipitating = (Boolean) stormAttribPrecipitationField.get(storm);
            if (!precipitating) return 0.0f;

            int stage = (Integer) stormIntensityStageField.get(storm);
            float stageIntensity = (Float) stormStagesIntensityField.get(storm);

            // Map stage to a base multiplier, then scale by sub-stage percentage.
            float intensity;
            // Worked values before sub-stage scaling: stage 0 gives 0.1, stage 2 gives 0.4, stage
            // 4 gives 0.6, stage 5 gives 0.76, and stage 9 gives 1.0.
            if (stage <= 0) {
                // Precipitating but no intensity stage yet — still raining, light
                intensity = 0.1f;
            } else if (stage <= 4) {
                // Light to moderate: stages 1-4 → 0.3 to 0.6
                intensity = 0.2f + (stage * 0.10f);
            } else {
                // Strong to extreme: stage 5 and up → from 0.76, clamped to 1.0 below
                intensity = 0.7f + ((stage - 4) / 5.0f) * 0.3f;
            }

            // Scale by the sub-stage percentage for intra-stage gradation
            intensity *= (0.5f + 0.5f * stageIntensity);

            // Sub-stage scaling multiplies by 0.5 to 1.0 when stageIntensity is in 0..1. For
            // example, stage 2 with 0.5 gives 0.4 × 0.75 = 0.3. The clamp keeps stages above 9,
            // and out-of-range stageIntensity, inside 0..1.
            return Math.min(1.0f, Math.max(0.0f, intensity));
        } catch (Exception e) {
            return 0.0f;
        }
    }

    // ====================================================================================
    // DEGRADATION / MISC
    // ====================================================================================

    /**
     * Check if Weather2's internal API is degraded (missing reflection targets or lookup failure).
     * When true, consumers should prefer HydrologyData heuristics over Weather2 queries.
     *
     * Degradation is flagged when Weather2 is loaded but a reflection target is missing,
     * or when the WeatherManager lookup failed or resolved to NULL_MANAGER for any dimension.
     */
    public static boolean isDegraded() {
        // Checks ModList live rather than the cached flag, so a failed init() still reports
        // degraded; hasWeather2() runs the lazy init() first if no query has yet.
        return ModList.get().isLoaded(MOD_ID)
                && (!hasWeather2() || isPrecipitatingAt == null || getWeatherManagerFor == null || getStormObjects == null
                || hasResolvedFailure);
    }

    /**
     * Clear cached WeatherManager references.
     */
    public static void clearCache() {
        // Also resets hasResolvedFailure, so isDegraded() reflects only lookups made after this
        // call.
        managerCache.clear();
        failureCache.clear();
        hasResolvedFailure = false;
    }

    /**
     * Check if Flowing Fluids is loaded.
     */
    public static boolean hasFlowingFluids() {
        // Queried live on every call; not cached.
        return ModList.get().isLoaded("flowingfluids");
    }

}
