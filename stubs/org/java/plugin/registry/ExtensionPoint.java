// Stand-in for the plug-in framework's extension point.
package org.java.plugin.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExtensionPoint {

    private final String pluginId;
    private final String id;
    private final List<Extension> allExtensions;

    public ExtensionPoint(String pluginId, String id, List<Extension> allExtensions) {
        this.pluginId = pluginId;
        this.id = id;
        this.allExtensions = allExtensions;
    }

    /**
     * Every extension, in any manifest, whose plugin-id and point-id name this point.
     */
    public Collection<Extension> getAvailableExtensions() {
        List<Extension> found = new ArrayList<Extension>();
        for (Extension e : allExtensions) {
            if (pluginId.equals(e.getPluginId()) && id.equals(e.getPointId())) {
                found.add(e);
            }
        }
        return found;
    }
}
