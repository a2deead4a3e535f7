package com.fennomex.bankfusion.bpdesigner.messaging;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

/**
 * A message attached to a microflow step (the step's property "101" lists them): the published
 * message descriptor's metadata (name, tags "019", mappings "022" ...) together with how the step
 * uses it: incoming or outgoing, request or response, and how long a request waits for its reply.
 */
public class MessageDescriptorWrapper extends Wrapper implements IMessageDescriptorWrapper {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final String dataRepresentation;

    private final boolean incoming;

    private final boolean request;

    private final int timeOutPeriod;

    /**
     * @param messageDescriptor the message descriptor; its metadata is copied
     * @param dataRepresentation how the data is represented ("BS", "XML", "DEVICE" ...)
     * @param incoming true for a message that comes into the step
     * @param request true for a request, false for a response
     * @param timeOutPeriod how long a request waits for its reply; negative when the microflow
     *            stops and waits for the reply
     */
    public MessageDescriptorWrapper(Wrapper messageDescriptor, String dataRepresentation, boolean incoming,
            boolean request, int timeOutPeriod) {
        getMetaData().putAll(messageDescriptor.getMetaData());
        this.dataRepresentation = dataRepresentation;
        this.incoming = incoming;
        this.request = request;
        this.timeOutPeriod = timeOutPeriod;
    }

    public String getDataRepresentation() {
        return dataRepresentation;
    }

    /**
     * @return true for a message coming into the step
     */
    public boolean isIncoming() {
        return incoming;
    }

    /**
     * @return true for a request, false for a response
     */
    public boolean isRequest() {
        return request;
    }

    /**
     * @return how long a request waits for its reply; negative when the microflow waits for it
     */
    public int getTimeOutPeriod() {
        return timeOutPeriod;
    }
}
