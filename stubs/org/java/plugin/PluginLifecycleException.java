// Stand-in for the plug-in framework's lifecycle exception (see JpfException).
package org.java.plugin;

public class PluginLifecycleException extends JpfException {

    private static final long serialVersionUID = 1L;

    public PluginLifecycleException(String message) {
        super(message, null);
    }
}
