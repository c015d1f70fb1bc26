// Stand-in for the job scheduler library's commands run over SSH; it runs none here.
package de.unijena.bioinf.scheduler.remote;

public class SSHCommands {

    private final SSHConnection connection;

    public SSHCommands(SSHConnection connection) {
        this.connection = connection;
    }

    @Override
    public String toString() {
        return "ssh " + connection;
    }
}
