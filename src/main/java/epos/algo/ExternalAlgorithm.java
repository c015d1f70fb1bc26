package epos.algo;

import epos.util.FileUtils;
import epos.util.InputStreamGobbler;
import epos.util.OperatingSystemChecker;
import epos.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract implementation of an algorithm that is implemented by calling an external executable. This implementation
 * only handles the execution of the external process. To create a functional algorithm subclass, the following methods
 * have to be implemented:
 *
 * <code>prepareWorkingDirectory(...)</code>: Prepare input, i.e. transform to a file format that can be read by the
 * specific external executable and write files to the working directory (<code>getWorkingDirectory()</code>)
 *
 * <code>createCommandList()</code>: Create a CommandList that contains the executable and all the command line
 * parameters to execute the external program
 */
public abstract class ExternalAlgorithm extends Algorithm {

    private File workingDirectory;
    private boolean useBash;
    private transient InputStreamGobbler stdout, stderr;
    private boolean useCommandArray = true;
    private transient volatile Process process;

    private int numberOfRuns = 1;
    private int run;

    private volatile boolean killed;

    public ExternalAlgorithm() {

    }

    /**
     * Run the external program for a number of times as returned by <code>getNumberOfRuns</code>. The method
     * {@link #runOneRun()} is used to execute the external program. If the execution of the current thread is
     * interrupted or the process is killed, the execution is stopped
     */
    @Override
    public void run(){
        // Cleared on every call, so a cancel issued before run() does not stop a new run.
        killed = false;
        for (int i = 0; i < getNumberOfRuns(); i++) {
            if (Thread.currentThread().isInterrupted() || killed) return;
            // set current number of run for sub-classes and listeners
            setRun(i);
            runOneRun();
        }
    }
    

