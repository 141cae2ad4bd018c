/*
 * Supplies the fixed name-and-version string that ResultCanvas centres and draws as its header.
 */
package unnamed;

public final class Version {

    public static String getVersion() {
        return "JMUnit 1.0";
    }
}
