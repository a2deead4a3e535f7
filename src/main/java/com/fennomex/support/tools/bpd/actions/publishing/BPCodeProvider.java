package com.fennomex.support.tools.bpd.actions.publishing;

/**
 * Interface for a provider of data on a Runtime Class file that suits BankFusion
 * Business Process requirements as well as BankFusion CodeProvider requirements.
 * 
 *  
 * 
 */
public interface BPCodeProvider extends CodeProvider {
	
	/**
	 * Constructs an array of ClassData objects that represent the system
	 * classes required for a BankFusion runtime Business Process that runs
	 * asynchronously.
	 */
	public Object[] getClassData() throws Exception;

}
