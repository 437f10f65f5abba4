/*
 * An immutable name-and-version pair, set once when it is built.
 */
package device;

public class SessionInfo {

    private final String name;
    private final String version;

    public SessionInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
