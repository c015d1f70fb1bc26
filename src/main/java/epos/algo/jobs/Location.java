package epos.algo.jobs;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import de.unijena.bioinf.scheduler.Job;
import de.unijena.bioinf.scheduler.Scheduler;
import de.unijena.bioinf.scheduler.SchedulerPoller;
import de.unijena.bioinf.scheduler.commands.LocalCommands;
import de.unijena.bioinf.scheduler.local.JVMScheduler;
import de.unijena.bioinf.scheduler.local.JVMSchedulerEvent;
import de.unijena.bioinf.scheduler.local.JVMSchedulerListener;
import de.unijena.bioinf.scheduler.sge.SGEScheduler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.extension.InstanceFactory;

/**
 * Representation of where and how to run an external program
 */
public class Location implements Serializable {

    private final static long serialVersionUID = -3128902631160969535L;

    public final static String GRID_LOCAL = "Local";
    public final static String GRID_SGE = "SGE";

    private String name;
    /**
     * A null value reads as true: isExecutor stores true when it finds null.
     */
    private Boolean executor;
    private String remoteFolder;
    private List<ScriptTemplate> templates;
    private Map<String, Map<String, String>> executables;

    /**
     * Type of systems this object runs on: local means same jvm machine, sge means jobs are submitted to an SGE scheduler
     */
    private String grid;
    private Map<String,String> configuration;
    protected PropertyChangeSupport pcs;
    /**
     * Read as seconds by createPoller. setUpdateInterval accepts any int, including 0 and negative
     * values.
     */
    private int updateInterval = 60;

    /**
     * Created lazily. Neither the copy constructor nor applyChanges touches it.
     */
    private List<Job> jobs;

    /**
     * grid stays null here, and createScheduler treats null as local.
     */
    public Location() {
        pcs = new PropertyChangeSupport(this);
        this.configuration = new HashMap<String,String>();
        this.executor = true;
    }

    public Location(String name) {
        this();
        this.name = name;
        this.grid = GRID_LOCAL;
    }

    @Inject
    public Location(@Named("name") String name, @Named("grid") String grid) {
        this(name);
        this.grid = grid;
    }

    /**
     * Templates are copied one by one, but each inner executable map is shared with the source, so
     * editing one shows in both. Jobs and listeners are not copied. Reading the source's templates
     * may trigger their lazy loading.
     */
    public Location(final Location location) {
        this();
        this.setGrid(location.getGrid());
        this.setName(location.getName());
        this.setExecutor(location.isExecutor());
        this.setRemoteFolder(location.getRemoteFolder());
        this.setUpdateInterval(location.getUpdateInterval());

        this.templates = new ArrayList<ScriptTemplate>();
        for (ScriptTemplate template : location.getTemplates()) {
            this.templates.add(new ScriptTemplate(template));
        }
        for (Map.Entry<String, Map<String, String>> entry : location.getExecutables().entrySet()) {
            this.getExecutables().put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : location.getConfiguration().entrySet()) {
            this.getConfiguration().put(entry.getKey(), entry.getValue());
        }
    }


    public String getGrid() {
        return grid;
    }

    public void setGrid(final String grid) {
        String oldGrid = this.grid;
        this.grid = grid;
        firePropertyChange("grid", oldGrid, grid);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        firePropertyChange("name", oldName, name);
    }

    /** 
     * @return whether this server is able to execute scripts, else only opening of ssh streams will be supported
     */
    public Boolean isExecutor() {
        if (executor==null) executor = true;
        return executor;
    }

    public void setExecutor(Boolean executor) {
        Boolean oldExecutor = this.executor;
        this.executor = executor;
        this.firePropertyChange("executor", oldExecutor, executor);
    }

    /**
     * @return Map of names and location of the executables on the remote machine
     */
    public Map<String, Map<String, String>> getExecutables() {
        // Created lazily, so callers can always put entries into the result.
        if (executables==null) executables = new HashMap<String, Map<String, String>>();
        return executables;
    }

    public void setExecutables(Map<String, Map<String, String>> executables) {
        Map<String, Map<String, String>> oldExecutables = this.executables;
        this.executables = executables;
        firePropertyChange("executables",oldExecutables,executables);
    }

    public String getRemoteFolder() {
        return remoteFolder;
    }

