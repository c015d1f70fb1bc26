// Stand-in for the job scheduler library's SSH connection; it keeps its client and connects
// nowhere.
package de.unijena.bioinf.scheduler.remote;

public class SSHConnection {

    private final Client client;
    private final boolean flag;

    public SSHConnection(Client client, boolean flag) {
        this.client = client;
        this.flag = flag;
    }

    @Override
    public String toString() {
        return client.toString();
    }
}
