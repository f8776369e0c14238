// Stand-in of the Paper server API (served by no reachable registry): only the members CodeLib calls.
package io.papermc.paper.plugin.bootstrap;

import org.bukkit.plugin.java.JavaPlugin;

public interface PluginBootstrap {

    void bootstrap(BootstrapContext context);

    JavaPlugin createPlugin(PluginProviderContext context);
}
