// Stand-in of the Paper server API (served by no reachable registry): only the members CodeLib calls.
package io.papermc.paper.plugin.loader;

import io.papermc.paper.plugin.bootstrap.PluginProviderContext;

public interface PluginClasspathBuilder {

    PluginProviderContext getContext();
}
