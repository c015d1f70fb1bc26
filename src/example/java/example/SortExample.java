package example;

import de.unijena.bioinf.scheduler.Job;
import de.unijena.bioinf.scheduler.SchedulerPoller;

import epos.algo.Algorithm;
import epos.algo.AlgorithmDescription;
import epos.algo.AlgorithmHandler;
import epos.algo.AlgorithmInput;
import epos.algo.AlgorithmOutput;
import epos.algo.jobs.EposJob;
import epos.algo.jobs.Location;

import java.util.Arrays;

import org.java.plugin.extension.InstanceFactory;

/**
 * What a host does with a plug-in's algorithm: find it for an input, feed it, run it as a job at
 * a local location and show its results. The arguments are the lines to sort.
 */
public class SortExample {

    public static void main(String[] args) throws Exception {
        AlgorithmHandler handler = InstanceFactory.getInstance().get(AlgorithmHandler.class);
        handler.initializeHandler();

        // With no arguments an empty line stands for the input, so that validate() can tell.
        AlgorithmDescription description = handler.getAvailableAlgorithms(args.length > 0 ? args[0] : "").get(0);
        System.out.println(description.getName() + ": " + description.getShortDescription());

        Algorithm algorithm = description.getAlgorithmClass().getDeclaredConstructor().newInstance();
        for (AlgorithmInput input : AlgorithmInput.create(algorithm)) {
            input.setData(Arrays.asList(args));
            input.set(algorithm);
        }
        String message = algorithm.validate();
        if (message != null) {
            System.out.println(message);
            return;
        }

        Location location = new Location("local", Location.GRID_LOCAL);
        SchedulerPoller poller = location.createPoller();
        Job job = new Job(new EposJob(algorithm, null).getName(), algorithm);
        location.getJobs().add(job);
        poller.getScheduler().submit(job);
        while (job.getState() != Job.State.DONE && job.getState() != Job.State.FAILED) {
            Thread.sleep(50);
        }

        System.out.println("Job " + job.getName() + ": " + job.getState());
        for (AlgorithmOutput output : AlgorithmOutput.create(algorithm)) {
            System.out.println(output.getName() + ": " + output.getEntities());
        }
        System.out.println("Log:");
        System.out.print(Algorithm.getLogfileContent(algorithm));
    }
}
