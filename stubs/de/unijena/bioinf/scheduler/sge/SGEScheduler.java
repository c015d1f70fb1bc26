// Stand-in for the job scheduler library's scheduler of a Sun Grid Engine cluster. No cluster is
// reachable here: it keeps what it gets and refuses to submit or to ask for a state.
package de.unijena.bioinf.scheduler.sge;

import de.unijena.bioinf.scheduler.Job;
import de.unijena.bioinf.scheduler.Scheduler;
import de.unijena.bioinf.scheduler.commands.LocalCommands;
import de.unijena.bioinf.scheduler.remote.SSHCommands;

public class SGEScheduler implements Scheduler {

    private final Object commands;
    private final String sgeroot;
    private final String qstat;
    private final String qsub;
    private final String qdel;

    public SGEScheduler(LocalCommands commands) {
        this(commands, null, null, null, null);
    }

    public SGEScheduler(SSHCommands commands, String sgeroot, String qstat, String qsub, String qdel) {
        this((Object) commands, sgeroot, qstat, qsub, qdel);
    }

    private SGEScheduler(Object commands, String sgeroot, String qstat, String qsub, String qdel) {
        this.commands = commands;
        this.sgeroot = sgeroot;
        this.qstat = qstat;
        this.qsub = qsub;
        this.qdel = qdel;
    }

    @Override
    public void submit(Job job) {
        throw unreachable();
    }

    @Override
    public Job.State getState(Job job) {
        throw unreachable();
    }

    private UnsupportedOperationException unreachable() {
        return new UnsupportedOperationException("No SGE cluster is reachable here (" + commands + ", sgeroot "
                + sgeroot + ", qstat " + qstat + ", qsub " + qsub + ", qdel " + qdel + ")");
    }
}
