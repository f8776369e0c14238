// Stand-in of the Paper server API (served by no reachable registry): only the members CodeLib calls.
package io.papermc.paper.plugin.bootstrap;

public interface BootstrapContext extends PluginProviderContext {
}
