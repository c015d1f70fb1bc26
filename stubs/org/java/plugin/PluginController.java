// Stand-in for the plug-in framework's controller. Plug-ins are the plugin.xml manifests on the
// class path, read with the JDK's XML parser; every plug-in is on that one class path, so there
// is nothing to start on activation.
package org.java.plugin;

import com.google.inject.Singleton;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.java.plugin.extension.AllPluginsClassLoader;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.PluginDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Singleton
public class PluginController {

    private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
    private final List<Extension> extensions = new ArrayList<Extension>();

    public PluginController() {
        try {
            Enumeration<URL> manifests = AllPluginsClassLoader.getInstance().getResources("plugin.xml");
            while (manifests.hasMoreElements()) {
                read(manifests.nextElement());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the plug-in manifests: " + e.getMessage(), e);
        }
    }

    private void read(URL manifest) throws Exception {
        Element root;
        try (InputStream in = manifest.openStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        PluginDescriptor descriptor = new PluginDescriptor(root.getAttribute("id"), manifest);
        Set<String> pointIds = new HashSet<String>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                if (e.getTagName().equals("extension-point")) {
                    pointIds.add(e.getAttribute("id"));
                } else if (e.getTagName().equals("extension")) {
                    extensions.add(new Extension(descriptor, e));
                }
            }
        }
        plugins.put(descriptor.getId(), new Plugin(descriptor, pointIds, extensions));
    }

    public Plugin getPlugin(String id) throws PluginLifecycleException {
        Plugin plugin = plugins.get(id);
        if (plugin == null) {
            throw new PluginLifecycleException("Unknown plug-in " + id);
        }
        return plugin;
    }

    public void activatePlugin(PluginDescriptor descriptor) throws PluginLifecycleException {
        getPlugin(descriptor.getId());
    }
}
