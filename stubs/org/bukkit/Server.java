package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

// Stand-in for a Bukkit server and its plugin manager: it enables the plugin that plugin.yml
// names, then runs console lines and tasks on its main thread, 20 ticks a second.
public class Server {

    private final List<Listener> listeners = new ArrayList<>();
    private final CommandSender console = new CommandSender(null, true, List.of());
    private final Map<String, Player> players = new HashMap<>();
    private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<>();
    private final Map<?, ?> commands;
    private final JavaPlugin plugin;
    private long tick;

    public Server(File pluginsFolder) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        commands = (Map<?, ?>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        Queue<String> lines = new ConcurrentLinkedQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
        reader.start();
        while (reader.isAlive() || !lines.isEmpty()) {
            while (!lines.isEmpty()) {
                server.dispatch(lines.poll());
            }
            server.tick();
            Thread.sleep(50);
        }
        server.runTasks();
    }

    public Server getPluginManager() {
        return this;
    }

    /**
     * The plugin argument is ignored, so nothing ties the listener to its plugin as Bukkit's
     * plugin manager does.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    private void callEvent(Object event) throws ReflectiveOperationException {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Handlers run in listener and method order with no priorities, whereas Bukkit
                // orders them by EventPriority.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    public void schedule(Runnable task, long delay) {
        tasks.computeIfAbsent(tick + Math.max(delay, 1), due -> new ArrayList<>()).add(task);
    }

    public void runTasks() {
        while (!tasks.isEmpty()) {
            tick();
        }
    }

    private void tick() {
        tick++;
        while (!tasks.isEmpty() && tasks.firstKey() <= tick) {
            tasks.pollFirstEntry().getValue().forEach(Runnable::run);
        }
    }

    public void dispatch(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split(" +");
        int at = words[0].startsWith("/") ? 0 : 1;
        CommandSender sender = at == 0 ? console : players.get(words[0]);
        if (words[0].equals("join") && words.length > 2) {
            boolean op = words.length > 3 && words[3].equals("op");
            Player player = new Player(words[1], words[2], op, Arrays.asList(words).subList(op ? 4 : 3, words.length));
            players.put(words[1], player);
            System.out.println(words[1] + " joined with UUID " + player.getUniqueId());
            callEvent(new PlayerLoginEvent(player));
        } else if (sender == null || words.length <= at || !words[at].startsWith("/")) {
            System.out.println("Cannot run: " + line);
        } else if (commands.containsKey(words[at].substring(1))) {
            String name = words[at].substring(1);
            // The boolean from onCommand is dropped, whereas Bukkit sends the command's plugin.yml
            // usage text when it returns false.
            plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(words, at + 1, words.length));
        } else {
            sender.sendMessage("Unknown command: " + words[at]);
        }
    }
}
