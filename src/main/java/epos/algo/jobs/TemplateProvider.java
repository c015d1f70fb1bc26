package epos.algo.jobs;

import java.util.List;
import java.util.Map;

/**
 * Supplies script templates per grid and configuration values.
 */
public interface TemplateProvider {

    /**
     * @param grid grid name
     * @return all script templates for a grid
     */
    List<ScriptTemplate> getTemplates(String grid);

    /**
     * @return configuration values
     */
    Map<String, String> getConfiguration();

}
