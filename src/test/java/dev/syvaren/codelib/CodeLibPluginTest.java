/*
 * Starts CodeLib in a fresh temporary server folder through StandInServer and checks what it
 * writes, logs and downloads. setUp fills in an empty file for every registry library and attaches
 * a handler to the CodeLib logger, whose records feed logged. start writes the optional settings
 * files and then loads the plug-in. Extra jars come from a local HttpServer built by serve.
 */
package dev.syvaren.codelib;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts CodeLib from target/classes through the stand-in server, as the server starts its jar. */
@Timeout(60)
class CodeLibPluginTest {

    /**
     * JUnit gives each test an empty folder and deletes it afterwards, so settings and jars never
     * carry over between tests.
     */
    @TempDir
    File serverFolder;
    File dataFolder;
    StandInServer server;
    /**
     * Records arrive from async-task threads as well as the test thread, hence a list that
     * tolerates concurrent adds.
     */
    final List<LogRecord> log = new CopyOnWriteArrayList<>();
    final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void setUp() throws IOException {
        server = new StandInServer(serverFolder);
        dataFolder = new File(serverFolder, "plugins/CodeLib");
        File libraries = new File(dataFolder, "libraries");
        libraries.mkdirs();
        // every registry file is there already, so that no test reaches another host
        for (LibraryEntry lib : LibraryRegistry.getAll()) new File(libraries, lib.getFileName()).createNewFile();
        // The stub JavaPlugin names its logger after the data folder, here plugins/CodeLib, so
        // this is the logger CodeLib writes to.
        Logger.getLogger("CodeLib").addHandler(logHandler);
    }

    @AfterEach
    void tearDown() {
        // Named loggers are shared across the JVM, so a handler left attached would keep filling
        // an earlier test's list.
        Logger.getLogger("CodeLib").removeHandler(logHandler);
    }

    /**
     * Settings files must exist before start, since the plug-in is loaded and enabled within that
     * call; null leaves a file absent, and the first-start test checks that starting creates both.
     */
    JavaPlugin start(String conf, String extraDeps) throws Exception {
        if (conf != null) Files.writeString(new File(dataFolder, "codelib-conf.yml").toPath(), conf);
        if (extraDeps != null) Files.writeString(new File(dataFolder, "extraDeps.yml").toPath(), extraDeps);
        return server.start(getClass().getClassLoader());
    }

    boolean logged(String part) {
        return log.stream().anyMatch(record -> record.getMessage().contains(part));
    }

    @Test
    void mavenUrlFollowsCentralLayoutUnlessTheEntryGivesOne() {
        assertEquals("https://repo1.maven.org/maven2/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar",
                new LibraryEntry("Gson", "com.google.code.gson", "gson", "2.11.0").getMavenUrl());
        assertEquals("https://example.invalid/a-1.jar",
                new LibraryEntry("A", "g", "a", "1", "https://example.invalid/a-1.jar").getMavenUrl());
    }

