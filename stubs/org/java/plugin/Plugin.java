// Stand-in for the plug-in framework's plug-in: the extension points its manifest declares.
package org.java.plugin;

import java.util.List;
import java.util.Set;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;

public class Plugin {

    private final PluginDescriptor descriptor;
    private final Set<String> pointIds;
    private final List<Extension> allExtensions;

    Plugin(PluginDescriptor descriptor, Set<String> pointIds, List<Extension> allExtensions) {
        this.descriptor = descriptor;
        this.pointIds = pointIds;
        this.allExtensions = allExtensions;
    }

    /**
     * The point that this plug-in's manifest declares, or null.
     */
    public ExtensionPoint getExtensionPoint(String id) {
        return pointIds.contains(id) ? new ExtensionPoint(descriptor.getId(), id, allExtensions) : null;
    }
}
