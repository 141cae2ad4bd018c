/*
 * Gives a fixed version string from a class that cannot be instantiated.
 */
package unnamed;

public final class VersionInfo {
    private VersionInfo() {}

    public static String getVersion() {
        return "1.1.1";
    }
}
