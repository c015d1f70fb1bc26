// Stand-in for the plug-in framework's instance factory: it hands on to one Guice injector, so
// each singleton (PluginController, AlgorithmHandler, TemplateHandler) is one shared instance.
package org.java.plugin.extension;

import com.google.inject.Guice;
import com.google.inject.Injector;

public class InstanceFactory {

    private static final InstanceFactory INSTANCE = new InstanceFactory();

    private final Injector injector = Guice.createInjector();

    public static InstanceFactory getInstance() {
        return INSTANCE;
    }

    public <T> T get(Class<T> type) {
        return injector.getInstance(type);
    }
}
