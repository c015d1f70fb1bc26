// Stand-in for the job scheduler library's commands run on this machine; it runs none here.
package de.unijena.bioinf.scheduler.commands;

public class LocalCommands {

    public LocalCommands() {

    }

    @Override
    public String toString() {
        return "local commands";
    }
}
