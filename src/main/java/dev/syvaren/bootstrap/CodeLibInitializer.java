/*
 * Paper plugin-loader hook that only writes to the log. classloader() lists the built-in libraries
 * from LibraryRegistry and any extra dependency URLs found in an extraDeps.yml bundled inside the
 * plugin jar. Apart from taking the logger from the builder's context, it does not touch the
 * classpath builder. The actual downloads happen later, in DownloadManager.
 */
package dev.syvaren.bootstrap;

import dev.syvaren.codelib.LibraryEntry;
import dev.syvaren.codelib.LibraryRegistry;

import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

public class CodeLibInitializer implements PluginLoader {

    @Override
    public void classloader(@NotNull PluginClasspathBuilder builder) {
        ComponentLogger log = builder.getContext().getLogger();
        log.info("[CodeLibInitializer] Initializing Dependencies..");
        List<LibraryEntry> libs = LibraryRegistry.getAll();
        StringBuilder depsLog = new StringBuilder();
        for (LibraryEntry lib : libs) {
            // Each library becomes its own "\n- name (fileName)" line, so the single log message
            // shows one library per line.
            depsLog.append("\n- ").append(lib.getName()).append(" (").append(lib.getFileName()).append(")");
        }
        log.info("[CodeLibInitializer] Initialized Dependencies:" + depsLog);
        List<String> extraUrls = loadExtraDepUrls();
        if (!extraUrls.isEmpty()) {
            StringBuilder extraLog = new StringBuilder();
            for (String url : extraUrls) {
                extraLog.append("\n- ").append(url);
            }
            log.info("[CodeLibInitializer] Initialized Extra Dependencies:" + extraLog);
        } else {
            log.info("[CodeLibInitializer] Initialized Extra Dependencies:\n- (none)");
        }
    }

    /**
     * This reads the classpath resource bundled in the jar, not the data-folder extraDeps.yml that
     * ConfigManager loads. Edits to the data-folder copy therefore do not show up in this log.
     */
    private List<String> loadExtraDepUrls() {
        List<String> urls = new ArrayList<>();
        try {
            InputStream stream = getClass().getResourceAsStream("/extraDeps.yml");
            // If the resource is missing, an empty list comes back, and the caller logs "(none)".
            if (stream == null) return urls;
            YamlConfiguration cfg = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(stream, StandardCharsets.UTF_8));
            if (cfg.isConfigurationSection("dependencies")) {
                for (String key : cfg.getConfigurationSection("dependencies").getKeys(false)) {
                    String url = cfg.getString("dependencies." + key + ".url");
                    // Keys with no url, or a blank one, are skipped, and stored URLs are trimmed.
                    if (url != null && !url.isBlank()) urls.add(url.trim());
                }
            }
        } catch (Exception ignored) {}
        return urls;
    }

}
