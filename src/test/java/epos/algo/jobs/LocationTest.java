/*
 * Tests the job side: how EposJob names a job, that a Location copies the script templates
 * TemplateHandler holds for its grid, how RemoteLocation settings fire events and are copied,
 * applied, serialized and injected through Guice, which scheduler each grid gets, and that a local
 * poller's scheduler runs submitted SortLines jobs to DONE or FAILED.
 */
package epos.algo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.name.Names;

import de.unijena.bioinf.scheduler.Job;
import de.unijena.bioinf.scheduler.SchedulerPoller;
import de.unijena.bioinf.scheduler.local.JVMScheduler;
import de.unijena.bioinf.scheduler.sge.SGEScheduler;

import epos.algo.Algorithm;

import example.SortLines;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.java.plugin.extension.InstanceFactory;
import org.junit.Test;

public class LocationTest {

    /** The test plug-in's script template (src/test/plugin). */
    public static class LocalTemplate extends ScriptTemplate {
        /**
         * Sets its grid on construction, which gives the handler exactly one local template.
         */
        public LocalTemplate() {
            setGrid(Location.GRID_LOCAL);
        }
    }

    public static class Named extends SortLines {
        /**
         * The space becomes an underscore in the job name: "my result" turns into "my_result".
         */
        public String getResultName() { return "my result"; }
    }

    @Test
    public void jobNamesComeFromTheGivenNameTheResultNameOrTheClass() {
        // A given name wins; an empty one falls back to the result name, and null with SortLines
        // gives the simple class name.
        assertEquals("given", new EposJob(new SortLines(), "given").getName());
        assertEquals("my_result", new EposJob(new Named(), "").getName());
        assertEquals("SortLines", new EposJob(new SortLines(), null).getName());
        Job job = new Job("wrapped", new SortLines());
        // Wrapping an existing Job keeps that Job and its name.
        assertSame(job, new EposJob(job, new SortLines()).getJob());
        assertEquals("wrapped", new EposJob(job, new SortLines()).getName());
    }

    @Test
    public void locationKeepsCopiesOfItsGridsTemplates() {
        TemplateHandler handler = InstanceFactory.getInstance().get(TemplateHandler.class);
        // One template for the local grid and none for SGE.
        assertEquals(1, handler.getTemplates(Location.GRID_LOCAL).size());
        assertTrue(handler.getTemplates(Location.GRID_SGE).isEmpty());

        List<ScriptTemplate> templates = new Location("l", Location.GRID_LOCAL).getTemplates();
        assertEquals(1, templates.size());
        assertEquals(Location.GRID_LOCAL, templates.get(0).getGrid());
        // The Location's template is a copy, not the handler's own object.
        assertNotSame(handler.getTemplates().get(0), templates.get(0));
        assertTrue(new Location("s", Location.GRID_SGE).getTemplates().isEmpty());
    }

    @Test
    public void settingsFireEventsAndAreCopiedOrApplied() throws Exception {
        RemoteLocation remote = new RemoteLocation();
        List<String> changed = new ArrayList<String>();
        remote.addPropertyChangeListener(e -> changed.add(e.getPropertyName()));
        remote.setName("cluster");
        remote.setHostName("localhost");
        remote.setUserName("me");
        remote.setPassword("secret");
        remote.setPort(2222);
        remote.setEposLocation("/opt/epos");
        remote.getConfiguration().put("qsub", "/sge/qsub");
        // Six events in set order; the put into the configuration map fires none.
        assertEquals(Arrays.asList("name", "hostName", "userName", "password", "port", "eposLocation"), changed);

        RemoteLocation copy = new RemoteLocation(remote);
        // The copy equals the original and takes port, eposLocation and configuration entries, yet
        // holds its own template list.
        assertEquals(remote, copy);
        assertEquals(2222, copy.getPort());
        assertEquals("/opt/epos", copy.getEposLocation());
        assertEquals("/sge/qsub", copy.getConfiguration().get("qsub"));
        assertNotSame(remote.getTemplates(), copy.getTemplates());

        RemoteLocation applied = new RemoteLocation();
        applied.getConfiguration().put("kept", "yes");
        // applyChanges takes over the host name and the very template list, while the existing
        // "kept" configuration entry survives.
        applied.applyChanges(remote);
        assertEquals("localhost", applied.getHostName());
        assertSame(remote.getTemplates(), applied.getTemplates());
        assertEquals("yes", applied.getConfiguration().get("kept"));

        // A serialization round trip keeps name, user name, eposLocation and configuration.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(remote);
        }
        RemoteLocation read = (RemoteLocation) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("cluster", read.getName());
        assertEquals("me", read.getUserName());
        assertEquals("/opt/epos", read.getEposLocation());
        assertEquals("/sge/qsub", read.getConfiguration().get("qsub"));

