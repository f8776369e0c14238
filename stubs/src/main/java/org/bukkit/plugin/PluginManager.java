// Stand-in of the Paper server API (served by no reachable registry): only the members CodeLib calls.
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {

    void disablePlugin(JavaPlugin plugin);
}
