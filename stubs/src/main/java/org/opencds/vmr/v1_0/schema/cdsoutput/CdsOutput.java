/*
 * Small stand-in for outside code of the CDS service's maker (the vMR schema classes): only the
 * members that this application uses.
 */
package org.opencds.vmr.v1_0.schema.cdsoutput;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.opencds.vmr.v1_0.schema.VMR;

/**
 * The CDS service's output: the vMR with the classified clinical statements.
 */
@XmlRootElement(name = "cdsOutput")
@XmlAccessorType(XmlAccessType.FIELD)
public class CdsOutput {

    private VMR vmrOutput;

    public VMR getVmrOutput() {
        return vmrOutput;
    }

    public void setVmrOutput(VMR vmrOutput) {
        this.vmrOutput = vmrOutput;
    }
}
