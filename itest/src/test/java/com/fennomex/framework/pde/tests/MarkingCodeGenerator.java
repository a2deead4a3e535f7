package com.fennomex.framework.pde.tests;

import java.util.Map;

import com.fennomex.bankfusion.bpdesigner.messaging.MessageDescriptorWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bpm.codegeneration.CodeGenerator;

/**
 * A message code generator contributed by the test bundle (plugin.xml) to the extension point
 * com.fennomex.framework.pde.codegen: it adds a comment naming each step to the step's init code.
 */
public class MarkingCodeGenerator extends CodeGenerator {

    public long generateInitCode(Wrapper activity, String messageDescriptorName, String messageDescriptorFieldName,
            StringBuffer stringBuffer, Map stateObjectTags, long lastContextVariableNumber, Boolean logging) {
        stringBuffer.append(LINESEP).append("// marked step ").append(activity.getName());
        return lastContextVariableNumber;
    }

    public void generateIncomingMsgCode(MessageDescriptorWrapper sourceMsgDescriptor,
            MessageDescriptorWrapper incomingMessageDescriptor, Wrapper incomingMessageDescriptorField,
            StringBuffer stringBuffer, Map stateObjectTags, Boolean logging) {
    }

    public Map getStateObjectTags(Wrapper activity) {
        return null;
    }
}
