/*
 * Returns the string form of zh.f_2.f, or null when NoClassDefFoundError is raised.
 */
package app.version;

public abstract class VersionReader {

    public static String readVersion() {
        try {
           return zh.f_2.f.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}
