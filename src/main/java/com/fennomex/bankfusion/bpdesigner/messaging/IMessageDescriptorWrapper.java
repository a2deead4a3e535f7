package com.fennomex.bankfusion.bpdesigner.messaging;

/**
 * A message a microflow step exchanges with the outside (screen, XML, device ...).
 */
public interface IMessageDescriptorWrapper {
    String cvsRevision = "$Revision: 1.1 $";

    /**
     * @return how the message's data is represented, e.g. "BS", "XML" or "DEVICE"
     */
    String getDataRepresentation();
}
