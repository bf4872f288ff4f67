// Stand-in game's runner (the host's part and the program's start): loads the mod, starts the world, reads console verbs.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Arguments: nogui (dedicated server), --seed N, --mod ID (repeatable). Verbs: /command, tick N,
 * time N, tp X Z, setblock X Y Z BLOCK, op N, spawn ENTITY, use ITEM, storm X Z STAGE (a Weather2
 * storm), key CODE, frame, stop.
 */
public class GameRunner {
    static {
        // The event bus logs through Log4j; the simple logger keeps it quiet without a logging backend.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private final Dist dist;
    private final ModLoader loader;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Minecraft client;
    private final List<Player> chatReaders = new ArrayList<>();
    private final List<Integer> chatRead = new ArrayList<>();
    private boolean stopped;

    private GameRunner(Dist dist, Path runDir, long seed, List<String> mods) throws Exception {
        this.dist = dist;
        Items.AIR.getClass();
        client = dist.isClient() ? new Minecraft() : null;
        Minecraft.setInstance(client);
        loader = new ModLoader(dist, runDir);
        loader.load(mods);
        server = new MinecraftServer(seed);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        // No ServerAboutToStartEvent or ServerStartedEvent is posted around this one, unlike a
        // real server start.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        ServerLevel level = server.overworld();
        player = new ServerPlayer(server, level);
        server.getPlayerList().getPlayers().add(player);
        BlockPos spawn = findSpawn(level.terrain());
        player.setPos(spawn.getX() + 0.5, level.getHeight(Heightmap.Types.WORLD_SURFACE, spawn.getX(), spawn.getZ()), spawn.getZ() + 0.5);
        // No PlayerLoggedInEvent is posted for this player, unlike a real login.
        level.addPlayer(player);
        watchChat(player);
        if (client != null) {
            // The client level is built straight from the server level here, not filled from
            // network packets as in the game.
            client.level = new ClientLevel(level);
            client.player = new LocalPlayer(client.level);
            watchChat(client.player);
            syncClientPlayer();
        }
        level.updateChunks();
    }

    /** Starts a game in runDir (its config/ folder is read) with the runner's command-line arguments. */
    public static GameRunner start(Path runDir, String... args) throws Exception {
        Dist dist = Dist.CLIENT;
        long seed = 12345L;
        List<String> mods = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "nogui" -> dist = Dist.DEDICATED_SERVER;
                case "--seed" -> seed = Long.parseLong(args[++i]);
                case "--mod" -> mods.add(args[++i]);
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        return new GameRunner(dist, runDir, seed, mods);
    }

    public static void main(String[] args) throws Exception {
        GameRunner game = start(Path.of("").toAbsolutePath(), args);
        System.out.println("Loaded " + net.neoforged.fml.ModList.get().isLoaded("flowingrain") + " on " + game.dist + "; player at " + game.player.blockPosition());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!game.stopped && (line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            String out = game.run(line.trim());
            if (!out.isEmpty()) System.out.println(out);
        }
        game.stop();
    }

    private static BlockPos findSpawn(Terrain terrain) {
        for (int r = 0; r < 512; r += 4) {
            for (int x = -r; x <= r; x += 4) {
                for (int z = -r; z <= r; z += 4) {
                    if (terrain.groundHeight(x, z) > Terrain.SEA_LEVEL) return new BlockPos(x, 0, z);
                }
            }
        }
        return new BlockPos(0, 0, 0);
    }

    private void watchChat(Player p) {
        chatReaders.add(p);
        chatRead.add(0);
    }

    private void syncClientPlayer() {
        // Position is copied across directly; the game sends it to the client in packets.
        client.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    /** Runs one console line and returns what it printed. */
    public String run(String line) {
        List<String> out = new ArrayList<>();
        try {
            runVerb(line, out);
        } catch (RuntimeException e) {
            out.add("Error: " + e.getMessage());
        }
        for (int i = 0; i < chatReaders.size(); i++) {
            List<String> log = chatReaders.get(i).getChatLog();
            for (int j = chatRead.get(i); j < log.size(); j++) out.add(log.get(j));
            chatRead.set(i, log.size());
        }
        return String.join("\n", out);
    }

    private void runVerb(String line, List<String> out) {
        if (line.startsWith("/")) {
            try {
                // Slash lines run as the player, whereas a real dedicated server console runs them
                // with the server's own source.
                server.getCommands().getDispatcher().execute(line.substring(1), player.createCommandSourceStack());
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                out.add(e.getMessage());
            }
            return;
        }
        String[] w = line.split("\\s+");
        ServerLevel level = server.overworld();
        switch (w[0]) {
            case "tick" -> {
                int n = Integer.parseInt(w[1]);
                for (int i = 0; i < n; i++) server.tickServer();
            }
            case "time" -> {
                level.setDayTime(Long.parseLong(w[1]));
                out.add("Set the time to " + w[1]);
            }
            case "tp" -> {
                int x = Integer.parseInt(w[1]);
                int z = Integer.parseInt(w[2]);
                player.setPos(x + 0.5, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z + 0.5);
                if (client != null) syncClientPlayer();
                level.updateChunks();
                out.add("Teleported to " + player.blockPosition());
            }
            case "setblock" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                Block block = Blocks.byName(w[4]);
                if (block == null) throw new IllegalArgumentException("Unknown block " + w[4]);
                out.add(level.setBlock(pos, block.defaultBlockState(), 3) ? "Changed the block at " + pos : "Could not set the block");
            }
            case "op" -> {
                player.setPermissionLevel(Integer.parseInt(w[1]));
                out.add("Permission level " + w[1]);
            }
            case "spawn" -> {
                EntityType<?> type = EntityType.byString(w[1]).orElseThrow(() -> new IllegalArgumentException("Unknown entity " + w[1]));
                List<Entity> before = new ArrayList<>(level.getEntities());
                BlockPos at = player.blockPosition().offset(2, 0, 0);
                at = new BlockPos(at.getX(), level.getHeight(Heightmap.Types.WORLD_SURFACE, at.getX(), at.getZ()), at.getZ());
                Entity spawned = type.spawn(level, null, at, MobSpawnType.NATURAL, true, false);
                for (Entity e : level.getEntities()) if (!before.contains(e)) out.add("joined: " + e);
                for (Entity e : before) if (!level.getEntities().contains(e)) out.add("left: " + e);
                if (spawned == null) out.add("left: " + type + " (did not join)");
            }
            case "use" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[1]));
                if (item == null) throw new IllegalArgumentException("Unknown item " + w[1]);
                if (client != null) {
                    client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                    // Item.use is called directly on each side, so the game's interaction path and
                    // its PlayerInteractEvent.RightClickItem are skipped.
                    out.add("client: " + item.use(client.level, client.player, InteractionHand.MAIN_HAND).getResult());
                }
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                out.add("server: " + item.use(level, player, InteractionHand.MAIN_HAND).getResult());
            }
            case "storm" -> {
                weather2.ServerTickHandler.addStorm(level.dimension(), Double.parseDouble(w[1]), Double.parseDouble(w[2]), Integer.parseInt(w[3]));
                out.add("Storm at " + w[1] + " " + w[2] + ", stage " + w[3]);
            }
            case "key" -> ClientInput.pressKey(requireClient(), Integer.parseInt(w[1]));
            case "frame" -> out.addAll(ClientInput.frame(requireClient()));
            case "stop" -> stop();
            default -> throw new IllegalArgumentException("Unknown verb " + w[0]);
        }
    }

    private Minecraft requireClient() {
        if (client == null) throw new IllegalStateException("no client on a dedicated server");
        return client;
    }

    /** Posts ServerStoppingEvent and takes the mod's game-bus listeners off again. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        // No ServerStoppedEvent follows, unlike a real shutdown.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        loader.unload();
        Minecraft.setInstance(null);
    }

    public MinecraftServer server() { return server; }

    public ServerPlayer player() { return player; }

    public Minecraft client() { return client; }
}
