// Stand-in of the Paper server (served by no reachable registry): loads and runs plug-ins as Paper does, no more.
package standin;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.loader.PluginLoader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import org.bukkit.Server;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, BukkitScheduler, PluginManager {

    private final File folder;
    private final BlockingQueue<Runnable> mainThreadTasks = new LinkedBlockingQueue<>();
    private final List<JavaPlugin> enabled = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    public StandInServer(File folder) {
        this.folder = folder;
    }

    /** Run in a server folder: starts each jar of ./plugins/ that holds a paper-plugin.yml; "stop" ends it. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            if (loader.getResource("paper-plugin.yml") != null) server.start(loader);
        }
        Thread console = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) {
                if (in.nextLine().trim().equals("stop")) server.runTask(null, server::stop);
            }
        });
        console.setDaemon(true);
        console.start();
        server.runMainThread(() -> server.stopped);
    }

    /** Starts the plug-in whose paper-plugin.yml the loader holds: loader, bootstrapper, onLoad, onEnable. */
    public JavaPlugin start(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("paper-plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ComponentLogger log = ComponentLogger.logger(name);
        BootstrapContext context = () -> log;
        if (description.containsKey("loader")) {
            ((PluginLoader) create(loader, description.get("loader"))).classloader(() -> context);
        }
        JavaPlugin plugin;
        if (description.containsKey("bootstrapper")) {
            PluginBootstrap bootstrapper = (PluginBootstrap) create(loader, description.get("bootstrapper"));
            bootstrapper.bootstrap(context);
            plugin = bootstrapper.createPlugin(context);
        } else {
            plugin = (JavaPlugin) create(loader, description.get("main"));
        }
        plugin.init(this, new File(folder, "plugins/" + name));
        plugin.onLoad();
        enabled.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    private static Object create(ClassLoader loader, Object className) throws ReflectiveOperationException {
        return loader.loadClass((String) className).getDeclaredConstructor().newInstance();
    }

    /** The main thread: runs what runTask hands it until done. */
    public void runMainThread(BooleanSupplier done) throws InterruptedException {
        while (!done.getAsBoolean()) {
            Runnable task = mainThreadTasks.poll(50, TimeUnit.MILLISECONDS);
            if (task != null) task.run();
        }
    }

    public boolean isEnabled(JavaPlugin plugin) {
        return enabled.contains(plugin);
    }

    public void stop() {
        for (JavaPlugin plugin : enabled) disablePlugin(plugin);
        stopped = true;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void runTask(JavaPlugin plugin, Runnable task) {
        // The plugin argument is ignored, so a null or disabled plug-in still gets its task
        // queued, whereas Bukkit's scheduler rejects a null plugin and throws for a disabled one.
        mainThreadTasks.add(task);
    }

    @Override
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        // Each task gets a new daemon thread and the plugin argument is ignored, unlike Bukkit,
        // which runs asynchronous tasks on a shared pool and rejects a null or disabled plugin.
        Thread thread = new Thread(task, "async-task");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void disablePlugin(JavaPlugin plugin) {
        if (enabled.remove(plugin)) plugin.onDisable();
    }
}
