/*
 * Runs real programs through ExternalAlgorithm, with Shell supplying a fixed command and
 * environment, and checks what ends up in the log file: stdout and stderr lines, failure on a
 * non-zero exit, environment inheritance and variable replacement, bash mode, repeated runs and
 * cancelling. The commands need sh, printenv, sleep, yes and head on the PATH.
 */
package epos.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExternalAlgorithmTest {

    /** Runs the command it is given, with the environment it is given. */
    static class Shell extends ExternalAlgorithm {
        final List<String> command;
        /**
         * An empty environment still lets the program inherit this JVM's variables, as the PATH
         * test shows.
         */
        String[] environment = new String[0];
        /**
         * Counts prepareWorkingDirectory calls, one per run.
         */
        int prepared;
        /**
         * Released when the process starts, so the cancel test acts on a live process.
         */
        final CountDownLatch started = new CountDownLatch(1);

        Shell(String... command) {
            this.command = Arrays.asList(command);
        }

        @Override
        public String validate() { return null; }

        @Override
        public void prepareWorkingDirectory(File directory) { prepared++; }

        @Override
        public CommandList createCommandList() { return new CommandList(command); }

        @Override
        public String[] createEnvironment() { return environment; }

        @Override
        protected void processStarted(Process process) { started.countDown(); }
    }

    /** Its name makes runOneRun print the program's stderr and stdout. */
    static class TanglegramShell extends Shell {
        TanglegramShell(String... command) { super(command); }
    }

    private static List<String> logLines(Algorithm algorithm) {
        return Arrays.asList(Algorithm.getLogfileContent(algorithm).split("\n"));
    }

    @Test
    public void runLogsTheProgramsOutputAndFailsOnANonZeroExit() {
        // Stdout and stderr both land in the log as lines of their own.
        Shell shell = new Shell("sh", "-c", "echo out; echo err >&2");
        shell.run();
        assertTrue(logLines(shell).contains("out"));
        assertTrue(logLines(shell).contains("err"));

        Shell failing = new Shell("sh", "-c", "exit 3");
        try {
            failing.run();
            fail("a non-zero exit must throw");
        } catch (RuntimeException e) {
            // The exception message carries the exit code.
            assertTrue(e.getMessage().contains("exited with 3"));
        }
    }

    @Test
    public void theProgramInheritsTheEnvironmentByDefault() {
        Shell shell = new Shell("printenv", "PATH");
        shell.run();
        assertTrue(logLines(shell).contains(System.getenv("PATH")));
    }

    /**
     * The program writes about 100000 bytes ("y" and a newline, 50000 times) to stdout before its
     * stderr line; if printing waited on one stream while the other filled, the run would hang and
     * the 20000 ms timeout would fail the test.
     */
    @Test(timeout = 20000)
    public void printingATanglegramsOutputDoesNotBlockOnAFullPipe() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped to capture the printing and restored in finally, so later tests
        // print normally.
        System.setOut(new PrintStream(printed));
        try {
            new TanglegramShell("sh", "-c", "yes | head -n 50000; echo done >&2").run();
        } finally {
            System.setOut(out);
        }
        // "done" was written to stderr, so stderr reaches System.out too.
        assertTrue(printed.toString().contains("done"));
    }

    @Test
    public void variablesAreReplacedInTheCommandList() {
        // echo runs without a shell, so only ExternalAlgorithm itself can replace $GREETING from
        // the environment entries.
        Shell shell = new Shell("echo", "$GREETING", "world");
        shell.environment = new String[] {"GREETING=hello"};
        shell.run();
        assertTrue(logLines(shell).contains("hello world"));
    }

    @Test
    public void bashRunsTheWholeCommandWithItsEnvironment() {
        Shell plain = new Shell("echo", "hi", "there");
        plain.setUseBash(true);
        plain.run();
        assertTrue(logLines(plain).contains("hi there"));

        Shell withEnvironment = new Shell("echo", "hi", "$NAME");
        withEnvironment.setUseBash(true);
        withEnvironment.environment = new String[] {"NAME=you"};
        withEnvironment.run();
        assertTrue(logLines(withEnvironment).contains("hi you"));
    }

    @Test
    public void runRepeatsAsOftenAsAsked() {
        Shell shell = new Shell("echo", "once");
        // Three runs call prepareWorkingDirectory three times and append to the same log, so
        // "once" appears three times.
        shell.setNumberOfRuns(3);
        shell.run();
        assertEquals(3, shell.prepared);
        assertEquals(3, logLines(shell).stream().filter("once"::equals).count());
    }

    @Test
    public void cancelStopsARunningProgram() throws Exception {
        Shell shell = new Shell("sleep", "60");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Algorithm> running = executor.submit((Callable<Algorithm>) shell);
            assertTrue(shell.started.await(10, TimeUnit.SECONDS));
            shell.cancel();
            // A cancelled run must make get throw ExecutionException; a normal return reaches
            // fail, and a timeout throws TimeoutException, which is not caught and fails the test.
            running.get(10, TimeUnit.SECONDS);
            fail("a cancelled program must not finish normally");
        } catch (ExecutionException expected) {
        } finally {
            // shutdownNow interrupts the worker if it is still running.
            executor.shutdownNow();
        }
    }
}
