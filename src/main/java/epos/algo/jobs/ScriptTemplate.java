package epos.algo.jobs;

import java.io.Serializable;

/**
 * A script template for one grid. Plug-ins contribute subclasses at EposCore's "RemoteTemplate"
 * extension point; a Location keeps copies of those for its grid.
 */
public class ScriptTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String grid;

    public ScriptTemplate() {

    }

    public ScriptTemplate(ScriptTemplate template) {
        this.grid = template.getGrid();
    }

    public String getGrid() {
        return grid;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }
}
