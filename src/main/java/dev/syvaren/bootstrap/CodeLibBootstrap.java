/*
 * Paper's bootstrap entry point. Paper calls bootstrap() first, which stores the context logger in
 * a field, and then createPlugin(), which logs progress lines and returns a new CodeLibPlugin.
 * createPlugin() depends on that order because it uses the stored logger.
 */
package dev.syvaren.bootstrap;

import dev.syvaren.codelib.CodeLibPlugin;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.bootstrap.PluginProviderContext;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class CodeLibBootstrap implements PluginBootstrap {

    /**
     * This is assigned only in bootstrap(), so it is null until Paper has called that method.
     */
    private ComponentLogger log;

    @Override
    public void bootstrap(@NotNull BootstrapContext context) {
        this.log = context.getLogger();
        log.info("[CodeLibBootstrap] Enabling CodeLib...");
        log.info("[CodeLibBootstrap] Starting Initializer...");
    }

    @Override
    public @NotNull JavaPlugin createPlugin(@NotNull PluginProviderContext context) {
        log.info("[CodeLibBootstrap] Starting up CodeLib Loaders....");
        log.info("[CodeLibBootstrap] Started CodeLib..");
        log.info("[CodeLibBootstrap] Enabled CodeLib!");
        return new CodeLibPlugin();
    }
}
