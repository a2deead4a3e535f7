package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.messaging.MessageDescriptorWrapper;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * Base for pluggable generators that append Java source to a caller's StringBuffer. Subclasses
 * supply the init code, the incoming-message code and the state object tags.
 */
public abstract class CodeGenerator {

	public static final String cvsRevision = "$Revision: 1.4 $";

	static {
		Tracer.register(cvsRevision);
	}

	/**
	 * Platform line separator, so generated source uses the host's line endings.
	 */
	public static final String LINESEP = System.getProperty("line.separator");
	private String name;

	/**
	 * Generates the Java code required to set up the local variables in the service main method
	 * call.
	 * 
	 * @param activity the activity step
	 * @param messageDescriptorName the name of the message descriptor
	 * @param messageDescriptorFieldName the name of the message descriptor field
	 * @param stringBuffer the buffer the code is appended to
	 * @param stateObjectTags map of tags for the service state object
	 * @param lastContextVariableNumber the last context variable number used
	 * @param logging whether logging is enabled or not
	 * @return the last context variable number after generation
	 * @throws CoreException if the code generation fails
	 */
	public abstract long generateInitCode(Wrapper activity, String messageDescriptorName,
			String messageDescriptorFieldName,
			StringBuffer stringBuffer, Map stateObjectTags, long lastContextVariableNumber, Boolean logging)
			throws CoreException;

	/**
	 * Generates the Java code required to generate the incoming message from the incoming 
	 * message descriptor.
	 * 
	 * @param sourceMsgDescriptor the source message descriptor
	 * @param incomingMessageDescriptor the incoming message descriptor
	 * @param incomingMessageDescriptorField the incoming message descriptor field
	 * @param stringBuffer the buffer the code is appended to
	 * @param stateObjectTags map of tags for the service state object
	 * @param logging whether logging is enabled or not
	 * @throws CoreException if the code generation fails
	 */

	public abstract void generateIncomingMsgCode(MessageDescriptorWrapper sourceMsgDescriptor, MessageDescriptorWrapper incomingMessageDescriptor,
			Wrapper incomingMessageDescriptorField, StringBuffer stringBuffer, Map stateObjectTags, Boolean logging)
			throws CoreException;
	
	/**
	 * @param activity the parent activity step
	 * @return map of tag names to tag IDs
	 * @throws BankFusionException if retrieving the tags fails
	 * @throws CoreException 
	 */
	public abstract Map getStateObjectTags(Wrapper activity) throws BankFusionException, CoreException;
	
	/**
	 * @param name the plugin name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return name the plugin name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Generate code required for creating the message descriptor object
	 *
	 * @param id the resource id
	 * @param resourceType the message resource type
	 * @return the generated statement
	 */
	public String generateCreateMessageDescriptorCode(String id,  int resourceType){
		
		// Example: id "M1" with resourceType 14 gives repositoryService.getXMLMessage("M1", env);.
		// The id is inserted without escaping, so it must not contain quotes or backslashes. The
		// generated line expects repositoryService and env to be in scope. An unknown type puts
		// the text "null" in place of the method name.
		StringBuffer buffer = new StringBuffer();
		buffer.append("repositoryService.");
		buffer.append(generateRepositoryServiceMethodName(resourceType));
		buffer.append("(\"");
		buffer.append(id);
		buffer.append("\", env);");
		return buffer.toString();
		
	}
	
	/**
	 * Only types 13, 14, 16 and 21 map to a getter; any other value returns null.
	 */
	private String generateRepositoryServiceMethodName(int resourceType){
		
		switch (resourceType) {
		case 13:
			return "getBftcMessage";
		case 14:
			return "getXMLMessage";
		case 16:
			return "getByteStreamMessage";
		case 21:
			return "getDeviceMessage";

		default:
			return null;
		}
	}

}
