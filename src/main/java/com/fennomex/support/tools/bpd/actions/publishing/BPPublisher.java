package com.fennomex.support.tools.bpd.actions.publishing;

import com.fennomex.bankfusion.utils.Tracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Class responsible for publishing Business Processes.
 *  
 */
public class BPPublisher extends ResourcePublisher {
	
	/** Version for source control compatibility */
	public static final String cvsRevision = "$Revision: 1.3 $";
	
	/** Register with Framework Tracer class */
	static {
		Tracer.register(cvsRevision);
	}
	
	/** Apache commons logging */
	private static final transient Log logger = LogFactory.getLog(BPPublisher.class.getName());
    
	
	
	/**
	 * Returns the command ID for Businness Process publishing
	 */
	protected int getPublishCommandId() {

		// Business Process publishing always uses command ID 7 in place of the one
		// ResourcePublisher would otherwise supply.
		return 7;
	}

    /**
     * The wrapper creator builds the map that is published for each Business Process.
     */
    public BPPublisher(BPWrapperCreator wrapperCreator) {
        super(wrapperCreator);
    }

}
