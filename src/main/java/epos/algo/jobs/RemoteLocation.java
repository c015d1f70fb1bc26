/*
 * Extends Location with SSH connection details (host, user, password and port) and an epos path.
 * The epos path is stored in the inherited executables map rather than in a field of its own.
 * Every setter fires a property change through the inherited support, so listeners see updates.
 * For the SGE grid, createScheduler builds an SGE scheduler that sends its commands over SSH,
 * using the sgeroot, qstat, qsub and qdel entries of the configuration. Any other grid is handled
 * by Location.
 */
package epos.algo.jobs;

import de.unijena.bioinf.scheduler.Scheduler;
import de.unijena.bioinf.scheduler.remote.Client;
import de.unijena.bioinf.scheduler.remote.SSHCommands;
import de.unijena.bioinf.scheduler.remote.SSHConnection;
import de.unijena.bioinf.scheduler.sge.SGEScheduler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RemoteLocation extends Location implements Serializable {

    private final static long serialVersionUID = -3128902631160969545L;
    
    private String hostName;

    private String userName;

    private String password;

    private int port = 22;

    /**
     * The no-argument Location constructor runs implicitly, so name and grid stay null, and a null
     * grid makes createScheduler fall back to a local scheduler.
     */
    public RemoteLocation(){

    }

    public RemoteLocation(final RemoteLocation location) {
        // The superclass copy puts the source's inner executables maps in by reference.
        // setEposLocation below then replaces the "epos" entry with a fresh map, so that entry is
        // not shared with the source.
        super(location);
        this.setHostName(location.getHostName());
        this.setUserName(location.getUserName());
        this.setPassword(location.getPassword());
        this.setPort(location.getPort());
        this.setEposLocation(location.getEposLocation());
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        String oldHostName = this.hostName;
        this.hostName = hostName;
        firePropertyChange("hostName", oldHostName, hostName);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        String oldUserName = this.userName;
        this.userName = userName;
        firePropertyChange("userName", oldUserName, userName);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        String oldPassword = this.password;
        this.password = password;
        firePropertyChange("password", oldPassword, password);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        int oldPort = this.port;
        this.port = port;
        firePropertyChange("port",oldPort, port);
    }

    /**
     * Two-level lookup, executables["epos"]["epos"]. The result is null when the outer entry is
     * absent or the inner value is null.
     */
    public String getEposLocation() {
        Map<String, String> map = getExecutables().get("epos");
        if (map==null) return null;
        return map.get("epos");
    }

    public void setEposLocation(String eposLocation) {
        String old = getEposLocation();
        // The whole inner map is replaced, so any other keys stored under "epos" are dropped.
        Map<String, String> eposMap = new HashMap<String, String>();
        eposMap.put("epos",eposLocation);
        getExecutables().put("epos", eposMap);
        firePropertyChange("eposLocation", old, eposLocation);
    }

    /**
     * This is an overload rather than an override, because the parameter type is RemoteLocation. A
     * call made through a Location-typed argument runs only Location.applyChanges.
     */
    public void applyChanges(final RemoteLocation location) {
        super.applyChanges(location);
        this.setHostName(location.getHostName());
        this.setUserName(location.getUserName());
        this.setPassword(location.getPassword());
        this.setPort(location.getPort());
        this.setEposLocation(location.getEposLocation());
    }

    @Override
    public Scheduler createScheduler() {
        if (getGrid()!= null && getGrid().equals(Location.GRID_SGE)) {
            Client c = new Client(this.getHostName(), this.getUserName(), this.getPassword(), this.getPort());

            SSHConnection connection = new SSHConnection(c, true);
            final SSHCommands sshCommand = new SSHCommands(connection);
            // A configuration key that is absent gives null, and that null is passed on to
            // SGEScheduler unchanged.
            final String sgeroot = getConfiguration().get("sgeroot");
            final String qstat = getConfiguration().get("qstat");
            final String qsub = getConfiguration().get("qsub");
            final String qdel = getConfiguration().get("qdel");
            return new SGEScheduler(sshCommand, sgeroot, qstat, qsub, qdel);
        }
        // A null or "Local" grid gives a JVMScheduler, and any other grid id throws in
        // Location.createScheduler.
        return super.createScheduler();
    }
}
