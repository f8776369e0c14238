// Stand-in of the Paper server API (served by no reachable registry): only the members CodeLib calls.
package io.papermc.paper.plugin.bootstrap;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

public interface PluginProviderContext {

    ComponentLogger getLogger();
}
