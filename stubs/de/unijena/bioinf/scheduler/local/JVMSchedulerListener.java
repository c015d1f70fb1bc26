// Stand-in for the job scheduler library's listener of a JVMScheduler.
package de.unijena.bioinf.scheduler.local;

public interface JVMSchedulerListener {

    void jobsChanged(JVMSchedulerEvent event);
}
