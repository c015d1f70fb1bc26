package epos.algo.jobs;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.java.plugin.JpfException;
import org.java.plugin.PluginController;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;

/**
 * Singleton class to store all exposed remote templates
 */
@Singleton
public class TemplateHandler {

    private static Logger log = Logger.getLogger(TemplateHandler.class);

    /**
     * List of all exposed remote templates
     */
    private List<ScriptTemplate> templates = new ArrayList<>();

    /**
     * Collects exposed remote templates from the plugin handler
     *
     * @param pluginController the plugin handler
     */
    @Inject
    public TemplateHandler(PluginController pluginController) {
        // A missing core plugin or extension point is only logged, so the handler is still built,
        // with no templates.
        try {
            ExtensionPoint ep = pluginController.getPlugin("EposCore").getExtensionPoint("RemoteTemplate");
            for(Extension extension : ep.getAvailableExtensions()) {
                // Each extension has its own try, so one failing extension never stops the rest;
                // lifecycle failures are logged and skipped.
                try {
                    // The declaring plugin is activated first so its classes can be loaded for the
                    // instance.
                    pluginController.activatePlugin(extension.getDeclaringPluginDescriptor());
                    templates.add((ScriptTemplate) extension.createInstance());
                } catch(PluginLifecycleException e){
                    log.error("Unable to activate plugin " + extension.getDeclaringPluginDescriptor().getId(), e);
                } catch(JpfException e) {
                    log.error("Error while creating script template instance: "+e.getMessage(), e);
                }
            }
        } catch(PluginLifecycleException e) {
            log.error("Error while collection script templates! "+e.getMessage(), e);
        }
    }

    public List<ScriptTemplate> getTemplates() {
        // Read-only view of the shared list, so callers cannot add or remove templates.
        return Collections.unmodifiableList(templates);
    }

    /**
     * @param grid grid name
     * @return all script templates for a grid
     */
    public List<ScriptTemplate> getTemplates(String grid) {
        // Returns a new list, empty when nothing matches; matching is exact, and a null grid
        // matches nothing.
        ArrayList<ScriptTemplate> temps = new ArrayList<>();
        for(ScriptTemplate template : templates) {
            if(template.getGrid().equals(grid)) {
                temps.add(template);
            }
        }
        return temps;
    }
}
