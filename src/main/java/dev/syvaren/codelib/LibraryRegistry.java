/*
 * Fixed catalogue of the libraries CodeLib handles. CodeLibInitializer reads it only for logging.
 * DownloadManager reads it twice: to download every entry in list order, and to collect the hosts
 * that count as known sources for extra dependencies. Log output and download order both follow
 * the order of this list.
 */
package dev.syvaren.codelib;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LibraryRegistry {

    /**
     * Each entry gets a display name, Maven-style coordinates and a version, and the last three
     * entries add a fifth argument: an explicit jar URL. Both forms are read through getMavenUrl()
     * and getFileName(), which LibraryEntry supplies. The list is wrapped with unmodifiableList,
     * so it can only change by editing it here. Adding an entry whose URL has a new host also
     * widens which extra-dependency URLs pass the known-source check in DownloadManager when
     * trustUnkownSources is false.
     */
    private static final List<LibraryEntry> LIBRARIES = Collections.unmodifiableList(Arrays.asList(
            new LibraryEntry(
                    "Gson",
                    "com.google.code.gson",
                    "gson",
                    "2.11.0"
            ),
            new LibraryEntry(
                    "Mozilla Rhino",
                    "org.mozilla",
                    "rhino",
                    "1.7.15"
            ),
            new LibraryEntry(
                    "LuaJ (luaj-jse)",
                    "org.luaj",
                    "luaj-jse",
                    "3.0.1"
            ),
            new LibraryEntry(
                    "Jython Standalone",
                    "org.python",
                    "jython-standalone",
                    "2.7.4"
            ),
            new LibraryEntry(
                    "Apache HttpClient 5",
                    "org.apache.httpcomponents.client5",
                    "httpclient5",
                    "5.3.1"
            ),
            new LibraryEntry(
                    "Apache HttpCore 5",
                    "org.apache.httpcomponents.core5",
                    "httpcore5",
                    "5.2.5"
            ),
            new LibraryEntry(
                    "OkHttp",
                    "com.squareup.okhttp3",
                    "okhttp",
                    "4.12.0"
            ),
            new LibraryEntry(
                    "Reflections",
                    "org.reflections",
                    "reflections",
                    "0.10.2"
            ),
            new LibraryEntry(
                    "Guava",
                    "com.google.guava",
                    "guava",
                    "33.2.1-jre"
            ),
            new LibraryEntry(
                    "MVEL2",
                    "org.mvel",
                    "mvel2",
                    "2.5.2.Final"
            ),
            new LibraryEntry(
                    "ASM",
                    "org.ow2.asm",
                    "asm",
                    "9.7"
            ),
            new LibraryEntry(
                    "Apache Commons Lang3",
                    "org.apache.commons",
                    "commons-lang3",
                    "3.14.0"
            ),
            new LibraryEntry(
                    "Apache Commons IO",
                    "commons-io",
                    "commons-io",
                    "2.16.1"
            ),
            new LibraryEntry(
                    "SnakeYAML",
                    "org.yaml",
                    "snakeyaml",
                    "2.2"
            ),
            new LibraryEntry(
                    "VaultAPI",
                    "com.github.MilkBowl",
                    "VaultAPI",
                    "1.7.1",
                    "https://repo.jitpack.io/com/github/MilkBowl/VaultAPI/1.7.1/VaultAPI-1.7.1.jar"
            ),
            new LibraryEntry(
                    "LuckPerms API",
                    "net.luckperms",
                    "api",
                    "5.4",
                    "https://repo1.maven.org/maven2/net/luckperms/api/5.4/api-5.4.jar"
            ),
            new LibraryEntry(
                    "ProtocolLib",
                    "com.comphenix.protocol",
                    "ProtocolLib",
                    "5.3.0",
                    "https://repo.dmulloy2.net/repository/public/com/comphenix/protocol/ProtocolLib/5.3.0/ProtocolLib-5.3.0.jar"
            )));

    /**
     * Every call returns the same shared list without copying it. Because the list is
     * unmodifiable, add, remove or set calls on it throw UnsupportedOperationException.
     */
    public static List<LibraryEntry> getAll() {
        return LIBRARIES;
    }

}
