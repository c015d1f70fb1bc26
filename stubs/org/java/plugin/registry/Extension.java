// Stand-in for the plug-in framework's extension: an <extension> element of a manifest, its
// nested <parameter> elements and the plug-in that declares it.
package org.java.plugin.registry;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;

import org.java.plugin.JpfException;
import org.java.plugin.extension.AllPluginsClassLoader;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Extension {

    private final PluginDescriptor descriptor;
    private final String id;
    private final String pluginId;
    private final String pointId;
    private final List<Parameter> parameters;

    public Extension(PluginDescriptor descriptor, Element element) {
        this.descriptor = descriptor;
        this.id = element.getAttribute("id");
        this.pluginId = element.getAttribute("plugin-id");
        this.pointId = element.getAttribute("point-id");
        this.parameters = Parameter.children(element);
    }

    String getPluginId() {
        return pluginId;
    }

    String getPointId() {
        return pointId;
    }

    public String getUniqueId() {
        return descriptor.getId() + "@" + id;
    }

    public PluginDescriptor getDeclaringPluginDescriptor() {
        return descriptor;
    }

    public Collection<Parameter> getParameters(String id) {
        List<Parameter> found = new ArrayList<Parameter>();
        for (Parameter p : parameters) {
            if (p.id.equals(id)) {
                found.add(p);
            }
        }
        return found;
    }

    /**
     * The value of the first top-level parameter with this id, or null.
     */
    public String get(String id) {
        for (Parameter p : getParameters(id)) {
            return p.rawValue();
        }
        return null;
    }

    /**
     * The image that the parameter's value names, a resource of the declaring plug-in; null when
     * the parameter is absent or the image cannot be read.
     */
    public Object get(String id, Class<?> type) {
        String ref = get(id);
        if (ref == null) {
            return null;
        }
        try {
            return type.cast(ImageIO.read(new URL(descriptor.getLocation(), ref)));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A new instance of the class that the "class" parameter names.
     */
    public Object createInstance() throws JpfException {
        try {
            return AllPluginsClassLoader.getInstance().loadClass(get("class")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JpfException("Unable to create an instance for " + getUniqueId(), e);
        }
    }

    public static class Parameter {

        private final String id;
        private final String value;
        private final List<Parameter> subParameters;

        private Parameter(Element element) {
            this.id = element.getAttribute("id");
            this.value = element.hasAttribute("value") ? element.getAttribute("value") : null;
            this.subParameters = children(element);
        }

        private static List<Parameter> children(Element element) {
            List<Parameter> list = new ArrayList<Parameter>();
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && ((Element) n).getTagName().equals("parameter")) {
                    list.add(new Parameter((Element) n));
                }
            }
            return list;
        }

        public String rawValue() {
            return value;
        }

        /**
         * The nested parameter with this id, or null.
         */
        public Parameter getSubParameter(String id) {
            for (Parameter p : subParameters) {
                if (p.id.equals(id)) {
                    return p;
                }
            }
            return null;
        }
    }
}
