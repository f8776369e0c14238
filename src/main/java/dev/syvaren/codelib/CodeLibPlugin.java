/*
 * Main plugin class that drives a one-shot download run. onLoad() loads codelib-conf.yml.
 * onEnable() builds a ConfigManager from it and, if the plugin is enabled and downloadOnStart is
 * set, starts an async task. That task downloads the libraries, extracts them, and then returns to
 * the main thread to disable this plugin. The completedSuccessfully flag, set just before that
 * self-disable, tells onDisable() whether to call DownloadManager.cleanup().
 */
package dev.syvaren.codelib;

import dev.syvaren.codelib.manager.ConfigManager;
import dev.syvaren.codelib.manager.DownloadManager;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class CodeLibPlugin extends JavaPlugin {

    private static CodeLibPlugin instance;
    private ConfigManager configManager;
    private DownloadManager downloadManager;
    private File confFile;
    private FileConfiguration conf;
    /**
     * This stays false for any disable that happens before the async run reaches its final step,
     * so onDisable() then runs cleanup.
     */
    private boolean completedSuccessfully = false;

    @Override
    public void onLoad() {
        instance = this;
        getLogger().info("[CodeLib] Pulling Bootstrapper Launch Config");
        loadCodeLibConf();
    }

    @Override
    public void onEnable() {
        Logger log = getLogger();
        configManager = new ConfigManager(this);
        configManager.load();
        if (!configManager.isPluginEnabled()) {
            log.warning("[CodeLib] Disabled via codelib-conf.yml. Skipping.");
            return;
        }
        downloadManager = new DownloadManager(this, configManager);
        if (configManager.isDownloadOnStart()) {
            log.info("[CodeLib] Downloading Dependencies, this may take a few minutes...");
            getServer().getScheduler().runTaskAsynchronously(this, () -> {
                downloadManager.downloadAll();
                log.info("[CodeLib] Downloaded Dependencies! Pulling Moving Downloaded Dependencies into /plugins/CodeLib/extractedLibs/");
                downloadManager.organizeLibraries();
                log.info("[CodeLib] Organized Extracted Libraries! Shutting Down...");
                // disablePlugin is scheduled back onto the main server thread with runTask instead
                // of being called from the async worker.
                getServer().getScheduler().runTask(this, () -> {
                    log.info("[CodeLibBootstrap] Disabling CodeLib..");
                    // The flag is set before disablePlugin so that onDisable(), which runs during
                    // disabling, sees true and skips cleanup.
                    completedSuccessfully = true;
                    getServer().getPluginManager().disablePlugin(this);
                });
            });
        }
    }

    @Override
    public void onDisable() {
        // downloadManager is null when the config disabled the plugin, and cleanup is skipped in
        // that case.
        if (!completedSuccessfully && downloadManager != null) {
            downloadManager.cleanup();
        }
    }

    private void loadCodeLibConf() {
        getDataFolder().mkdirs();
        confFile = new File(getDataFolder(), "codelib-conf.yml");
        if (!confFile.exists()) {
            // The bundled default is copied only when no file exists yet; with replace set to
            // false, an existing file is left alone.
            saveResource("codelib-conf.yml", false);
        }
        conf = YamlConfiguration.loadConfiguration(confFile);
        InputStream defStream = getResource("codelib-conf.yml");
        if (defStream != null) {
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8));
            // Keys missing from the file on disk fall back to the values in the bundled copy.
            conf.setDefaults(defaults);
        }
    }

    public FileConfiguration getCodeLibConf() {
        // This loads lazily if it is called before onLoad() has populated conf.
        if (conf == null) loadCodeLibConf();
        return conf;
    }

    public static CodeLibPlugin getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }
}
