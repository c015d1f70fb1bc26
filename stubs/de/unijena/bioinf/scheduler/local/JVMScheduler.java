// Stand-in for the job scheduler library's local scheduler: it runs each submitted job's task on
// a thread of its own in this JVM, keeps the job's state and tells its listeners at each change.
package de.unijena.bioinf.scheduler.local;

import de.unijena.bioinf.scheduler.Job;
import de.unijena.bioinf.scheduler.Scheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class JVMScheduler implements Scheduler {

    private final Map<Job, Job.State> states = new ConcurrentHashMap<Job, Job.State>();
    private final List<JVMSchedulerListener> listeners = new CopyOnWriteArrayList<JVMSchedulerListener>();

    public JVMScheduler() {

    }

    public void addJVMSchedulerListener(JVMSchedulerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void submit(final Job job) {
        change(job, Job.State.QUEUED);
        new Thread(new Runnable() {
            @Override
            public void run() {
                change(job, Job.State.RUNNING);
                try {
                    job.getTask().run();
                } catch (RuntimeException e) {
                    Logger.getLogger(JVMScheduler.class).error("Job " + job.getName() + " failed: " + e.getMessage(), e);
                    change(job, Job.State.FAILED);
                    return;
                }
                change(job, Job.State.DONE);
            }
        }).start();
    }

    @Override
    public Job.State getState(Job job) {
        return states.get(job);
    }

    private void change(Job job, Job.State state) {
        states.put(job, state);
        for (JVMSchedulerListener listener : listeners) {
            listener.jobsChanged(new JVMSchedulerEvent(this));
        }
    }
}
