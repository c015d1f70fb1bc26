/*
 * Pairs an algorithm with the name, executable, template and configuration used to run it as a
 * job, or wraps an existing scheduler Job together with its algorithm. The first two constructors
 * need only a non-null algorithm and derive a name when none is given. The Job-based constructor
 * takes the job's name and fills executable, template and configuration with empty values. After
 * construction, only the name can be changed.
 */
package epos.algo.jobs;

import de.unijena.bioinf.scheduler.Job;

import epos.algo.Algorithm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a class being able to handle the settings of jobs for external programs
 */
public class EposJob {

    private Algorithm algorithm;
    private String executable;
    private String template;
    private String name;
    private Job job;
    private Map<String, String> configuration;

    public EposJob(Algorithm algorithm, String name) {
        // Executable, template and configuration stay null, and because the name is null it is
        // always derived from the algorithm.
        this(algorithm, name, null,null,null);
    }

    public EposJob(Algorithm algorithm, String name, String executable, String template, Map<String, String> configuration) {
        if (algorithm == null) throw new NullPointerException();
        this.algorithm = algorithm;
        this.name = name;
        this.executable = executable;
        this.template = template;
        this.configuration = configuration;

        // With no name given, the name comes from a public getResultName() if it returns a
        // non-blank value, otherwise from toString(). For "pkg.Foo@1a2b" the substring starts
        // after the last dot, giving "Foo". Whitespace then becomes "_". Reflection failures are
        // ignored.
        if (name == null || name.length()==0){
            // An empty string is treated the same as a missing name, so it goes through the same
            // derivation as null.
            name = null;
            try {
                Method resultNameMethod = algorithm.getClass().getMethod("getResultName");
                Object resultName = resultNameMethod.invoke(algorithm);
                if (resultName!=null) name = resultName.toString();
            } catch (NoSuchMethodException ignore) {
            } catch (InvocationTargetException ignore) {
            } catch (IllegalAccessException ignore) {
            }
            // A getResultName result that is null or only whitespace falls back to toString.
            if (name==null|| name.trim().length()==0) {
                name = algorithm.toString();
                if (name.contains("@")) {
                    int dot = name.lastIndexOf(".");
                    name = name.substring(dot + 1, name.indexOf("@"));
                }
            }
            if (name!=null)  name = name.replaceAll("\\s+","_");
            this.name =name;
        }

        // Jobs built from an algorithm carry no scheduler Job, so getJob returns null for them.
        job = null;
    }

    public EposJob(Job job, Algorithm algo) {
        if (job == null || algo==null) throw new NullPointerException();
        this.algorithm = algo;
        this.name = job.getName();
        this.executable = "";
        this.template = "";
        // Unlike the algorithm-based constructors, which may keep a null configuration, this one
        // always gives a fresh, mutable, empty map.
        this.configuration = new HashMap<String,String>();
        this.job = job;
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public String getExecutable() {
        return executable;
    }

    public String getTemplate() {
        return template;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Job getJob() {
        return job;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }

    @Override
    public String toString() {
        return "EposJob{" +
               "name='" + name + '\'' +
               '}';
    }
}
