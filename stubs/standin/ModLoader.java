// Stand-in for FML's loader: finds the mods, builds their buses, registers subscribers, configs and registries.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ModLoader {
    private final Dist dist;
    private final Path runDir;
    private final List<ModContainer> containers = new ArrayList<>();
    private final List<Class<?>> gameSubscribers = new ArrayList<>();

    public ModLoader(Dist dist, Path runDir) {
        this.dist = dist;
        this.runDir = runDir;
    }

    /** Runs every loading step up to and including setup. */
    public void load(List<String> extraModIds) throws Exception {
        ModList.get().clear();
        extraModIds.forEach(ModList.get()::add);
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        for (URL toml : java.util.Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Config config;
            try (Reader reader = new InputStreamReader(toml.openStream())) {
                config = new TomlParser().parse(reader);
            }
            List<Config> mods = config.get("mods");
            for (Config mod : mods) ModList.get().add(mod.get("modId"));
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                }
            }
        }
        // Sorted by name, so listeners of the same event run in the same order every time.
        classes.sort(java.util.Comparator.comparing(Class::getName));
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null) continue;
            // Each @Mod class gets its own container and bus here and its dist attribute is
            // ignored; NeoForge gives the entry classes of one mod id a shared container and
            // constructs only those for the running dist.
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(mod.value(), modBus);
            // Only an (IEventBus, ModContainer) constructor is accepted; FML also takes other
            // mixes of IEventBus, ModContainer and Dist.
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            containers.add(container);
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !List.of(subscriber.value()).contains(dist)) continue;
            ModContainer container = containers.stream().filter(c -> c.getModId().equals(subscriber.modid())).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No mod " + subscriber.modid() + " for subscriber " + type.getName()));
            if (busFor(type, subscriber.bus()) == EventBusSubscriber.Bus.MOD) {
                container.getEventBus().register(type);
            } else {
                NeoForge.EVENT_BUS.register(type);
                gameSubscribers.add(type);
            }
        }
        for (ModContainer container : containers) {
            for (var entry : container.getConfigs().entrySet()) {
                ModConfigSpec spec = entry.getValue();
                // Every config, server ones included, is read from config/ during load; FML reads
                // server configs from the world's serverconfig folder when the server starts.
                spec.load(runDir.resolve("config").resolve(container.getModId() + "-" + entry.getKey().name().toLowerCase() + ".toml"));
            }
        }
        // RegisterEvent is posted for the item registry alone; FML posts one for each registry.
        for (ModContainer container : containers) container.getEventBus().post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        for (ModContainer container : containers) container.getEventBus().post(new FMLCommonSetupEvent());
        if (dist.isClient()) {
            for (ModContainer container : containers) {
                container.getEventBus().post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options.keyMappings));
                container.getEventBus().post(new FMLClientSetupEvent());
            }
        }
    }

    /** AUTOMATIC picks the mod bus when every listener takes a mod-bus event; a class mixing both kinds is refused. */
    private static EventBusSubscriber.Bus busFor(Class<?> type, EventBusSubscriber.Bus declared) {
        if (declared != EventBusSubscriber.Bus.AUTOMATIC) return declared;
        int mod = 0, game = 0;
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || method.getParameterCount() != 1) continue;
            if (IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0])) mod++;
            else game++;
        }
        if (mod > 0 && game > 0) {
            throw new IllegalStateException("Subscriber " + type.getName() + " listens to both mod-bus and game-bus events; split it into one class per bus");
        }
        return mod > 0 ? EventBusSubscriber.Bus.MOD : EventBusSubscriber.Bus.GAME;
    }

    /** Takes the game-bus subscribers off again, so a later game in the same process starts clean. */
    public void unload() {
        gameSubscribers.forEach(NeoForge.EVENT_BUS::unregister);
        gameSubscribers.clear();
        ModList.get().clear();
    }

}
