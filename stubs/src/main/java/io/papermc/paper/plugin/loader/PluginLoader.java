// Stand-in of the Paper server API (served by no reachable registry): only the members CodeLib calls.
package io.papermc.paper.plugin.loader;

public interface PluginLoader {

    void classloader(PluginClasspathBuilder classpathBuilder);
}
