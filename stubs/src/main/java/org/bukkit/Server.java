// Stand-in for the Paper server, not the real one: loads one plug-in, then runs its commands and
// logs players in, for console lines or for tests.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> commands = new HashMap<>();
    private final Path root;

    /** The plug-in's data folder is ROOT/plugins/NAME. */
    public Server(Path root) {
        this.root = root;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Reads plugin.yml, registers its commands, then creates and enables the main class. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        // Only each command's usage is kept. Unlike Bukkit, aliases are not registered and no
        // permission from plugin.yml is checked before the executor runs.
        description.getCommands().forEach((name, values) -> commands.put(name.toLowerCase(), new Command((String) values.get("usage"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.initialize(this, description, root.resolve("plugins").resolve(description.getName()));
        plugin.onEnable();
        return plugin;
    }

    /** Runs a line such as "castleguard setmode alpha" as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public PlayerLoginEvent login(Player player) throws ReflectiveOperationException {
        PlayerLoginEvent event = new PlayerLoginEvent(player);
        pluginManager.callEvent(event);
        return event;
    }

    /** The console holds every permission. */
    public static class Console implements CommandSender {
        private final Consumer<String> out;

        public Console(Consumer<String> out) {
            this.out = out;
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            out.accept(message);
        }
    }

    /** A player holding the comma-separated permission nodes ("-" for none). */
    public static class OnlinePlayer extends Console implements Player {
        private final List<String> permissions;

        public OnlinePlayer(String permissions, Consumer<String> out) {
            super(out);
            this.permissions = Arrays.asList(permissions.split(","));
        }

        @Override
        public boolean hasPermission(String node) {
            // Only exactly listed nodes pass here. Bukkit also grants nodes through their defaults
            // and through parent permissions.
            return permissions.contains(node);
        }
    }

    /** Loads the plug-in jar given, or plugin.yml on the class path, then reads console lines until "stop". */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        ClassLoader loader = Server.class.getClassLoader();
        if (args.length > 0) {
            loader = new URLClassLoader(new URL[] {Path.of(args[0]).toUri().toURL()}, loader);
        }
        Server server = new Server(Path.of("."));
        JavaPlugin plugin = server.load(loader);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+", 4);
            try {
                if (words[0].equals("login") && words.length == 3) {
                    PlayerLoginEvent event = server.login(new OnlinePlayer(words[2], System.out::println));
                    System.out.println(words[1] + (event.getResult() == PlayerLoginEvent.Result.ALLOWED ? " logged in"
                            : " was kicked: " + ((TextComponent) event.kickMessage()).content()));
                } else if (words[0].equals("as") && words.length == 4) {
                    server.dispatch(new OnlinePlayer(words[2], System.out::println), words[3]);
                } else if (!words[0].isEmpty()) {
                    server.dispatch(new Console(System.out::println), line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        plugin.onDisable();
    }
}