        // Guice builds a Location from the constants named "name" and "grid".
        Location built = Guice.createInjector(binder -> {
            binder.bindConstant().annotatedWith(Names.named("name")).to("built");
            binder.bindConstant().annotatedWith(Names.named("grid")).to(Location.GRID_SGE);
        }).getInstance(Location.class);
        assertEquals("built", built.getName());
        assertEquals(Location.GRID_SGE, built.getGrid());
    }

    @Test
    public void schedulerFollowsTheGrid() {
        assertTrue(new Location("l", Location.GRID_LOCAL).createScheduler() instanceof JVMScheduler);
        // A Location made with no arguments gets a JVMScheduler, like the local grid.
        assertTrue(new Location().createScheduler() instanceof JVMScheduler);
        assertTrue(new Location("s", Location.GRID_SGE).createScheduler() instanceof SGEScheduler);
        try {
            // An unknown grid throws a RuntimeException whose message names the grid.
            new Location("p", "PBS").createScheduler();
            fail("an unknown grid has no scheduler");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("PBS"));
        }

        RemoteLocation remote = new RemoteLocation();
        remote.setGrid(Location.GRID_SGE);
        remote.setHostName("localhost");
        remote.setUserName("me");
        remote.setPort(2222);
        // A fresh map, then the four paths that appear in the error message below.
        remote.setConfiguration(new HashMap<String, String>());
        for (String key : Arrays.asList("sgeroot", "qstat", "qsub", "qdel")) {
            remote.getConfiguration().put(key, "/sge/" + key);
        }
        try {
            // Building the SGE scheduler succeeds; submit throws with a message listing the ssh
            // user, host and port and each of the four paths.
            remote.createScheduler().submit(new Job("j", new SortLines()));
            fail("no SGE cluster is reachable here");
        } catch (UnsupportedOperationException e) {
            assertEquals("No SGE cluster is reachable here (ssh me@localhost:2222, sgeroot /sge/sgeroot, "
                    + "qstat /sge/qstat, qsub /sge/qsub, qdel /sge/qdel)", e.getMessage());
        }
    }

    @Test
    public void pollerShowsTheStatesOfSubmittedJobs() throws Exception {
        // An SGE poller has an interval of 60000; a local one has 0.
        assertEquals(60000, new Location("s", Location.GRID_SGE).createPoller().getInterval());

        Location location = new Location("local", Location.GRID_LOCAL);
        SchedulerPoller poller = location.createPoller();
        assertEquals(0, poller.getInterval());
        SortLines sort = new SortLines();
        sort.setLines(Arrays.asList("b", "a"));
        Job done = new Job("sort", sort);
        // This job has no lines and ends FAILED, while the other ends DONE.
        Job failed = new Job("failing", new SortLines());
        location.getJobs().addAll(Arrays.asList(done, failed));
        poller.getScheduler().submit(done);
        poller.getScheduler().submit(failed);

        // Polls at most 200 times at 50 ms, about 10 s, until both jobs reach their final states.
        for (int i = 0; i < 200 && (done.getState() != Job.State.DONE || failed.getState() != Job.State.FAILED); i++) {
            Thread.sleep(50);
        }
        // Read through getJobs to show that the list holds the submitted Job objects.
        assertEquals(Job.State.DONE, location.getJobs().get(0).getState());
        assertEquals(Job.State.FAILED, location.getJobs().get(1).getState());
        // The input ["b", "a"] comes back sorted as ["a", "b"].
        assertEquals(Arrays.asList("a", "b"), sort.getSortedLines());
    }
}
