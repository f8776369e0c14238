// Stand-in of the Paper server API (served by no reachable registry): only the members CodeLib calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {

    /** Runs the task on the server's main thread. */
    void runTask(JavaPlugin plugin, Runnable task);

    void runTaskAsynchronously(JavaPlugin plugin, Runnable task);
}
