package epos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommandList {

    private String executable;
    private List<String> paramters = new ArrayList<String>();
    private String prefix;

    public CommandList(){
        
    }
    
    /**
     * The first element becomes the executable and the rest become parameters. An empty list
     * throws from get(0).
     */
    public CommandList(List<String> commandParamters){
        this();
        this.executable = commandParamters.get(0);
        // subList is copied into paramters, so later changes to the argument list are not seen
        // here.
        if (commandParamters.size() > 1) paramters.addAll(commandParamters.subList(1,commandParamters.size()));
    }
    
    /**
     * Add parameter to list
     *
     * @param parameter
     * @throws java.lang.NullPointerException if parameter is null
     */
    public void addParamters(String parameter) {
        if (parameter == null) {
            throw new NullPointerException();
        }
        paramters.add(parameter);
    }

    /**
     * Convert list to List<String> representation
     *
     * @return parameter list as List<String>, where first String is executable
     */
    public List<String> toList() {
        // The prefix, when set, comes before the executable. For example, prefix "nice",
        // executable "prog" and parameters [-s, a.phy] give [nice, prog, -s, a.phy].
        List<String> all = new ArrayList<String>();
        if (getPrefix()!=null) all.add( getPrefix() );
        all.add(executable);
        all.addAll(paramters);
        return all;
    }

    /**
     * Get parameter list
     *
     * @return unmodifiable list
     */
    public List<String> getParamters() {
        return Collections.unmodifiableList(paramters);
    }

    public String getExecutable() {
        return executable;
    }

    public void setExecutable(String executable) {
        if (executable == null) throw new NullPointerException();
        this.executable = executable;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefixCommand) {
        this.prefix = prefixCommand;
    }
}
