// Stand-in for a Minecraft server (see README), and the start.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager, CommandSender {
    private final Map<String, World> worlds = new HashMap<>();
    private JavaPlugin plugin;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();

    public StandInServer() {
        for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
            worlds.put(name, () -> name);
        }
        Bukkit.setServer(this);
    }

    public void load() throws ReflectiveOperationException {
        PluginDescriptionFile description =
                new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public Plugin getPlugin(String name) {
        return plugin.getDescription().getName().equals(name) ? plugin : null;
    }

    /**
     * The plugin argument is ignored, so handlers are not tied to their plugin as in Bukkit.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /**
     * Handlers run for any event their parameter type accepts, in registration order, with no
     * priorities and no skipping of cancelled events, unlike Bukkit's callEvent.
     */
    public <T extends PlayerEvent> T callEvent(T event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return event;
    }

    /**
     * The permission key of a plugin.yml command is never checked here, while Bukkit tests it
     * before running the command.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        for (Map.Entry<String, Map<String, Object>> command : plugin.getDescription().getCommands().entrySet()) {
            Object aliases = command.getValue().get("aliases");
            if (command.getKey().equalsIgnoreCase(words[0])
                    || aliases instanceof List && ((List<?>) aliases).contains(words[0].toLowerCase())) {
                return plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        return false;
    }

    public void sendMessage(String message) {
        System.out.println("[console] " + message);
    }

    public boolean hasPermission(String name) {
        return true;
    }

    public StandInPlayer join(String name) {
        StandInPlayer player = new StandInPlayer(name);
        players.put(name, player);
        return player;
    }

    public class StandInPlayer implements Player {
        private final String name;
        private World world = worlds.get("world");
        private GameMode gameMode = GameMode.SURVIVAL;
        public boolean op;
        public final List<String> permissions = new ArrayList<>();
        public final List<String> messages = new ArrayList<>();

        StandInPlayer(String name) {
            this.name = name;
        }

        public void sendMessage(String message) {
            messages.add(message);
            System.out.println("[" + name + "] " + message);
        }

        /**
         * An op holds every permission here, even one whose declared default is false.
         */
        public boolean hasPermission(String permission) {
            return op || permissions.contains(permission);
        }

        public boolean isOp() {
            return op;
        }

        public GameMode getGameMode() {
            return gameMode;
        }

        public World getWorld() {
            return world;
        }

        /**
         * Fires the event even when the mode is unchanged; a Bukkit server skips the event in that
         * case.
         */
        public void setGameMode(GameMode mode) {
            if (!callEvent(new PlayerGameModeChangeEvent(this, mode)).isCancelled()) {
                gameMode = mode;
            }
        }

        /**
         * The event carries no from or to location, unlike Bukkit's PlayerTeleportEvent.
         */
        public void teleport(World to) {
            if (!callEvent(new PlayerTeleportEvent(this)).isCancelled()) {
                world = to;
            }
        }

        public String toString() {
            return name + ": " + gameMode.name().toLowerCase() + " in " + world.getName();
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        StandInServer server = new StandInServer();
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.run(line.trim());
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                System.out.println("Cannot read: " + line);
            }
        }
        server.disable();
    }

    private void run(String line) {
        String[] words = line.split(" +");
        if (line.startsWith("/")) {
            command(this, line);
            return;
        }
        if (words[0].equals("join") && words.length == 2) {
            join(words[1]);
            return;
        }
        String name = words[1].startsWith("/") ? words[0] : words[1];
        StandInPlayer player = players.get(name);
        World world = getWorld(words[words.length - 1]);
        if (player == null) {
            System.out.println(name + " has not joined");
        } else if (words[1].startsWith("/")) {
            command(player, line.substring(line.indexOf('/')));
        } else if (words[0].equals("op") && words.length == 2) {
            player.op = true;
        } else if (words[0].equals("perm") && words.length == 3) {
            player.permissions.add(words[2]);
        } else if (words[0].equals("gamemode") && words.length == 3) {
            player.setGameMode(GameMode.valueOf(words[2].toUpperCase()));
            System.out.println(player);
        } else if (words[0].equals("tp") && words.length == 3 && world == null) {
            System.out.println("No world " + words[2]);
        } else if (words[0].equals("tp") && words.length == 3) {
            player.teleport(world);
            System.out.println(player);
        } else {
            System.out.println("Cannot read: " + line);
        }
    }

    private void command(CommandSender sender, String typed) {
        if (!dispatchCommand(sender, typed.substring(1))) {
            System.out.println("Unknown command: " + typed);
        }
    }
}
