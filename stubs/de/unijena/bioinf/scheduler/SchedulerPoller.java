// Stand-in for the job scheduler library's poller: each poll() sets the jobs of its list to the
// states their scheduler reports. It keeps the interval but runs no timer of its own.
package de.unijena.bioinf.scheduler;

import java.util.List;

public class SchedulerPoller {

    private final Scheduler scheduler;
    private final List<Job> jobs;
    private int interval;

    public SchedulerPoller(Scheduler scheduler, List<Job> jobs, int intervalMillis) {
        this.scheduler = scheduler;
        this.jobs = jobs;
        this.interval = intervalMillis;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void poll() {
        for (Job job : jobs) {
            job.setState(scheduler.getState(job));
        }
    }
}
