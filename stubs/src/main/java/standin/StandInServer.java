// Stand-in for a Spigot server (not the real one, and no Minecraft server): it loads plug-in jars as a
// real server does, and its console drives one world, players, ticks and commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server {
    final StandInWorld world = new StandInWorld(this);
    private final File pluginsFolder;
    private final PrintStream out;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager(scheduler);
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<StandInBossBar> bars = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** The console holds every permission. */
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { print(message); }

        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public String getName() { return "CONSOLE"; }
    };

    /** Plug-ins get their data folders in pluginsFolder; all that happens is printed to out. */
    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Loads the plug-in jars named, then reads console lines until "stop" or the end of input. */
    public static void main(String[] jars) throws IOException {
        StandInServer server = new StandInServer(new File("plugins"), System.out);
        for (String jar : jars) {
            try {
                server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, StandInServer.class.getClassLoader()));
            } catch (Exception | LinkageError exception) {
                server.print("Could not load " + jar + ": " + exception);
            }
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.strip().equals("stop"); line = input.readLine()) {
            server.execute(line);
        }
        server.stop();
    }

    /** Creates the plug-in that plugin.yml on this class path names, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        URL descriptor = loader.getResource("plugin.yml");
        if (descriptor == null) throw new IOException("no plugin.yml");
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader)
            .getDeclaredConstructor().newInstance();
        ConfigurationSection commands = description.getConfigurationSection("commands");
        // The depend and softdepend lists in plugin.yml are not read here, so there is no load
        // ordering or missing-dependency check as on a server.
        plugin.init(this, name, commands == null ? Set.of() : commands.getKeys(false), new File(pluginsFolder, name), logger(name));
        plugins.add(plugin);
        print("Enabling " + name);
        // No onLoad call comes before enabling here, as it does on a server.
        plugin.setEnabled(true);
        if (!plugin.isEnabled()) print(name + " is disabled");
        return plugin;
    }

    /** Disables every plug-in, as a server does when it stops. */
    public void stop() {
        // Plug-ins are disabled here in the order they were loaded, while a server disables them
        // in reverse order.
        for (JavaPlugin plugin : plugins) {
            if (plugin.isEnabled()) print("Disabling " + plugin.getName());
            pluginManager.disablePlugin(plugin);
        }
    }

    /** Runs one console line: a verb of the stand-in's own, or else a plug-in command. */
    public void execute(String line) {
        String[] words = line.strip().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                // A server calls PlayerJoinEvent, PlayerGameModeChangeEvent and
                // PlayerToggleSneakEvent, but join, gamemode and sneak here change state without
                // calling any event.
                case "join" -> {
                    players.computeIfAbsent(words[1], name -> new StandInPlayer(this, name)).online = true;
                    print(words[1] + " joined the game");
                }
                case "quit" -> {
                    StandInPlayer player = online(words[1]);
                    pluginManager.callEvent(new PlayerQuitEvent(player));
                    player.online = false;
                    print(words[1] + " left the game");
                }
                case "op" -> player(words[1]).op = true;
                case "gamemode" -> player(words[2]).gameMode = GameMode.valueOf(words[1].toUpperCase(Locale.ROOT));
                case "sneak" -> player(words[1]).sneaking = words[2].equals("on");
                case "fill" -> fill(words);
                case "break" -> {
                    Block block = world.getBlockAt(number(words[2]), number(words[3]), number(words[4]));
                    BlockBreakEvent event = new BlockBreakEvent(block, online(words[1]));
                    pluginManager.callEvent(event);
                    // The block just turns to air, and no items or experience drop as they would
                    // in survival on a server.
                    if (!event.isCancelled()) block.setType(Material.AIR, true);
                    print(event.isCancelled() ? "The break was cancelled" : "Broken");
                }
                case "tick" -> scheduler.tick(words.length > 1 ? number(words[1]) : 1);
                case "block" -> print(world.getBlockAt(number(words[1]), number(words[2]), number(words[3])).toString());
                case "player" -> {
                    StandInPlayer player = player(words[1]);
                    print(player.toString());
                    bars.stream().filter(bar -> bar.visible && bar.players.contains(player))
                        .forEach(bar -> print("boss bar: " + bar));
                }
                case "as" -> dispatch(online(words[1]), rest(line, 2).strip());
                case "tab" -> {
                    String[] args = rest(line, 2).stripLeading().split(" ", -1);
                    PluginCommand command = command(args[0]);
                    print("Completions: " + String.join(", ", command.tabComplete(
                        words[1].equals("console") ? console : online(words[1]), args[0], Arrays.copyOfRange(args, 1, args.length))));
                }
                default -> dispatch(console, line.strip());
            }
        } catch (ArrayIndexOutOfBoundsException exception) {
            print("Missing words in: " + line.strip());
        } catch (RuntimeException exception) {
            print("Error: " + (exception.getMessage() == null ? exception : exception.getMessage()));
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split("\\s+");
        command(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String label) {
        String name = label.replaceFirst("^/", "");
        // Aliases and the pluginname:command prefix are not resolved here, as a server resolves
        // them.
        return plugins.stream().filter(JavaPlugin::isEnabled).map(plugin -> plugin.getCommand(name))
            .filter(command -> command != null).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("Unknown command: " + name));
    }

    /** fill x1 y1 z1 x2 y2 z2 material [age] */
    private void fill(String[] words) {
        Material material = Material.matchMaterial(words[7]);
        if (material == null) throw new IllegalArgumentException("Unknown material: " + words[7]);
        int age = words.length > 8 ? number(words[8]) : 0;
        int[] from = new int[3];
        int[] to = new int[3];
        for (int axis = 0; axis < 3; axis++) {
            from[axis] = Math.min(number(words[1 + axis]), number(words[4 + axis]));
            to[axis] = Math.max(number(words[1 + axis]), number(words[4 + axis]));
        }
        for (int x = from[0]; x <= to[0]; x++) {
            for (int y = from[1]; y <= to[1]; y++) {
                for (int z = from[2]; z <= to[2]; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    block.setType(material, false);
                    if (age == 0) continue;
                    if (!(block.getBlockData() instanceof Ageable crop)) throw new IllegalArgumentException(material + " has no age");
                    crop.setAge(age);
                    block.setBlockData(crop, false);
                }
            }
        }
        print("Filled with " + material);
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("Unknown player: " + name);
        return player;
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = player(name);
        if (!player.online) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static int number(String word) { return Integer.parseInt(word); }

    /** The line after its first count words, as typed. */
    private static String rest(String line, int count) { return line.stripLeading().split("\\s+", count + 1)[count]; }

    /** Prints a line with its colour codes stripped. */
    void print(String text) { out.println(text.replaceAll("\u00a7.", "")); }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()); }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
        return logger;
    }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // This is a list copied at the time of the call, while a server returns a live read-only
        // view of the online players.
        return players.values().stream().filter(player -> player.online).toList();
    }

    @Override
    public StandInWorld getWorld(UUID id) { return world.getUID().equals(id) ? world : null; }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        // Colour and style are ignored, and only the title and progress are kept.
        StandInBossBar bar = new StandInBossBar(title);
        bars.add(bar);
        return bar;
    }
}