    /**
     * Run the external program.
     * <p>This method stops a still running process and its stdout (STDOUT) and stderr (STDERR) gobblers. Afterwards it
     * prepares the working directory, by calling {@link #prepareWorkingDirectory(java.io.File)}. For the actual
     * execution of an external process the following methods are called:
     *
     * <ol>
     * <li>{@link #createCommandList()} will be used to execute the external program, variables of the environment
     * returned by {@link #createEnvironment()} present in the <code>CommandList</code> will be replaced, if the option
     * {@link #setUseBash(boolean)} is not <code>true</code></li>
     * <li>{@link #createEnvironment()} will be used to set the environment of the process</li>
     * <li>{@link #getWorkingDirectory()} will be used to retreive the working directory into which the data has been written before</li>
     * <li>the commands will be written to logging output</li>
     * <li>if {@link #isUseCommandArray()} is set, the command list is used to run the external process, otherwise a single string is created from
     * the commands</li>
     * <li>after the process has been started, the methods {@link #processStarted(Process)} is called</li>
     * </ol>
     *
     * During the entire execution of the process, the streams listed under stdout and stderr will be gobbled. Finally
     * {@link #processFinished(Process)} will be called. If the external process exits with a value other than
     * <code>0</code> or an error occurs, a <code>RuntimeException</code> exception will be thrown.</p>
     */
    public void runOneRun() {
        // A process left over from an earlier run is destroyed first. Failures while interrupting
        // its gobblers are ignored.
        if (process != null) {
            try {
                if (stdout != null)
                    stdout.interrupt();
                if (stderr != null)
                    stderr.interrupt();
            } catch (Exception ignore) {
            }

            process.destroy();
            process = null;
        }

        try {
            prepareWorkingDirectory(getWorkingDirectory());

            Map<String, String> envMap = new HashMap<String, String>();

            // Maps "$NAME" to the value for each "NAME=value" entry, so that variables can be
            // substituted into the command list. The name ends at the first "=": "A=B=C" gives the
            // key "$A" and the value "B=C".
            if (!isUseBash()) {
                Pattern p = Pattern.compile("([^=]*)=(.*)");
                for (String env : createEnvironment()) {
                    Matcher m = p.matcher(env);
                    if (m.matches()) {
                        envMap.put("$" + m.group(1), m.group(2));
                    }
                }
            }

            List<String> commands = new ArrayList<String>();
            for (String start : createCommandList().toList()) {
                // On Mac OS X, "Application Support" gets a backslash before the space when bash
                // reads the command, as only a shell removes it again.
                if (OperatingSystemChecker.isMacOSX() && isUseBash())
                    start = start.replaceAll("Application Support", "Application\\\\ Support");
                // Variables are replaced only when bash is off or the system is Windows; bash
                // expands them itself. Keys are replaced in HashMap order, which is unspecified.
                if (!isUseBash() || OperatingSystemChecker.isWindows()) {
                    for (Map.Entry<String, String> env : envMap.entrySet()) {
                        start = start.replace(env.getKey(), env.getValue());
                    }
                }
                commands.add(start);
            }
            // On Windows the command always goes through "cmd.exe /C", and the bash setting is
            // ignored.
            if (OperatingSystemChecker.isWindows()) {
                commands.add(0, "cmd.exe");
                commands.add(1, "/C");
            } else {
                // With bash, the collected commands are joined by single spaces into one string.
                // That string follows "bash -l -c", so it reaches the shell as a single argument;
                // the environment reaches the process through exec.
                if (isUseBash()) {
                    StringBuilder b = new StringBuilder();
                    int c = 0;
                    for (String command : commands) {
                        b.append(command);
                        if (c++ < commands.size() - 1)
                            b.append(" ");
                    }
                    commands.clear();
                    commands.add("bash");
                    commands.add("-l");
                    commands.add("-c");
                    commands.add(b.toString());
                }
            }


            Runtime runtime = Runtime.getRuntime();

            getLog().info("Starting Process in: " + getWorkingDirectory());
            getLog().info("Command line:\n" + StringUtils.join(commands, " "));

            // The array form passes each element as exactly one argument. The string form is split
            // on whitespace by Runtime.exec, so an element containing a space becomes several
            // arguments. An empty environment is passed as null, so the process inherits ours.
            String[] environment = createEnvironment();
            if (environment.length == 0)
                environment = null;
            if (isUseCommandArray())
                process = runtime.exec(commands.toArray(new String[0]), environment, getWorkingDirectory());
            else {
                StringBuffer b = new StringBuffer();
                for (String command : commands) {
                    b.append(command).append(" ");
                }
                process = runtime.exec(b.toString(), environment, getWorkingDirectory());
            }

            if (getClass().getName().contains("Tanglegram")) {
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                // stderr is read on a thread of its own while stdout is read here, so that
                // neither pipe fills up and blocks the program.
                Thread errors = new Thread(() -> in.lines().forEach(System.out::println));
                errors.start();
                Scanner scan = new Scanner(process.getInputStream());
                while (scan.hasNextLine()) {
                    System.out.println(scan.nextLine());
                }
                errors.join();
            }

            // Gobblers supplied by setters are kept. The defaults log stdout, and log stderr with
            // the extra flag set.
            if (stdout == null)
                stdout = new InputStreamGobbler.StreamInputStreamGobbler(process.getInputStream(), getLog());
            if (stderr == null)
                stderr = new InputStreamGobbler.StreamInputStreamGobbler(process.getErrorStream(), getLog(), true);

            // processStarted runs before the gobblers start, so subclasses can still act on the
            // process and the gobblers first.
            processStarted(process);
            stdout.start();
            stderr.start();

            // The gobblers are joined after the exit, so all output is consumed before the exit
            // code is checked and before processFinished runs.
            int exit = process.waitFor();

            if (stdout != null)
                stdout.join();
            if (stderr != null)
                stderr.join();

            if (exit != 0) {
                String msg = "Process [" + getWorkingDirectory() + " with " + commands + " ] exited with " + exit;
                getLog().error(msg);
                throw new RuntimeException(msg);
            }
        } catch (Exception e) {
            getLog().error("Error while executing algorithm [" + this + "]: " + e.getMessage(), e);
            getLog().error("Execution interrupted, killing external process and reset working directory!");
            // A non-zero exit is also caught here and wrapped again. Resetting the directory gives
            // the next run a fresh one, and setting killed makes run() skip the remaining runs.
            workingDirectory = null;
            if (process != null)
                process.destroy();
            killed = true;
            throw new RuntimeException("Error while executing algorithm [" + this + "]: " + e.getMessage(), e);
        } finally {
            // Called on success and on failure. The process is null if exec itself failed.
            processFinished(process);

            // Gobblers set through setStdout or setStderr therefore apply to one run only, and
            // later runs get the default logging gobblers.
            stdout = null;
            stderr = null;
        }
    }

