/*
 * Builds xa.c_2 values that yield f_2 instances. versionComponent registers r_2.k(Context.class)
 * and a factory that runs createVersion with the container. libraryComponent passes an f_2 already
 * built from a fixed name and version.
 */
package app.version;

import android.content.Context;

import app.version.f_2;
import xa.r_2;

public abstract class ComponentFactory {

    public static xa.c_2 versionComponent(String sdkName, ValueFormatter formatter) {
        return xa.c_2.m(f_2.class)
                .b(r_2.k(Context.class))
                .f((container) -> {
                    return createVersion(sdkName, formatter, container);
                })
                .d();
    }

    public static xa.c_2 libraryComponent(String name, String version) {
        return xa.c_2.l(f_2.a(name, version), f_2.class);
    }

    /**
     * The version text is computed when the factory runs, from the Context that the container
     * returns for Context.class.
     */
    private static f_2 createVersion(String sdkName, ValueFormatter formatter, xa.e_2 container) {
        Context context = container.a(Context.class);
        String version = formatter.format(context);
        return f_2.a(sdkName, version);
    }

    public interface ValueFormatter {
        String format(Object context);
    }

}
