/*
 * Holds a fixed text and returns it unchanged from toString.
 */
package tags;

public class LogTag {

    private final String tag;

    public LogTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return tag;
    }
}