    /**
     * Terminate the running process and reset the working directory.
     */
    @Override
    public void cancel() {
        super.cancel();
        getLog().error("Killing external process");
        workingDirectory = null;
        if (process != null) {
            try {
                if (stdout != null)
                    stdout.interrupt();
                if (stderr != null)
                    stderr.interrupt();
            } catch (Exception ignore) {
            }

            process.destroy();
            process = null;
            // killed is set only when a process was running.
            killed = true;
        }
    }

    /**
     * Do anything that should be done after the process has finished
     */
    public void processFinished(Process process) {

    }

    /**
     * Do anything that should be done after the process has started
     */
    protected void processStarted(Process process) {

    }

    /**
     * Create the execution environment for the process
     *
     * @return empty array by default, so that the process inherits this one's environment; should be overwritten if
     *         modifications of the execution environment are needed
     */
    public String[] createEnvironment() {
        return new String[0];
    }

    /**
     * Create list of parameters to run external program
     *
     * @return CommandList
     */
    public abstract CommandList createCommandList();

    /**
     * Write files to the working directory to run the external program. Files can be simply accessed by their file
     * names
     *
     * @param directory
     */
    public abstract void prepareWorkingDirectory(File directory);

    /**
     * Get working directory for this run. If directory is not present, it will be created.
     *
     * @return working directory for the current run
     */
    public File getWorkingDirectory() {
        // Created lazily as a "run-" temp directory. Creation failure becomes a RuntimeException.
        if (workingDirectory == null) {
            try {
                workingDirectory = FileUtils.createTempDir("run-");
            } catch (IOException e) {
                getLog().error("Unable to create working directory :" + e.getMessage());
                throw new RuntimeException(e);
            }
        }
        return workingDirectory;
    }

    public boolean isUseBash() {
        return useBash;
    }

    public void setUseBash(boolean useBash) {
        this.useBash = useBash;
    }

    /**
     * Set a different gobbler for standard out
     *
     * Gobbler must be set before <code>run()</code> was called.
     *
     * @param stdout
     */
    public void setStdout(InputStreamGobbler stdout) {
        this.stdout = stdout;
    }

    /**
     * Set a different gobbler for standard error
     *
     * Gobbler must be set before <code>run()</code> was called.
     *
     * @param stderr
     */
    public void setStderr(InputStreamGobbler stderr) {
        this.stderr = stderr;
    }

    /**
     * Get gobbler that is connected to the stream of standard out. Can be used to register event listeners
     *
     * @return stdout gobbler
     */
    public InputStreamGobbler getStdout() {
        return stdout;
    }

    /**
     * Get gobbler that is connected to the stream of standard error. Can be used to register event listeners
     *
     * @return stderr gobbler
     */
    public InputStreamGobbler getStderr() {
        return stderr;
    }

    public boolean isUseCommandArray() {
        return useCommandArray;
    }

    public void setUseCommandArray(boolean useCommandArray) {
        this.useCommandArray = useCommandArray;
    }

    protected void setRun(int run) {
        this.run = run;
    }

    /**
     * Gets the current number of run.
     *
     * @return 0 if <code>run()</code> wasn't called, current number of run otherwise.
     */
    public int getRun() {
        return run;
    }

    public int getNumberOfRuns() {
        return numberOfRuns;
    }

    public void setNumberOfRuns(int numberOfRuns) {
        // Values below 1 become 1, so run() always executes at least once.
        this.numberOfRuns = Math.max(1, numberOfRuns);
    }

    /**
     * Passing null makes the next getWorkingDirectory() call create a new temp directory.
     */
    public void setWorkingDirectory(File saveDir) {
        this.workingDirectory = saveDir;
    }
}
