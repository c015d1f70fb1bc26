// Stand-in for the job scheduler library's scheduler interface.
package de.unijena.bioinf.scheduler;

public interface Scheduler {

    void submit(Job job);

    Job.State getState(Job job);
}