    @Test
    void firstStartWritesTheSettingsAndTheLoaderNamesEachLibrary() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        // The library listing is read from standard error, so it is captured here and the original
        // stream is restored in finally even if start throws.
        System.setErr(new PrintStream(err, true));
        JavaPlugin plugin;
        try {
            plugin = start(null, null);
        } finally {
            System.setErr(oldErr);
        }
        assertInstanceOf(CodeLibPlugin.class, plugin);
        assertTrue(new File(dataFolder, "codelib-conf.yml").isFile());
        assertTrue(new File(dataFolder, "extraDeps.yml").isFile());
        for (LibraryEntry lib : LibraryRegistry.getAll()) {
            assertTrue(err.toString().contains("- " + lib.getName() + " (" + lib.getFileName() + ")"), lib.getName());
        }
        assertTrue(err.toString().contains("Initialized Extra Dependencies:\n- (none)"));
        // Runs queued main-thread tasks until something calls disablePlugin on the plug-in; if
        // that never happens, the class-level 60-second timeout ends the test.
        server.runMainThread(() -> !server.isEnabled(plugin));
    }

    @Test
    void disabledInSettingsDownloadsNothing() throws Exception {
        start("plugin:\n  enabled: false\n", null);
        assertTrue(logged("[CodeLib] Disabled via codelib-conf.yml. Skipping."));
        assertFalse(logged("[CodeLib] Downloading"));
    }

    /**
     * Port 0 lets the system pick a free loopback port, which callers read back through
     * getAddress.
     */
    static HttpServer serve(byte[] jar) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The header must be set before sendResponseHeaders; the relative target keeps the
            // redirect on this server.
            if (path.equals("/moved.jar")) exchange.getResponseHeaders().add("Location", "/one.jar");
            int status = path.equals("/one.jar") ? 200 : path.equals("/moved.jar") ? 302 : 404;
            // Length -1 sends no body for the 302 and 404 replies, while a 200 reply declares the
            // jar's exact length.
            exchange.sendResponseHeaders(status, status == 200 ? jar.length : -1);
            if (status == 200) exchange.getResponseBody().write(jar);
            exchange.close();
        });
        http.start();
        return http;
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void downloadsExtraJarsAndUnpacksThem(boolean acceptRedirects) throws Exception {
        // Besides hello.txt the archive holds ../x, which would resolve beside the extraction
        // folder of one.jar; the assertion on extractedLibs/x checks that nothing lands there.
        HttpServer http = serve(jar("hello.txt", "../x"));
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            // Three dependencies: one answers 200, moved answers 302 pointing to one.jar, and gone
            // answers 404.
            JavaPlugin plugin = start("libraries:\n  cachingLibs: true\n  extraDeps:\n    acceptRedirects: " + acceptRedirects + "\n",
                    "dependencies:\n  one:\n    url: " + base + "/one.jar\n  moved:\n    url: " + base
                            + "/moved.jar\n  gone:\n    url: " + base + "/gone.jar\n");
            server.runMainThread(() -> !server.isEnabled(plugin));
        } finally {
            http.stop(0);
        }
        assertTrue(logged("[FAIL] (extra) gone.jar: HTTP 404"));
        assertTrue(new File(dataFolder, "libraries/one.jar").isFile());
        assertTrue(new File(dataFolder, "cache/one.jar").isFile());
        // With acceptRedirects true the 302 is followed and libraries/moved.jar exists; with false
        // it does not.
        assertEquals(acceptRedirects, new File(dataFolder, "libraries/moved.jar").isFile());
        assertFalse(new File(dataFolder, "libraries/gone.jar").exists());
        assertTrue(new File(dataFolder, "extractedLibs/one/one.jar").isFile());
        assertTrue(new File(dataFolder, "extractedLibs/one/hello.txt").isFile());
        assertFalse(new File(dataFolder, "extractedLibs/x").exists());
        // unpacking runs off the main thread (this one), so the server is not held up meanwhile
        assertTrue(log.stream().anyMatch(record -> record.getMessage().startsWith("  [EXTRACTED] one.jar")
                && record.getLongThreadID() != Thread.currentThread().getId()));
    }

    @Test
    void untrustedSourcesAreSkippedUnlessTheRegistryUsesTheirHost() throws Exception {
        HttpServer http = serve(jar("hello.txt"));
        try {
            JavaPlugin plugin = start("libraries:\n  extraDeps:\n    trustUnkownSources: false\n",
                    "dependencies:\n  one:\n    url: http://127.0.0.1:" + http.getAddress().getPort()
                            + "/one.jar\n  gson:\n    url: " + LibraryRegistry.getAll().get(0).getMavenUrl() + "\n");
            server.runMainThread(() -> !server.isEnabled(plugin));
        } finally {
            http.stop(0);
        }
        // The loopback source is not downloaded, while the Maven Central address of a registry
        // entry passes and is only skipped because its file is present.
        assertFalse(new File(dataFolder, "libraries/one.jar").exists());
        assertTrue(logged("[SKIP] (extra) gson-2.11.0.jar — already present."));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void disabledBeforeCompletingCleansUp(boolean delLibrariesOnDisable) throws Exception {
        new File(dataFolder, "extractedLibs/a").mkdirs();
        new File(dataFolder, "cache").mkdirs();
        start("libraries:\n  downloadOnStart: false\n  cachingLibs: true\n  delLibrariesOnDisable: "
                + delLibrariesOnDisable + "\n", null);
        // stop runs onDisable right away on this thread, before any main-thread task has run.
        server.stop();
        assertFalse(logged("[CodeLib] Downloading"));
        assertEquals(!delLibrariesOnDisable, new File(dataFolder, "libraries").exists());
        assertEquals(!delLibrariesOnDisable, new File(dataFolder, "extractedLibs").exists());
        // cache must be gone in both cases, while libraries and extractedLibs stay only when
        // delLibrariesOnDisable is false.
        assertFalse(new File(dataFolder, "cache").exists());
    }

    static byte[] jar(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes());
            }
        }
        // Read after the try block, because closing the stream writes the ZIP central directory
        // that makes the archive readable.
        return bytes.toByteArray();
    }
}
