package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * <p> Exception thrown when an exception occurs during a code provider operation. 
 */
public class CodeProviderException extends Exception {

	/**
	 * Handed to Tracer.register once, when the class is first initialized.
	 */
	public static final String cvsRevision = "$Revision: 1.1 $";

	static {
		Tracer.register(cvsRevision);
	}

	/**
	 * <p> Creates a new CodeProviderException with a 'null' detail message. 
	 */
	public CodeProviderException() {
		super();
	}
	
	/**
	 * <p> Creates a new CodeProviderException with a detail message. 
	 * 
	 * @param message - the detail message.
	 * The detail message is saved for later retrieval by the 
	 * {@link Throwable#getMessage() } method.
	 */
	public CodeProviderException(String message) {
		super(message);
	}
	
	/**
	 * <p> Creates a new CodeProviderException with the specified cause.
	 * 
	 * @param cause - the Throwable object that caused this exception.
	 */
	public CodeProviderException(Throwable cause) {
		// Java derives the detail message from the cause's toString when the cause is non-null.
		super(cause);
	}
	
	/**
	 * <p> Creates a new CodeProviderException with a detail message
	 * and specific cause.
	 * 
	 * @param message - the detail message.
	 * @param cause   - the Throwable object that caused this exception.
	 */
	public CodeProviderException(String message, Throwable cause) {
		// Both are kept as given; the message is not derived from the cause.
		super(message, cause);
	}
	
}
