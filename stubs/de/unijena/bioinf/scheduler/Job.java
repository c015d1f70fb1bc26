// Stand-in for the job scheduler library's job: a named task and the state a scheduler last
// reported for it (null until then).
package de.unijena.bioinf.scheduler;

import java.io.Serializable;

public class Job implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum State { QUEUED, RUNNING, DONE, FAILED }

    private final String name;
    private final Runnable task;
    private volatile State state;

    public Job(String name, Runnable task) {
        this.name = name;
        this.task = task;
    }

    public String getName() {
        return name;
    }

    public Runnable getTask() {
        return task;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
