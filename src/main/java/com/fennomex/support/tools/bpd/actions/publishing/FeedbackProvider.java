package com.fennomex.support.tools.bpd.actions.publishing;

/**
 * Provider for feedback from the Publishing process.
 *  
 */
public interface FeedbackProvider {
	
	/**
	 * Each message carries a title and a body; the implementation decides how to present them.
	 */
	void provideErrorMessage(String title, String message);
	
	void provideWarningMessage(String title, String message);

	void provideInformationMessage(String title, String message);
	
}
