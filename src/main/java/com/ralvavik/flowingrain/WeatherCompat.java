/*
 * Answers whether rain falls at a block, first from vanilla weather and then, when the weather2
 * mod is loaded, by reflecting into its server weather manager for a precipitating storm within
 * 256 blocks of a spot that can see the sky. init runs the reflection lookups once and caches them
 * in static fields, and reflectionOk records whether the required members were found; a failed
 * lookup is never retried. A matching storm also sets the level's rain level from that storm's
 * intensity, so isRainingAt has a side effect. The weather2 overcast mode is switched on if it is
 * off, by startupAutoEnableOvercast and on the first weather2 check.
 */
package com.ralvavik.flowingrain;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Compatibility bridge.
 * It accepts vanilla rain and Weather2 storms (via reflection).
 */
public class WeatherCompat {

    /**
     * This is evaluated once when the class initialises, and every later check uses that one
     * answer.
     */
    private static final boolean WEATHER2_LOADED = ModList.get().isLoaded("weather2");

    // Reflection caches
    private static boolean checked = false;
    /**
     * This becomes true only when the manager getter, the storm list getter, the precipitation
     * field and the position field were all resolved; deadField is optional.
     */
    private static boolean reflectionOk = false;

    private static Method getManager = null;     // ServerTickHandler.getWeatherManagerFor(Level) or (ResourceKey)
    private static Method getStormObjects = null;// WeatherManagerServer.getStormObjects()

    private static Field precipField = null;     // StormObject precipitation flag
    private static Field posField = null;        // StormObject.pos / position / etc
    /**
     * When this stays null, no storm is ever skipped as dead.
     */
    private static Field deadField = null;       // StormObject.isDead

    // One-time log to avoid spam
    private static boolean logged = false;
    /**
     * This makes the overcast check in isRainingAt run once per class load, whether or not the
     * config needed a change.
     */
    private static boolean warnedOvercast = false;

    /**
     * checked is set before any lookup, so a lookup that throws leaves reflectionOk false for the
     * rest of the run and is not retried on later calls. When weather2 is not loaded, the method
     * returns before any reflection and leaves every cached member null.
     */
    private static void init() {
        if (checked) return;
        checked = true;

        if (!WEATHER2_LOADED) return;

        try {
            // 1) Get manager
            Class<?> tickHandler = Class.forName("weather2.ServerTickHandler");

            // Prefer Level overload; fallback to ResourceKey<Level>
            try {
                getManager = tickHandler.getMethod("getWeatherManagerFor", Level.class);
            } catch (NoSuchMethodException ignored) {
                // If neither overload exists, this getMethod throws NoSuchMethodException; the
                // exception reaches the outer catch and marks reflection as failed.
                getManager = tickHandler.getMethod("getWeatherManagerFor", ResourceKey.class);
            }

            // 2) Get storm list
            Class<?> managerClass = Class.forName("weather2.weathersystem.WeatherManagerServer");

            // getStormObjects may be defined in base or server; try server first
            try {
                getStormObjects = managerClass.getMethod("getStormObjects");
            } catch (NoSuchMethodException ignored) {
                Class<?> base = Class.forName("weather2.weathersystem.WeatherManagerBase");
                getStormObjects = base.getMethod("getStormObjects");
            }

            // 3) StormObject fields
            Class<?> stormClass = Class.forName("weather2.weathersystem.storm.StormObject");

            // Try a few common precipitation flags
            String[] precipNames = new String[]{
                    "attrib_precipitation",
                    "attrib_rain",
                    "isPrecipitating",
                    "raining"
            };
            // getField sees public fields, inherited ones included, and the first name that
            // resolves wins; the declared fallback below tries only the two attrib names, and only
            // on fields declared by StormObject itself.
            for (String n : precipNames) {
                try {
                    precipField = stormClass.getField(n); // public field
                    break;
                } catch (NoSuchFieldException ignored) {}
            }
            if (precipField == null) {
                // maybe it isn't public; try declared and force accessible
                for (String n : new String[]{"attrib_precipitation", "attrib_rain"}) {
                    try {
                        precipField = stormClass.getDeclaredField(n);
                        precipField.setAccessible(true);
                        break;
                    } catch (NoSuchFieldException ignored) {}
                }
            }

            // Try common position field names
            for (String n : new String[]{"pos", "posGround", "position"}) {
                // Each name is tried as a public field first and then as a declared field made
                // accessible; the first name that resolves either way ends the loop, so pos is
                // preferred over posGround and position.
                try {
                    posField = stormClass.getField(n);
                    break;
                } catch (NoSuchFieldException ignored) {
                    try {
                        posField = stormClass.getDeclaredField(n);
                        posField.setAccessible(true);
                        break;
                    } catch (NoSuchFieldException ignored2) {}
                }
            }

            // isDead flag
            try {
                deadField = stormClass.getField("isDead");
            } catch (NoSuchFieldException e) {
                try {
                    deadField = stormClass.getDeclaredField("isDead");
                    deadField.setAccessible(true);
                } catch (NoSuchFieldException ignored) {}
            }

            reflectionOk = (getManager != null && getStormObjects != null && precipField != null && posField != null);

            System.out.println("[FlowingRain] Weather2 reflection: " + (reflectionOk ? "OK" : "PARTIAL/FAILED"));

        } catch (Throwable t) {
            reflectionOk = false;
            System.out.println("[FlowingRain] Weather2 reflection failed: " + t);
        }
    }

