// Stand-in for the job scheduler library's SSH client settings; no SSH host can be had here.
package de.unijena.bioinf.scheduler.remote;

public class Client {

    private final String host;
    private final String user;
    private final String password;
    private final int port;

    public Client(String host, String user, String password, int port) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.port = port;
    }

    @Override
    public String toString() {
        return user + "@" + host + ":" + port;
    }
}
