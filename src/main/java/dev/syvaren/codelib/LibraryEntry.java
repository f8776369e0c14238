/*
 * Describes one downloadable jar by display name and Maven coordinates, and derives the jar's file
 * name and download address from them. An address given to the five-argument constructor replaces
 * the Maven Central one.
 */
package dev.syvaren.codelib;

public class LibraryEntry {

    private static final String MAVEN_CENTRAL = "https://repo1.maven.org/maven2/";
    private final String name;
    private final String groupId;
    private final String artifactId;
    private final String version;
    private final String url;

    public LibraryEntry(String name, String groupId, String artifactId, String version) {
        this(name, groupId, artifactId, version, null);
    }

    public LibraryEntry(String name, String groupId, String artifactId, String version, String url) {
        this.name = name;
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return artifactId + "-" + version + ".jar";
    }

    public String getMavenUrl() {
        if (url != null) return url;
        // Dots in the group become folders, so com.google.code.gson turns into
        // com/google/code/gson before artifact, version and file name are appended.
        return MAVEN_CENTRAL + groupId.replace('.', '/') + "/" + artifactId + "/" + version + "/" + getFileName();
    }
}
