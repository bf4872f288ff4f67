/*
 * Registers the /rr command tree for operators at permission level 2. The rr rain branch drives
 * the vanilla weather of the sender's own level. The rr w2 branch reaches into the weather2 mod by
 * reflection to toggle its overcast mode, to overwrite storm intensity or to report whether the
 * mod is loaded. The two private helpers catch every reflection failure and only print it to
 * standard output, so each executes callback reports success and returns 1 whatever happened. They
 * share no state with WeatherCompat and look up classes and members again on every call.
 */
package com.ralvavik.flowingrain;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

public class RainCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root literal, so it gates every subcommand at once;
        // sources below level 2 can neither run nor be offered any part of rr.
        dispatcher.register(
            Commands.literal("rr")
                .requires(src -> src.hasPermission(2))
                // vanilla rain controls
                .then(Commands.literal("rain")
                    .then(Commands.literal("on")
                        .executes(ctx -> {
                            ServerLevel level = ctx.getSource().getLevel();
                            // The arguments are clear time, rain time, raining and thundering:
                            // clear time 0 with a rain time of 6000 turns rain on now and
                            // schedules 6000 ticks of it, without thunder.
                            level.setWeatherParameters(0, 6000, true, false);
                            // Passing true also broadcasts the feedback to other operators, not
                            // only to the sender.
                            ctx.getSource().sendSuccess(() -> Component.literal("Vanilla rain enabled"), true);
                            return 1;
                        })
                    )
                    .then(Commands.literal("off")
                        .executes(ctx -> {
                            ServerLevel level = ctx.getSource().getLevel();
                            // This mirrors rain on: 6000 ticks of clear weather, a rain time of 0,
                            // and raining and thundering both off.
                            level.setWeatherParameters(6000, 0, false, false);
                            ctx.getSource().sendSuccess(() -> Component.literal("Vanilla rain disabled"), true);
                            return 1;
                        })
                    )
                    .then(Commands.literal("level")
                        .then(Commands.argument("value", FloatArgumentType.floatArg(0.0f, 1.0f))
                            .executes(ctx -> {
                                float v = FloatArgumentType.getFloat(ctx, "value");
                                ServerLevel level = ctx.getSource().getLevel();
                                // This sets only the rain strength and leaves the raining flag and
                                // the weather timers untouched; the argument parser has already
                                // limited v to 0..1.
                                level.setRainLevel(v);
                                ctx.getSource().sendSuccess(() -> Component.literal("Rain level set to " + v), true);
                                return 1;
                            })
                        )
                    )
                )
                // Weather2 helpers
                .then(Commands.literal("w2")
                    .then(Commands.literal("overcast")
                        .then(Commands.literal("on")
                            .executes(ctx -> {
                                // setW2Overcast swallows its own errors, so this message is sent
                                // even when the field could not be written.
                                setW2Overcast(true);
                                ctx.getSource().sendSuccess(() -> Component.literal("Weather2 overcast mode ENABLED"), true);
                                return 1;
                            })
                        )
                        .then(Commands.literal("off")
                            .executes(ctx -> {
                                setW2Overcast(false);
                                ctx.getSource().sendSuccess(() -> Component.literal("Weather2 overcast mode DISABLED"), true);
                                return 1;
                            })
                        )
                    )
                    .then(Commands.literal("storm")
                        .then(Commands.argument("intensity", FloatArgumentType.floatArg(0.0f, 3.0f))
                            .executes(ctx -> {
                                float intensity = FloatArgumentType.getFloat(ctx, "intensity");
                                // The 0..3 range is only the argument bound; the value is written
                                // into each storm unchanged, while WeatherCompat clamps intensity
                                // to 0..1 when it reads it back.
                                forceW2StormIntensity(ctx.getSource(), intensity);
                                ctx.getSource().sendSuccess(() -> Component.literal("Forced Weather2 storm intensity: " + intensity), true);
                                return 1;
                            })
                        )
                    )
                    .then(Commands.literal("debug")
                        .executes(ctx -> {
                            ctx.getSource().sendSuccess(() -> Component.literal("Weather2 loaded: " + ModList.get().isLoaded("weather2")), true);
                            return 1;
                        })
                    )
                )
        );
    }

    /**
     * The method writes the public static boolean overcastMode with a null receiver because the
     * field is static, then calls a static no-argument saveConfig if one exists. A missing
     * saveConfig is ignored, while a missing class or field falls to the outer catch and is only
     * printed.
     */
    private static void setW2Overcast(boolean value) {
        try {
            Class<?> cfg = Class.forName("weather2.config.ConfigMisc");
            Field f = cfg.getField("overcastMode");
            f.setBoolean(null, value);
            // Optionally attempt to save config if a static method exists
            try {
                Method save = cfg.getMethod("saveConfig");
                save.invoke(null);
            } catch (Throwable ignored) {
            }
        } catch (Throwable t) {
            System.out.println("[FlowingRain] Command failed to set Weather2 overcast: " + t);
        }
    }

    /**
     * The method always targets the overworld, whatever dimension the sender is in. It resolves
     * the manager getter with a Level parameter first and with a ResourceKey second, and it passes
     * the argument that matches; when only the ResourceKey form exists, for example, it passes
     * level.dimension(). It searches each storm's own runtime class with getDeclaredField, so a
     * storm whose intensity field is declared only on a superclass is skipped silently.
     */
    private static void forceW2StormIntensity(CommandSourceStack source, float intensity) {
        try {
            Class<?> managerClass = Class.forName("weather2.weathersystem.WeatherManagerServer");
            Class<?> tickHandler = Class.forName("weather2.ServerTickHandler");
            Method getManager;
            try {
                getManager = tickHandler.getMethod("getWeatherManagerFor", Level.class);
            } catch (NoSuchMethodException e) {
                getManager = tickHandler.getMethod("getWeatherManagerFor", ResourceKey.class);
            }

            ServerLevel level = source.getServer().overworld();
            Object manager;
            if (getManager.getParameterTypes()[0] == Level.class) {
                manager = getManager.invoke(null, level);
            } else {
                manager = getManager.invoke(null, level.dimension());
            }
            Method getStormObjects = managerClass.getMethod("getStormObjects");
            Collection<?> storms = (Collection<?>) getStormObjects.invoke(manager);
            for (Object storm : storms) {
                // best-effort: try to set field named "intensity"
                try {
                    Field f = storm.getClass().getDeclaredField("intensity");
                    f.setAccessible(true);
                    f.setFloat(storm, intensity);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable t) {
            System.out.println("[FlowingRain] Command failed to set Weather2 storm intensity: " + t);
        }
    }
}