    /**
     * The method writes only when overcastMode is currently false, so a config that is already on
     * is neither rewritten nor saved. A missing saveConfig is ignored, and any other failure is
     * printed.
     */
    public static void startupAutoEnableOvercast() {
        if (!WEATHER2_LOADED) return;
        try {
            Class<?> cfg = Class.forName("weather2.config.ConfigMisc");
            Field f = cfg.getField("overcastMode");
            boolean current = f.getBoolean(null);
            if (!current) {
                f.setBoolean(null, true);
                // try save config
                try {
                    Method save = cfg.getMethod("saveConfig");
                    save.invoke(null);
                } catch (Throwable ignored) {}
                System.out.println("[FlowingRain] Startup: Auto-enabled Weather2 overcastMode = true");
            }
        } catch (Throwable t) {
            System.out.println("[FlowingRain] Startup: Failed to auto-enable Weather2 overcast mode: " + t);
        }
    }

    /**
     * Reads weather2.config.ConfigMisc.overcastMode via reflection.
     */
    private static boolean isOvercastEnabled() {
        // Any failure reads as false, which sends isRainingAt down its enable path.
        try {
            Class<?> cfg = Class.forName("weather2.config.ConfigMisc");
            Field f = cfg.getField("overcastMode");
            return f.getBoolean(null);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The steps match startupAutoEnableOvercast apart from the log prefix; there is no
     * WEATHER2_LOADED check here because its only caller, isRainingAt, checks that first.
     */
    private static void autoEnableOvercastRuntime() {
        try {
            Class<?> cfg = Class.forName("weather2.config.ConfigMisc");
            Field f = cfg.getField("overcastMode");
            boolean current = f.getBoolean(null);
            if (!current) {
                f.setBoolean(null, true);
                try {
                    Method save = cfg.getMethod("saveConfig");
                    save.invoke(null);
                } catch (Throwable ignored) {}
                System.out.println("[FlowingRain] Runtime: Auto-enabled Weather2 overcastMode = true");
            }
        } catch (Throwable t) {
            System.out.println("[FlowingRain] Runtime: Failed to auto-enable Weather2 overcast mode: " + t);
        }
    }

    /**
     * The method returns, as a float, the first of the three names that exists as a public or
     * declared field, or 1.0 if none exists. Only NoSuchFieldException moves the search to the
     * next name. A field holding null or a non-Number throws instead, the outer catch ends the
     * search, and the result is again 1.0.
     */
    private static float getStormIntensity(Object storm) {
        try {
            // Try common fields that may represent intensity
            String[] names = {"intensity", "levelCurIntensityStage", "levelStormIntensityMax"};
            for (String n : names) {
                try {
                    Field f = storm.getClass().getField(n);
                    Object v = f.get(storm);
                    return ((Number) v).floatValue();
                } catch (NoSuchFieldException ignored) {
                    try {
                        Field f = storm.getClass().getDeclaredField(n);
                        f.setAccessible(true);
                        Object v = f.get(storm);
                        return ((Number) v).floatValue();
                    } catch (NoSuchFieldException ignored2) {}
                }
            }
        } catch (Throwable ignored) {}
        return 1.0f;
    }

    /**
     * Vanilla rain short-circuits first, so weather2 storms are consulted only for spots that
     * vanilla calls dry. Every weather2 failure, from missing members to a throwing invoke,
     * returns false. The logged flag is shared with the API-mismatch message, so at most one of
     * those two messages is ever printed.
     */
    public static boolean isRainingAt(ServerLevel level, BlockPos pos) {
        // Vanilla/NeoForge rain always works
        if (level.isRaining() && level.isRainingAt(pos)) {
            return true;
        }

        // If Weather2 isn't present, stop here
        if (!WEATHER2_LOADED) {
            return false;
        }

        // Only the first call that gets this far does any work in init; every later call returns
        // at once.
        init();

        if (!warnedOvercast) {
            warnedOvercast = true;
            boolean enabled = isOvercastEnabled();
            if (!enabled) {
                // The notice goes only to the players in the level being checked, and only on the
                // first weather2 check of the run.
                autoEnableOvercastRuntime();
                // Notify players in the level
                level.players().forEach(p -> p.sendSystemMessage(Component.literal("[FlowingRain] Weather2 overcast mode was OFF. It has now been automatically enabled.")));
            }
        }

        // If reflection failed, we can't detect storms safely
        if (!reflectionOk) {
            if (!logged) {
                logged = true;
                System.out.println("[FlowingRain] Weather2 API not matched.");
            }
            return false;
        }

        try {
            // Get the manager for this level, then get its storms
            Object manager;
            // The argument type follows the overload that init resolved: the Level itself, or its
            // dimension key.
            if (getManager.getParameterCount() == 1 && getManager.getParameterTypes()[0] == Level.class) {
                manager = getManager.invoke(null, level);
            } else {
                manager = getManager.invoke(null, level.dimension());
            }

            // A null manager counts as no storm.
            if (manager == null) return false;

            Object listObj = getStormObjects.invoke(manager);
            if (!(listObj instanceof Collection<?> storms)) {
                return false;
            }

            // A simple check: is there an active storm near this position?
            // We use a radius of 256 blocks.
            Vec3 check = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            // 256 squared is 65536, and the distance is three-dimensional. A storm 200 blocks away
            // across and 150 blocks up gives 40000 + 22500 = 62500 and is in range; at 170 blocks
            // up it gives 68900 and is out of range.
            double maxDistSq = 256.0 * 256.0;

            for (Object storm : storms) {
                if (storm == null) continue;

                // Skip dead storms if flag exists
                if (deadField != null) {
                    Object dead = deadField.get(storm);
                    // Boolean.TRUE.equals is false for null and for non-Boolean values, so such
                    // storms are treated as alive.
                    if (Boolean.TRUE.equals(dead)) continue;
                }

                // Must be "raining/precipitating" for our purposes
                Object precip = precipField.get(storm);
                // Only a Boolean true counts as raining; a precipitation field of any other type
                // makes every storm look dry.
                boolean raining = (precip instanceof Boolean b) && b;
                if (!raining) continue;

                // Must be within range
                Object stormPos = posField.get(storm);
                double distSq;

                if (stormPos instanceof Vec3 v) {
                    distSq = v.distanceToSqr(check);
                } else {
                    // supports position objects with x/y/z fields
                    double sx = getCoord(stormPos, "x", "xCoord");
                    double sy = getCoord(stormPos, "y", "yCoord");
                    double sz = getCoord(stormPos, "z", "zCoord");
                    distSq = check.distanceToSqr(sx, sy, sz);
                }

                if (distSq <= maxDistSq) {
                    // A covered spot moves the loop on to the next storm, but the same pos fails
                    // this test for every storm, so the call ends with false.
                    if (level.canSeeSky(pos)) {
                        // Use storm intensity to set vanilla rain level
                        float intensity = getStormIntensity(storm);
                        // The intensity is clamped to 0..1 for setRainLevel: 3.0 becomes 1.0 and
                        // 0.4 stays 0.4, and the 1.0 fallback of getStormIntensity means full
                        // rain. The first matching storm in collection order decides the value.
                        float clamped = Math.max(0f, Math.min(1f, intensity));
                        level.setRainLevel(clamped);
                        return true;
                    }
                }
            }

            return false;

        } catch (Throwable t) {
            if (!logged) {
                logged = true;
                System.out.println("[FlowingRain] Weather2 check error: " + t);
            }
            return false;
        }
    }

    /**
     * The method tries each name as a public field and then as a field declared on the object's
     * own class, and returns the first one found as a double, or 0 if none is found. A value that
     * is not a Number throws ClassCastException to the caller.
     */
    private static double getCoord(Object pos, String... names) throws Exception {
        Class<?> c = pos.getClass();
        for (String n : names) {
            try {
                Field f = c.getField(n);
                return ((Number) f.get(pos)).doubleValue();
            } catch (NoSuchFieldException ignored) {
                try {
                    Field f = c.getDeclaredField(n);
                    f.setAccessible(true);
                    return ((Number) f.get(pos)).doubleValue();
                } catch (NoSuchFieldException ignored2) {}
            }
        }
        return 0;
    }
}
