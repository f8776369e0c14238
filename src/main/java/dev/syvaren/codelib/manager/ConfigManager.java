/*
 * Reads codelib-conf.yml (through CodeLibPlugin.getCodeLibConf) and the data-folder extraDeps.yml
 * into plain fields. CodeLibPlugin and DownloadManager then query those fields. load() must run
 * before the getters mean anything: until then every boolean is false and the URL list is empty.
 */
package dev.syvaren.codelib.manager;

import dev.syvaren.codelib.CodeLibPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final CodeLibPlugin plugin;
    private final Logger log;
    private boolean pluginEnabled;
    private boolean downloadOnStart;
    private boolean delLibrariesOnDisable;
    private boolean cachingLibs;
    private boolean trustUnknownSources;
    private boolean acceptRedirects;
    private final List<String> extraDepUrls = new ArrayList<>();

    public ConfigManager(CodeLibPlugin plugin) {
        this.plugin = plugin;
        this.log = plugin.getLogger();
    }

    public void load() {
        FileConfiguration cfg = plugin.getCodeLibConf();
        pluginEnabled = cfg.getBoolean("plugin.enabled", true);
        downloadOnStart = cfg.getBoolean("libraries.downloadOnStart", true);
        delLibrariesOnDisable = cfg.getBoolean("libraries.delLibrariesOnDisable", true);
        cachingLibs = cfg.getBoolean("libraries.cachingLibs", false);
        // The key path must match the config file exactly, including the spelling
        // trustUnkownSources. If the key is absent, the value passed here, true, is returned.
        trustUnknownSources = cfg.getBoolean("libraries.extraDeps.trustUnkownSources", true);
        acceptRedirects = cfg.getBoolean("libraries.extraDeps.acceptRedirects", true);
        log.info("[Config] enabled=" + pluginEnabled + "  downloadOnStart=" + downloadOnStart
                + "  delOnDisable=" + delLibrariesOnDisable + "  caching=" + cachingLibs);
        // The list is cleared first so that calling load() again replaces the URLs instead of
        // appending duplicates.
        extraDepUrls.clear();
        File extraFile = new File(plugin.getDataFolder(), "extraDeps.yml");
        if (!extraFile.exists()) {
            // The bundled extraDeps.yml is written to the data folder only if no copy exists there
            // yet.
            plugin.saveResource("extraDeps.yml", false);
        }
        YamlConfiguration extra = YamlConfiguration.loadConfiguration(extraFile);
        if (extra.isConfigurationSection("dependencies")) {
            for (String key : extra.getConfigurationSection("dependencies").getKeys(false)) {
                String url = extra.getString("dependencies." + key + ".url");
                // Entries without a non-blank url are ignored. The trimmed URL is both stored and
                // logged.
                if (url != null && !url.isBlank()) {
                    extraDepUrls.add(url.trim());
                    log.info("[Config] Extra dep registered: " + url.trim());
                }
            }
        }
    }

    public boolean isPluginEnabled() {
        return pluginEnabled;
    }

    public boolean isDownloadOnStart() {
        return downloadOnStart;
    }

    public boolean isDelLibrariesOnDisable() {
        return delLibrariesOnDisable;
    }

    public boolean isCachingLibs() {
        return cachingLibs;
    }

    public boolean isTrustUnknownSources() {
        return trustUnknownSources;
    }

    public boolean isAcceptRedirects() {
        return acceptRedirects;
    }

    /**
     * This returns the live internal list, not a copy, and a later load() clears and refills it.
     */
    public List<String> getExtraDepUrls() {
        return extraDepUrls;
    }
}
