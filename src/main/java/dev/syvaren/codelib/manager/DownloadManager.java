/*
 * Fetches every registry library plus the configured extra URLs into the data folder's libraries
 * directory, then copies and unpacks each jar into its own folder under extractedLibs.
 * downloadAll() has to run before organizeLibraries(), because it is what sets libDir. Without it,
 * organizeLibraries() only creates extractedLibs and returns. An optional cache directory acts as
 * a local source of jar bytes, and cleanup() deletes the produced directories according to the
 * config flags.
 */
package dev.syvaren.codelib.manager;

import dev.syvaren.codelib.CodeLibPlugin;
import dev.syvaren.codelib.LibraryEntry;
import dev.syvaren.codelib.LibraryRegistry;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadManager {

    /**
     * Per-request HTTP limits: 15 seconds to connect and 60 seconds for reads.
     */
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 60_000;
    private final CodeLibPlugin plugin;
    private final ConfigManager config;
    private final Logger log;
    /**
     * Assigned in downloadAll(), not in the constructor. It stays null until then, which makes
     * organizeLibraries() return early.
     */
    private File libDir;
    private File extractedLibsDir;
    /**
     * Stays null when caching is off, which turns off both cache reads and cache writes in
     * downloadEntry().
     */
    private File cacheDir;

    public DownloadManager(CodeLibPlugin plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
        this.log = plugin.getLogger();
    }

    public void downloadAll() {
        libDir = new File(plugin.getDataFolder(), "libraries");
        libDir.mkdirs();
        if (config.isCachingLibs()) {
            cacheDir = new File(plugin.getDataFolder(), "cache");
            cacheDir.mkdirs();
        }
        for (LibraryEntry lib : LibraryRegistry.getAll()) {
            downloadEntry(lib.getName(), lib.getMavenUrl(), lib.getFileName());
        }
        for (String url : config.getExtraDepUrls()) {
            String fileName = guessFileName(url);
            // With trust disabled, an extra URL passes only if its host matches, ignoring case,
            // the host of some registry entry's URL.
            if (!config.isTrustUnknownSources() && !isKnownSource(url)) {
                log.warning("  [SKIP] (extra) " + fileName + " — unknown source, trustUnkownSources is false.");
                continue;
            }
            downloadEntry("(extra) " + fileName, url, fileName);
        }
    }

    private void downloadEntry(String displayName, String urlStr, String fileName) {
        // Any existing file with this name in libraries counts as already downloaded. Its content
        // is not checked.
        File dest = new File(libDir, fileName);
        if (dest.exists()) {
            log.info("  [SKIP] " + displayName + " — already present.");
            return;
        }
        log.info("  [DL]   " + displayName);
        try {
            File cached = cacheDir != null ? new File(cacheDir, fileName) : null;
            // A cached copy, when present, is used instead of the network; the URL is fetched only
            // on a cache miss.
            byte[] data = cached != null && cached.exists() ? Files.readAllBytes(cached.toPath())
                    : fetchBytes(urlStr, config.isAcceptRedirects());
            Files.write(dest.toPath(), data);
            // The size is integer-divided down to whole KB, so 1500 bytes logs as 1 KB.
            log.info("  [OK]   " + displayName + " (" + (data.length / 1024) + " KB)");
            // The cache is filled only after a network fetch, so the next run can read the file
            // locally.
            if (cached != null && !cached.exists()) Files.write(cached.toPath(), data);
        } catch (Exception e) {
            log.warning("  [FAIL] " + displayName + ": " + e.getMessage());
        }
    }

    public void organizeLibraries() {
        extractedLibsDir = new File(plugin.getDataFolder(), "extractedLibs");
        extractedLibsDir.mkdirs();
        if (libDir == null || !libDir.exists()) return;
        File[] jars = libDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        for (File jar : jars) {
            // replace removes every ".jar" occurrence, so gson-2.11.0.jar becomes the folder
            // gson-2.11.0.
            String folderName = jar.getName().replace(".jar", "");
            File destFolder = new File(extractedLibsDir, folderName);
            destFolder.mkdirs();
            File copiedJar = new File(destFolder, jar.getName());
            try {
                // The jar is copied next to its future contents, and extraction then reads from
                // that copy.
                Files.copy(jar.toPath(), copiedJar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                log.warning("  [COPY FAIL] " + jar.getName() + ": " + e.getMessage());
                continue;
            }
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(copiedJar))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // In the check below, the appended File.separator stops a sibling folder whose
                    // name merely begins with destFolder's name from passing the prefix test.
                    File outFile = new File(destFolder, entry.getName());
                    // Skip entries that would be written outside the target folder
                    if (!outFile.getCanonicalPath().startsWith(destFolder.getCanonicalPath() + File.separator)) {
                        log.warning("  [SKIP ZIP ENTRY] Unsafe path: " + entry.getName());
                        zip.closeEntry();
                        continue;
                    }
                    if (entry.isDirectory()) {
                        outFile.mkdirs();
                    } else {
                        // Parent directories are created here because a file entry can come before
                        // its directory entry, or have no directory entry at all.
                        outFile.getParentFile().mkdirs();
                        try (FileOutputStream fos = new FileOutputStream(outFile)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = zip.read(buf)) != -1) fos.write(buf, 0, n);
                        }
                    }
                    zip.closeEntry();
                }
                log.info("  [EXTRACTED] " + jar.getName() + " → extractedLibs/" + folderName + "/");
            } catch (IOException e) {
                log.warning("  [EXTRACT FAIL] " + jar.getName() + ": " + e.getMessage());
            }
        }
    }

    private byte[] fetchBytes(String urlStr, boolean followRedirects) throws Exception {
        URL url = new URI(urlStr).toURL();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(followRedirects);
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setRequestProperty("User-Agent", "CodeLib/1.2.4");
        int status = conn.getResponseCode();
        // Redirects are followed here by recursing on the Location header, with redirects still
        // enabled on each hop. When followRedirects is false, these statuses fall through to the
        // non-2xx failure below.
        if ((status == 301 || status == 302 || status == 307 || status == 308) && followRedirects) {
            String location = conn.getHeaderField("Location");
            if (location != null) {
                conn.disconnect();
                return fetchBytes(location, true);
            }
        }
        // Any status outside 200–299 becomes an IOException, which downloadEntry() logs as a
        // failure.
        if (status < 200 || status >= 300) {
            conn.disconnect();
            throw new IOException("HTTP " + status);
        }
        // The whole response body is buffered in memory and returned as one array before
        // downloadEntry() writes it.
        try (InputStream in = new BufferedInputStream(conn.getInputStream());
             ByteArrayOutputStream buf = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) buf.write(chunk, 0, n);
            conn.disconnect();
            return buf.toByteArray();
        }
    }

    private boolean isKnownSource(String urlStr) {
        try {
            // A URL without a host gives null, which equalsIgnoreCase never matches. A parse
            // failure also lands in the false result.
            String host = new URI(urlStr).getHost();
            for (LibraryEntry lib : LibraryRegistry.getAll()) {
                if (new URI(lib.getMavenUrl()).getHost().equalsIgnoreCase(host)) return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Takes the last path segment, so .../api-5.4.jar gives api-5.4.jar. A path ending in "/", or
     * a URL that cannot be parsed, falls back to extra-dep-<absolute hash>.jar.
     */
    private String guessFileName(String urlStr) {
        try {
            String path = new URI(urlStr).getPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            if (!last.isBlank()) return last;
        } catch (Exception ignored) {}
        return "extra-dep-" + Math.abs(urlStr.hashCode()) + ".jar";
    }

    public void cleanup() {
        // libraries and extractedLibs are deleted only when delLibrariesOnDisable is set. The
        // cache is deleted whenever caching is enabled.
        if (config.isDelLibrariesOnDisable()) {
            deleteDir(new File(plugin.getDataFolder(), "libraries"));
            deleteDir(new File(plugin.getDataFolder(), "extractedLibs"));
        }
        if (config.isCachingLibs()) deleteDir(new File(plugin.getDataFolder(), "cache"));
    }

    /**
     * Children are deleted before the directory itself, because File.delete() fails on a non-empty
     * directory. Delete results are not checked.
     */
    private void deleteDir(File dir) {
        if (dir == null || !dir.exists()) return;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) {
            if (f.isDirectory()) deleteDir(f);
            else f.delete();
        }
        dir.delete();
    }
}