    public void setRemoteFolder(String remoteFolder) {
        String oldRemoteFolder = this.remoteFolder;
        this.remoteFolder = remoteFolder;
        firePropertyChange("remoteFolder",oldRemoteFolder, remoteFolder);
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Map<String, String> configuration) {
        Map<String, String> oldConfiguration = this.configuration;
        this.configuration = configuration;
        firePropertyChange("configuration", oldConfiguration, configuration);
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Loaded once from TemplateHandler for the current grid, as copies. Any failure is logged and
     * leaves an empty list that is kept, so there is no retry and a later grid change does not
     * reload.
     */
    public List<ScriptTemplate> getTemplates()  {
        if (templates ==null) {
            this.templates = new ArrayList<ScriptTemplate>();
            try {
                TemplateHandler handler = InstanceFactory.getInstance().get(TemplateHandler.class);
                List<ScriptTemplate> templates = handler.getTemplates(getGrid());
                for (ScriptTemplate remoteScriptTemplate : templates) {
                    this.templates.add(new ScriptTemplate(remoteScriptTemplate));
                }
            } catch (Exception e) {
                Logger.getLogger(this.getClass()).error("Error while loading script templates: " + e.getMessage(), e);
            }
        }
        return templates;
    }

    public void setTemplates(List<ScriptTemplate> templates) {
        this.templates = templates;
    }

    /**
     * Equality and hashCode use only the name. Renaming a Location stored in a hash set or used as
     * a map key breaks its lookup.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Location that = (Location) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * Unlike the copy constructor, this shares the source's template list by reference.
     * Executables and configuration are merged, so keys missing from the source are kept, and jobs
     * are left untouched. Each setter fires its own event.
     */
    public void applyChanges(Location location) {
        this.setGrid(location.getGrid());
        this.setName(location.getName());
        this.setExecutor(location.isExecutor());
        this.setRemoteFolder(location.getRemoteFolder());
        this.setTemplates(location.getTemplates());
        this.setUpdateInterval(location.getUpdateInterval());
        
        for (Map.Entry<String, Map<String, String>> entry : location.getExecutables().entrySet()) {
            this.getExecutables().put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : location.getConfiguration().entrySet()) {
            this.getConfiguration().put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * A null grid or "Local" gives a JVMScheduler and "SGE" gives SGE through local commands. Ids
     * are compared case-sensitively, and any other value throws.
     */
    public Scheduler createScheduler() {
        if (grid==null || grid.equals(Location.GRID_LOCAL)) {
            return new JVMScheduler();
        }else if (grid.equals(GRID_SGE)) {
            return new SGEScheduler(new LocalCommands());
        } else {
            throw new RuntimeException("No scheduler implementation found for grid id "+grid);
        }
    }

    /**
     * The poller works on the same list returned by getJobs(). For the JVM scheduler the interval
     * is set to 0 and a poll runs on each jobsChanged event. Poll errors are logged, not
     * propagated.
     */
    public SchedulerPoller createPoller() {
        Scheduler scheduler = createScheduler();
        // The interval is handed over as seconds times 1000: the default 60 becomes 60000.
        final SchedulerPoller poller = new SchedulerPoller(scheduler, getJobs(), getUpdateInterval() * 1000);

        if (scheduler instanceof JVMScheduler) {
            // local jobs are polled on every change reported by the scheduler
            poller.setInterval(0);
            ((JVMScheduler)scheduler).addJVMSchedulerListener(new JVMSchedulerListener() {
                @Override
                public void jobsChanged(JVMSchedulerEvent jvmSchedulerEvent) {
                    try {
                        poller.poll();
                    } catch (Exception e) {
                        Logger.getLogger(this.getClass()).error("Error while polling local jobs: " + e.getMessage(), e);
                    }
                }
            });
        } 

        return poller;
    }

    public List<Job> getJobs() {
        if (jobs==null) {
            jobs = new ArrayList<Job>();
        }
        return jobs;
    }

    public void setJobs(List<Job> jobs) {
        this.jobs = jobs;
    }

    /** PCS related methods **/

    /**
     * Add a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     *
     * @param propertyChangeListener The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
        pcs.addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Remove a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     *
     * @param propertyChangeListener The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
        pcs.removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * Returns an array of all the property change listeners
     * registered on this component.
     *
     * @return all of this component's <code>PropertyChangeListener</code>s
     *         or an empty array if no property change
     *         listeners are currently registered
     *
     * @see java.beans.PropertyChangeSupport#getPropertyChangeListeners()
     */
    public PropertyChangeListener[] getPropertyChangeListeners() {
        return pcs.getPropertyChangeListeners();
    }

    /**
     * Add a PropertyChangeListener for a specific property.  The listener
     * will be invoked only when a call on firePropertyChange names that
     * specific property.
     * The same listener object may be added more than once.  For each
     * property,  the listener will be invoked the number of times it was added
     * for that property.
     * If <code>propertyName</code> or <code>listener</code> is null, no
     * exception is thrown and no action is taken.
     *
     * @param propertyName The name of the property to listen on.
     * @param propertyChangeListener The PropertyChangeListener to be added
     *
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(String, java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(final String propertyName,
                                          final PropertyChangeListener propertyChangeListener) {
        pcs.addPropertyChangeListener(propertyName, propertyChangeListener);
    }

    /**
     * Remove a PropertyChangeListener for a specific property.
     * If <code>listener</code> was added more than once to the same event
     * source for the specified property, it will be notified one less time
     * after being removed.

     * If <code>propertyName</code> is null,  no exception is thrown and no
     * action is taken.  If <code>listener</code> is null, or was never added
     * for the specified property, no exception is thrown and no action is
     * taken.
     *
     * @param propertyName The name of the property that was listened on.
     * @param propertyChangeListener The PropertyChangeListener to be removed
     *
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(String, java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(final String propertyName,
                                             final PropertyChangeListener propertyChangeListener) {
        pcs.removePropertyChangeListener(propertyName, propertyChangeListener);
    }

    
    /**
     * Returns an array of all the listeners which have been associated
     * with the named property.
     *
     * @return all of the <code>PropertyChangeListeners</code> associated with
     *         the named property; if no such listeners have been added or
     *         if the property is unknown, an empty array is returned
     *
     * @see java.beans.PropertyChangeSupport#getPropertyChangeListeners(String)
     */
    public PropertyChangeListener[] getPropertyChangeListeners(final String propertyName) {
        return pcs.getPropertyChangeListeners(propertyName);
    }

    /**
     * Reports a bound property update to any registered listeners.
     * No event is fired if old and new are equal and non-null.

     * @param propertyName  The programmatic name of the property that was changed.
     * @param oldValue      The old value of the property.
     * @param newValue      The new value of the property.
     *
     * @see java.beans.PropertyChangeSupport#firePropertyChange(String, Object, Object)
     */
    public void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        pcs.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Reports a bound property update to any registered listeners.
     * No event is fired if old and new are equal.
     * <p>
     * This is merely a convenience wrapper around the more general
     * firePropertyChange method that takes Object values.

     * @param propertyName  The programmatic name of the property that was changed.
     * @param oldValue      The old value of the property.
     * @param newValue      The new value of the property.
     *
     * @see java.beans.PropertyChangeSupport#firePropertyChange(String, int, int)
     */
    public void firePropertyChange(final String propertyName, final int oldValue, final int newValue) {
        pcs.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Reports a bound property update to any registered listeners.
     * No event is fired if old and new are equal.
     * <p>
     * This is merely a convenience wrapper around the more general
     * firePropertyChange method that takes Object values.

     * @param propertyName  The programmatic name of the property that was changed.
     * @param oldValue      The old value of the property.
     * @param newValue      The new value of the property.
     *
     * @see java.beans.PropertyChangeSupport#firePropertyChange(String, boolean, boolean)
     */
    public void firePropertyChange(final String propertyName, final boolean oldValue, final boolean newValue) {
        pcs.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Fires an existing <code>PropertyChangeEvent</code> to any registered
     * listeners. No event is fired if the given event's old and new values are
     * equal and non-null.
     * @param propertyChangeEvent  the <code>PropertyChangeEvent</code> to be fired
     *
     * @see java.beans.PropertyChangeSupport#firePropertyChange(java.beans.PropertyChangeEvent)
     */
    public void firePropertyChange(final PropertyChangeEvent propertyChangeEvent) {
        pcs.firePropertyChange(propertyChangeEvent);
    }

    /**
     * Reports a bound indexed property update to any registered
     * listeners. No event is fired if old and new values are
     * equal and non-null.
     * @param propertyName  the programmatic name of the property that was changed
     * @param index     index of the property element that was changed
     * @param oldValue  the old value of the property
     * @param newValue  the new value of the property
     *
     * @see java.beans.PropertyChangeSupport#fireIndexedPropertyChange(String, int, Object, Object)
     */
    public void fireIndexedPropertyChange(final String propertyName, final int index, final Object oldValue, final Object newValue) {
        pcs.fireIndexedPropertyChange(propertyName, index,oldValue,newValue);
    }

    /**
     * Reports a bound indexed property update to any registered
     * listeners. No event is fired if old and new values are
     * equal.
     * @param propertyName  the programmatic name of the property that was changed
     * @param index     index of the property element that was changed
     * @param oldValue  the old value of the property
     * @param newValue  the new value of the property
     *
     * @see java.beans.PropertyChangeSupport#fireIndexedPropertyChange(String, int, int, int)
     */
    public void fireIndexedPropertyChange(final String propertyName, final int index, final int oldValue, final int newValue) {
        pcs.fireIndexedPropertyChange(propertyName, index,oldValue,newValue);
    }

    /**
     * Reports a bound indexed property update to any registered
     * listeners. No event is fired if old and new values are
     * equal.
     * @param propertyName  the programmatic name of the property that was changed
     * @param index     index of the property element that was changed
     * @param oldValue  the old value of the property
     * @param newValue  the new value of the property
     *
     * @see java.beans.PropertyChangeSupport#fireIndexedPropertyChange(String, int, boolean, boolean)
     */
    public void fireIndexedPropertyChange(final String propertyName, final int index, final boolean oldValue, final boolean newValue) {
        pcs.fireIndexedPropertyChange(propertyName, index,oldValue,newValue);
    }

    /**
     * Checks if there are any listeners for a specific property.
     *
     * @param propertyName  the name of the property.
     * @return <code>true</code> if there are one or more listeners for the given
     *    property
     *
     * @see java.beans.PropertyChangeSupport#hasListeners(String)
     */
    public boolean hasListeners(final String propertyName) {
        return pcs.hasListeners(propertyName);
    }
    
    public int getUpdateInterval() {
        return updateInterval;
    }

    /**
     * No validation. The value is stored and reported as given.
     */
    public void setUpdateInterval(int updateInterval) {
        final int oldUpdateInterval = this.updateInterval;
        this.updateInterval = updateInterval;
        firePropertyChange("updateInterval", oldUpdateInterval, updateInterval);
    }
}
