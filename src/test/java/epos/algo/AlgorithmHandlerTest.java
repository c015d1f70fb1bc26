/*
 * Checks the plug-in framework's shared AlgorithmHandler. It registers one description per
 * algorithm the test and example manifests declare, finds them by "plugin@extension" id or by an
 * algorithm instance, carries the manifest's fields, and filters them by the class of an input
 * value. Handlers built directly show that a lookup skips a description without a class, and that
 * a missing core plug-in leaves the registry empty.
 */
package epos.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import epos.algo.AlgorithmDescription.Link;
import epos.algo.AlgorithmDescription.LinkType;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.java.plugin.Plugin;
import org.java.plugin.PluginController;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.extension.InstanceFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/** The test plug-in's manifest (src/test/plugin) declares "described"; the example's declares "sort". */
public class AlgorithmHandlerTest {

    /**
     * Initialized once before all tests, and the tests only read it.
     */
    private static AlgorithmHandler handler;

    @BeforeClass
    public static void initialize() {
        handler = InstanceFactory.getInstance().get(AlgorithmHandler.class);
        handler.initializeHandler();
    }

    @Test
    public void handlerRegistersEveryPluginAlgorithm() {
        // InstanceFactory hands out one handler, so a second get yields the same object.
        assertSame(handler, InstanceFactory.getInstance().get(AlgorithmHandler.class));
        assertEquals(2, handler.getAlgorithmDescriptions().size());
        AlgorithmDescription described = handler.getAlgorithmDescription("TestPlugin@described");
        assertSame(described, handler.getAlgorithmDescription(new AlgorithmTest.Sample()));
        assertEquals("Sort lines", handler.getAlgorithmDescription("Example@sort").getName());
    }

    @Test
    public void lookupByAlgorithmSkipsADescriptionWhoseClassFailedToLoad() {
        AlgorithmDescription described = handler.getAlgorithmDescription("TestPlugin@described");
        // A copy of the real description with no class, registered ahead of the real one; the
        // lookup by instance must pass over it instead of stopping or failing on it.
        AlgorithmDescription broken = new AlgorithmDescription(described.getExtension());
        broken.setAlgorithmClass(null);
        // A null controller is enough here because registerAlgorithm is called directly and
        // initializeHandler never runs.
        AlgorithmHandler mixed = new AlgorithmHandler(null);
        mixed.registerAlgorithm(broken);
        mixed.registerAlgorithm(described);
        assertSame(described, mixed.getAlgorithmDescription(new AlgorithmTest.Sample()));
    }

    @Test
    public void descriptionGivesTheManifestsFields() throws Exception {
        AlgorithmDescription d = handler.getAlgorithmDescription("TestPlugin@described");
        assertEquals("Described", d.getName());
        assertEquals(AlgorithmTest.Sample.class, d.getAlgorithmClass());
        assertNotNull(d.getIcon());
        assertEquals("A samplealgorithm.", d.getShortDescription());
        assertEquals("Tests", d.getGroup());
        assertEquals(Arrays.asList("@article{one}", "@book{two}"), d.getBibtexEntries());

        List<Link> links = d.getLinks();
        assertEquals(LinkType.Web, links.get(0).getType());
        assertEquals("http://localhost/site", links.get(0).getURL());
        assertEquals(LinkType.Local, links.get(1).getType());
        // The local link is a file URI to a copy of the text, named with a .txt suffix.
        File copy = new File(URI.create(links.get(1).getURL()));
        assertTrue(copy.getName().endsWith(".txt"));
        assertEquals("A sample\nalgorithm.\n", new String(Files.readAllBytes(copy.toPath())));

        assertEquals("Sorts lines of text with the sort program",
                handler.getAlgorithmDescription("Example@sort").getShortDescription());
    }

    @Test
    public void availableAlgorithmsAreThoseTakingTheInputsClass() {
        AlgorithmDescription described = handler.getAlgorithmDescription("TestPlugin@described");
        AlgorithmDescription sort = handler.getAlgorithmDescription("Example@sort");
        // "a line" is a String, which both algorithms take. Sample also declares an Integer input
        // (Count) and SortLines takes only strings, so 7 matches just "described"; neither takes a
        // Double, so 1.5 matches none.
        List<AlgorithmDescription> forText = handler.getAvailableAlgorithms("a line");
        assertEquals(2, forText.size());
        assertTrue(forText.containsAll(Arrays.asList(described, sort)));
        assertEquals(Collections.singletonList(described), handler.getAvailableAlgorithms(7));
        assertTrue(handler.getAvailableAlgorithms(1.5).isEmpty());
    }

    @Test
    public void withoutTheCorePluginNothingIsRegistered() {
        // getPlugin always throws, so the core plug-in is never found; initializeHandler must not
        // fail on that and registers nothing.
        AlgorithmHandler lonely = new AlgorithmHandler(new PluginController() {
            @Override
            public Plugin getPlugin(String id) throws PluginLifecycleException {
                throw new PluginLifecycleException("Unknown plug-in " + id);
            }
        });
        lonely.initializeHandler();
        assertTrue(lonely.getAlgorithmDescriptions().isEmpty());
    }
}
