/*
 * Tests the Algorithm base class through Sample. call runs it, logs to a file of its own and fires
 * property changes. AlgorithmInput.create turns each @Input setter into an input with type, class
 * and size bounds, and set converts fed data to the setter's form. AlgorithmOutput.create turns
 * the @Output getters with non-null results into outputs. The helpers feed data with the same
 * create, setData and set sequence SortExample uses. A last test covers CommandList order.
 */
package epos.algo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import epos.algo.AlgorithmData.Type;
import epos.algo.annotations.Input;
import epos.algo.annotations.Output;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

public class AlgorithmTest {

    /** An algorithm with one input and one output of each kind; the test plug-in declares it too. */
    public static class Sample extends Algorithm {
        String text;
        List<String> words;
        String[] names;
        Integer count;
        String summary;

        /**
         * value wins over name: the input is found as "text" and its property name is "text".
         */
        @Input(value = "text", name = "ignored", description = "A text")
        public void setText(String text) { this.text = text; }

        /**
         * type gives the list's element class; the bounds show up as a minimum of 2 and a maximum
         * of 5.
         */
        @Input(name = "Words", type = String.class, minSize = 2, maxSize = 5)
        public void setWords(List<String> words) { this.words = words; }

        /**
         * An array input gets its element class, String, from the array type, with no type
         * attribute.
         */
        @Input(name = "Names")
        public void setNames(String[] names) { this.names = names; }

        /**
         * Optional gives a size range of 0 to 1 instead of 1 to 1.
         */
        @Input(name = "Count", optional = true)
        public void setCount(Integer count) { this.count = count; }

        @Output(value = "summary", name = "ignored", description = "What ran")
        public String getSummary() { return summary; }

        @Output(name = "Words out")
        public List<String> getWordsOut() { return words; }

        @Output(name = "Names out")
        public String[] getNamesOut() { return names; }

        /**
         * Always null, so the outputs leave it out.
         */
        @Output(name = "Missing")
        public String getMissing() { return null; }

        @Override
        public String validate() { return null; }

        @Override
        public void run() {
            // With count unset this yields e.g. "hello null", which the tests expect.
            summary = text + " " + count;
            getLog().info("ran " + summary);
            firePropertyChange("summary", null, summary);
        }
    }

    /**
     * Inputs with the same name would overwrite each other here; Sample's four names differ.
     */
    private static Map<String, AlgorithmInput> inputs(Algorithm algorithm) {
        Map<String, AlgorithmInput> byName = new HashMap<String, AlgorithmInput>();
        for (AlgorithmInput input : AlgorithmInput.create(algorithm)) {
            byName.put(input.getName(), input);
        }
        return byName;
    }

    /**
     * setData holds the value, and set converts it and passes it to the setter, so the field
     * changes only after both steps.
     */
    private static void feed(Algorithm algorithm, String name, Object data) throws Exception {
        AlgorithmInput input = inputs(algorithm).get(name);
        input.setData(data);
        input.set(algorithm);
    }

    @Test
    public void callRunsTheAlgorithmLogsToItsFileAndTellsListeners() throws Exception {
        Sample sample = new Sample();
        sample.text = "hello";
        List<Object> events = new ArrayList<Object>();
        sample.addPropertyChangeListener(e -> events.add(e.getNewValue()));
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Submitted as a Callable; call returns the algorithm itself, which the future yields.
            assertSame(sample, executor.submit((Callable<Algorithm>) sample).get());
        } finally {
            executor.shutdown();
        }
        assertEquals(Collections.singletonList("hello null"), events);
        assertTrue(Algorithm.getLogFile(sample).exists());
        // The log file holds only the message and a newline, with no level or time prefix.
        assertEquals("ran hello null\n", Algorithm.getLogfileContent(sample));
    }

    @Test
    public void createDescribesEachInput() {
        Map<String, AlgorithmInput> inputs = inputs(new Sample());
        assertEquals(4, inputs.size());

        AlgorithmInput text = inputs.get("text");
        assertEquals("A text", text.getDescription());
        assertEquals(Type.SingleObject, text.getType());
        assertEquals(String.class, text.getInputClass());
        assertEquals("text", text.getPropertyName());

        AlgorithmInput words = inputs.get("Words");
        assertEquals(Type.Collection, words.getType());
        assertEquals(String.class, words.getInputClass());
        assertEquals(2, words.getMinSize());
        assertEquals(5, words.getMaxSize());

        assertEquals(Type.Collection, inputs.get("Names").getType());
        assertEquals(String.class, inputs.get("Names").getInputClass());

        assertEquals(1, text.getMinSize());
        assertEquals(1, text.getMaxSize());
        AlgorithmInput count = inputs.get("Count");
        assertTrue(count.isOptional());
        assertEquals(0, count.getMinSize());
        assertEquals(1, count.getMaxSize());
    }

    @Test
    public void setConvertsArraysCollectionsAndSingles() throws Exception {
        Sample sample = new Sample();
        // An array fed to a List setter arrives as a list, and a list fed to an array setter
        // arrives as an array.
        feed(sample, "Words", new String[] {"a", "b"});
        assertEquals(Arrays.asList("a", "b"), sample.words);

        feed(sample, "Names", Arrays.asList("x", "y"));
        assertArrayEquals(new String[] {"x", "y"}, sample.names);

        // A single input takes the first element of a collection or array.
        feed(sample, "text", Arrays.asList("first", "second"));
        assertEquals("first", sample.text);
        feed(sample, "text", new String[] {"one"});
        assertEquals("one", sample.text);

        sample.count = 3;
        // An empty list gives null, overwriting the 3 set just before.
        feed(sample, "Count", Collections.emptyList());
        assertNull(sample.count);
    }

    @Test
    public void outputsNameTheResultsAndLeaveOutNulls() throws Exception {
        Sample sample = new Sample();
        sample.text = "t";
        sample.words = Arrays.asList("a", "b");
        sample.names = new String[] {"n"};
        // call runs the algorithm on this thread, so the outputs are ready on return.
        sample.call();

        Map<String, AlgorithmOutput> outputs = new HashMap<String, AlgorithmOutput>();
        for (AlgorithmOutput output : AlgorithmOutput.create(sample)) {
            outputs.put(output.getName(), output);
        }
        // Missing returns null, so only three of the four outputs remain.
        assertFalse(outputs.containsKey("Missing"));
        assertEquals(3, outputs.size());
        assertEquals("t null", outputs.get("summary").getEntity());
        assertEquals("What ran", outputs.get("summary").getDescription());
        // getEntities gives the list for a collection output and turns the array output into a
        // list as well.
        assertEquals(Arrays.asList("a", "b"), outputs.get("Words out").getEntities());
        assertEquals(Arrays.asList("n"), outputs.get("Names out").getEntities());
    }

    @Test
    public void commandListPutsThePrefixFirst() {
        CommandList list = new CommandList(Arrays.asList("prog", "-s"));
        // Parameters go after the command; a prefix set later goes before everything, e.g. nice
        // prog -s a.phy.
        list.addParamters("a.phy");
        assertEquals(Arrays.asList("prog", "-s", "a.phy"), list.toList());
        list.setPrefix("nice");
        assertEquals(Arrays.asList("nice", "prog", "-s", "a.phy"), list.toList());
    }
}
