// Stand-in for the plug-in framework's descriptor: a plug-in's id and its manifest's URL.
package org.java.plugin.registry;

import java.net.URL;

public class PluginDescriptor {

    private final String id;
    private final URL location;

    public PluginDescriptor(String id, URL location) {
        this.id = id;
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public URL getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return id;
    }
}
