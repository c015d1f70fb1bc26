// Stand-in for the plug-in framework's base exception; the framework's classes that the code
// calls are in no served release.
package org.java.plugin;

public class JpfException extends Exception {

    private static final long serialVersionUID = 1L;

    public JpfException(String message, Throwable cause) {
        super(message, cause);
    }
}
