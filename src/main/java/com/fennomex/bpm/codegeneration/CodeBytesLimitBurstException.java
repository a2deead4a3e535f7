package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * This exception is thrown when generated code exceeds the bytecode size limit. 
 *
 */
public class CodeBytesLimitBurstException extends Exception {

	/**
	 * <p> Creates a new CodeBytesLimitBurstException with a 'null' detail message. 
	 */
	public CodeBytesLimitBurstException() {
		super();
	}
	
	/**
	 * <p> Creates a new CodeBytesLimitBurstException with a detail message. 
	 * 
	 * @param message - the detail message.
	 * The detail message is saved for later retrieval by the 
	 * {@link Throwable#getMessage() } method.
	 */
	public CodeBytesLimitBurstException(String message) {
		super(message);
	}
	/**
	 * Handed to Tracer.register once, when the class is first initialized.
	 */
	public static final String cvsRevision = "$Revision: 1.2 $";
	
	static{
		Tracer.register(cvsRevision);
	}
}
