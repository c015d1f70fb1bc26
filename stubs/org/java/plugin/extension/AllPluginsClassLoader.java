// Stand-in for the plug-in framework's class loader over all plug-ins. Every plug-in is on the
// one class path here, so it delegates to the loader that loaded it.
package org.java.plugin.extension;

public class AllPluginsClassLoader extends ClassLoader {

    private static final AllPluginsClassLoader INSTANCE = new AllPluginsClassLoader();

    private AllPluginsClassLoader() {
        super(AllPluginsClassLoader.class.getClassLoader());
    }

    public static AllPluginsClassLoader getInstance() {
        return INSTANCE;
    }
}
