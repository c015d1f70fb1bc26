// Stand-in for the job scheduler library's event of a JVMScheduler whose jobs changed.
package de.unijena.bioinf.scheduler.local;

import java.util.EventObject;

public class JVMSchedulerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public JVMSchedulerEvent(JVMScheduler source) {
        super(source);
    }
}
