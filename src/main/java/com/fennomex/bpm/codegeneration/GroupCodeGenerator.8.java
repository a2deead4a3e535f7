package com.fennomex.bpm.codegeneration;

import com.oblatro.bankfusion.bpdesigner.alternateflows.AltFlowEventData;
import com.oblatro.bankfusion.common.eventcode.EventHolder;
import com.oblatro.bankfusion.common.service.ISubsystemFactoryRegistry;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;
import com.fennomex.bpm.codegeneration.providers.IStepCodeProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.compiler.IProblem;

public class GroupCodeGenerator implements IProblemRequestor {
  private String bpID;

  private final BPCodeGeneratorDependancies bpCodeGeneratorDependancies;

  private IterationScope currentIterationScope;

  private int errorCount = 0;

  private int warningCount = 0;

  private boolean closeTxnVar = false;

  private IResource bfgResource;

  private boolean splitInit;

  private String methodGetStartFatomCode;

  private String methodGetEndFatomCode;

  private String populateAndGetEndFatom = "";

  private boolean pickData;

  private String subProcessData = "";

  private final ArrayList<IProblem> fixableProblems = new ArrayList<IProblem>();

  /**
   * Generated code uses the platform line separator, so its line endings depend on the machine
   * generating it.
   */
  public final static String LINESEP = System.getProperty("line.separator");

  private ISubsystemFactoryRegistry registry;

  private final IMessagingManager messagingManager;

  /**
   * When false, generated getter chains for hidden complex elements are null-guarded.
   */
  private boolean supportDefaultDataTypeElements = true;
  private static final transient Log LOG = LogFactory
      .getLog(GroupCodeGenerator.class);

  private StringBuffer convertVectorToCollection(Attribute attr, Attribute destAttr) {
    StringBuffer tmpBuffer = new StringBuffer(90);
    Attribute parentAttr = (Attribute) destAttr.getProperty("394");
    int count = getVectToCollCount();
    // The counter is bumped before the name is built, so a counter of 2 yields
    // convertVectorToCollection_3 and each call gets a distinct helper name.
    setVectToCollCount(++count);
    tmpBuffer.append("(((").append(parentAttr.getProperty("393"));
    tmpBuffer.append(") convertVectorToCollection_").append(getVectToCollCount()).append("((VectorTable)stepInputTags.get(\"");
    tmpBuffer.append(BPDUtil.parseUniqueKey(attr.getUniqueKey(), "394")).append("\")))").append(".get")
        .append(getAttrNameInCamelCase(destAttr.getName())).append("()))");
    createVectorToCollectionMethod(attr, destAttr);
    return tmpBuffer;
  }

  /**
   * Returns the getter code for a hidden complex type attribute, reading the parent tag from the activity step.
   * @param uniqueKey unique key of the attribute, tokens separated by ':'
   * @param generatedClassName class the activity step is cast to
   * @param activityStepVarName variable name of the activity step
   * @param attrParent parent attribute holding the tag
   * @return the generated getter code
   */
  private String getComplexTypeHiddenGetterCode(final String uniqueKey, final String generatedClassName, final String activityStepVarName, final Attribute attrParent) {
    String complexAttrPath = "";
    complexAttrPath = uniqueKey;
    String strParentUniqueKey = attrParent.getID();
    strParentUniqueKey = strParentUniqueKey.substring(strParentUniqueKey.lastIndexOf(':') + 1);
    String[] tokens = complexAttrPath.split(":");
    // Property "080" equal to "019" selects getInTag; anything else reads getOutTag.
    final boolean isInputTag = "019".equals(attrParent.getProperty("080"));
    final StringBuffer getCode = new StringBuffer();
    getCode.append("((").append(generatedClassName).append(")").append(activityStepVarName).append(".").append("get");
    if (isInputTag) {
      getCode.append("In");
    } else {
      getCode.append("Out");
    }
    getCode.append("Tag(\"");
    // uniqueKey must have at least three ':'-separated tokens, and four when the third is blank;
    // in that case the tag is read directly by the fourth token.
    if ("".equals(tokens[2].trim())) {
      getCode.append(tokens[3]).append("\")");
      getCode.append("));");
      return getCode.toString();
    }

    getCode.append(attrParent.getID()).append("\")");
    getCode.insert(0, "(");
    getCode.append(")");
    boolean isFound = false;
    for (int i = 2; i < tokens.length; i++) {
      // Matching is case-insensitive and only the first token equal to the parent's last id
      // segment starts the getter chain; later tokens become getters, so ":x:P:a:b" with parent
      // "...:P" yields ".getA().getB()".
      if (strParentUniqueKey.equalsIgnoreCase(tokens[i]) && (!isFound)) {
        isFound = true;
        // Without default element support, the chain up to the parent of the last element is
        // wrapped as a null check, giving "(tag.getA() != null ? (tag.getA().getB()) : null)".
        if (!supportDefaultDataTypeElements) {

          for (int j = i + 1; j < (tokens.length - 1); j++) {
            getCode.append(".get").append(getAttrNameInCamelCase(tokens[j])).append("()");
          }
          getCode.append("!= null ? (((");
          getCode.append(generatedClassName).append(")").append(activityStepVarName).append(".").append("get");
          if (isInputTag) {
            getCode.append("In");
          } else {
            getCode.append("Out");
          }
          getCode.append("Tag(\"").append(attrParent.getID()).append("\")");
          getCode.insert(0, "(");
          getCode.append(")");
        }

      } else if (isFound) {
        getCode.append(".get").append(getAttrNameInCamelCase(tokens[i])).append("()");
      }
    }
    if (!supportDefaultDataTypeElements) {
      getCode.append(") : ").append(" null)");
    }
    getCode.append("));");

    return getCode.toString();
  }

  private void closeTxn(StringBuffer codeBlock) {
    // The catch is emitted only while closeTxnVar is set and the flag is cleared afterwards, so
    // each opened try gets exactly one catch.
    if (closeTxnVar) {
      codeBlock.append(LINESEP).append(" } catch(BankFusionException e) {");
      codeBlock.append(LINESEP).append(" try { ");
      codeBlock.append(LINESEP).append(" rollbackTransaction(); ");
      // A rollback failure is swallowed so the original BankFusionException is the one rethrown.
      codeBlock.append(LINESEP).append(" } catch(Exception e1) {").append(LINESEP).append(" }");
      codeBlock.append(LINESEP).append(" throw e;").append(LINESEP).append(" }");
      closeTxnVar = false;
    }
  }

  private void generateConditionalStepCode(Wrapper fatom, StringBuffer codeBlock, IStepCodeProvider codeProvider, StringBuffer valueCode,
      String stepVarName, String activityStepVarName) {
    String conditionalLogic = (String) fatom.getProperty("488");
    Attribute resultAttr = (Attribute) ((Hashtable) fatom.getProperty("020")).get("RESULT");
    StringBuffer parameterBlock = new StringBuffer();
    StringBuffer ifBlock = new StringBuffer();
    // RESULT is preset to 0, so it stays 0 when no condition holds or no expression could be
    // loaded.
    codeBlock.append(LINESEP).append(' ').append(
        CodeGenUtil.getSetCode(resultAttr, codeProvider, "new Integer(0)", true, true, activityStepVarName, stepVarName,
            supportDefaultDataTypeElements)).append(';');

    if (!"RuleLogic".equalsIgnoreCase(conditionalLogic)) {
      ArrayList expBuilderAL = (ArrayList) ((Attribute) ((Hashtable) fatom.getProperty("019"))
          .get("ExpressionBuilderArrayList")).getProperty("011");
      int index = 0;
      for (int idx = 0; idx < expBuilderAL.size(); idx++) {
        Attribute stepAttr = (Attribute) expBuilderAL.get(index);
        String expressionID = (String) stepAttr.getProperty("344");
        Wrapper expression = null;
        try {
          expression = bpCodeGeneratorDependancies.getExpressionProvider().getExpression(expressionID, messagingManager);
          CodeGenUtil.getMainAttribute(expression);
        } catch (BankFusionException e) {
          LOG.error(e.getStackTrace());
          // Only -2633 stops generation; any other expression load failure is logged and that
          // expression is skipped.
          if (e.getMessageNumber() == -2633) {
            throw new BankFusionException(e.getMessageNumber(), e.getMessage());
          }
          continue;
        }
        parameterBlock.append(LINESEP).append(
            CodeGenUtil.createExpressionParameters(fatom, expression, stepAttr, codeProvider, activityStepVarName, stepVarName,
                supportDefaultDataTypeElements));

        // Reassigning valueCode replaces only the local reference; the caller's buffer is not
        // changed.
        valueCode = new StringBuffer();
        valueCode.append(CodeGenUtil.getExpressionHelper(expression.getResourceID(), stepAttr.toString()));

        // The first condition opens the chain with "if" and later ones use "else if", so only the
        // first true expression sets RESULT, to its index.
        ifBlock.append(LINESEP).append((index == 0) ? "if" : "else if").append(" (((Boolean)").append(valueCode).append(").booleanValue()) {");
        ifBlock.append(LINESEP).append(activityStepVarName).append(".setInTag(\"").append(stepAttr.getName()).append("\", ((Boolean)").append(valueCode).append(
            ").booleanValue());");
        ifBlock.append(LINESEP).append(' ').append(
            CodeGenUtil.getSetCode(resultAttr, codeProvider, "new Integer(" + index + ")", true, true, activityStepVarName, stepVarName,
                supportDefaultDataTypeElements)).append(';');
        ifBlock.append(LINESEP).append(" }");
        index++;
      }
    } else {
      Attribute stepAttr = (Attribute) ((Hashtable) fatom.getProperty("019")).get("RuleTag");

      parameterBlock.append(LINESEP).append(
          CodeGenUtil.createRuleParameters(fatom, stepAttr, codeProvider, activityStepVarName, stepVarName, supportDefaultDataTypeElements));

      valueCode = new StringBuffer();
      ifBlock.append(LINESEP);

      ifBlock.append(CodeGenUtil.getRuleHelper(stepAttr.toString()));

      // The set code reads condResult, so the rule helper text appended just above must declare
      // it.
      ifBlock.append(LINESEP).append(' ').append(
          CodeGenUtil.getSetCode(resultAttr, codeProvider, "condResult.getResult()", true, true, activityStepVarName, stepVarName,
              supportDefaultDataTypeElements)).append(';');
    }
    codeBlock.append(parameterBlock).append(ifBlock);
  }


  /**
   * Generates the try/catch code around the step's process call that registers the handleable events of the
   * alternate flows, and appends the branching number logic to the business event handler body.
   * @param altFlows alternate flows of the step
   * @param handleBusinessEventMethodBody buffer receiving the branching number method body
   */
  protected void generateAlternateFlowCode(Wrapper fatom, StringBuffer codeBlock, IStepCodeProvider codeProvider, String stepVarName,
      String activityStepVarName, Hashtable altFlows, StringBuffer handleBusinessEventMethodBody ) {
    Enumeration altFlowsEnum;
    String notRegistered = null;
    String severity;
    altFlowsEnum = altFlows.elements();
    ArrayList altFlowList = new ArrayList();

    while (altFlowsEnum.hasMoreElements()) {
      altFlowList.add(altFlowsEnum.nextElement());
    }
    // Sorting fixes the flow order, and the same sorted list is handed to
    // generateBranchinNoMethodBody, so the branch number i+1 returned for an event always points
    // at the flow registered at position i here.
    Collections.sort(altFlowList);
    codeBlock.append(LINESEP).append(" try {");
    for (int i = 0; i < altFlowList.size(); i++) {
      AltFlowEventData flowtable = (AltFlowEventData) altFlowList.get(i);
      AltFlowEventData[] eventsList = flowtable.getChildren();
      for (int j = 0; j < eventsList.length; j++) {
        AltFlowEventData event = eventsList[j];
        String eventSubSystem = event.getEventSubSystem();
        // Integer.valueOf throws NumberFormatException if the event subsystem is not numeric.
        if (!registry.getSubsystemFactory().containsKey(Integer.valueOf(eventSubSystem))) {
          // Unregistered subsystems are collected as a comma-separated list, for example "12, 15",
          // so one exception reports all of them after the loop.
          notRegistered = (notRegistered != null && !notRegistered.equals("")) ? notRegistered.concat(", " + eventSubSystem) : eventSubSystem;
          continue;
        }
        String subSystemEventClass = registry.getEventsClass(Integer.valueOf(eventSubSystem));

        String eventId = event.getEventID();
        severity = event.getSeverity();
        String eventFqn = subSystemEventClass + '.' + eventId;
        // Only the registration call defaults a missing severity to "E"; the branching switch
        // reads the event's own severity.
        if (severity == null) {
          severity = "E";
        }
        codeBlock.append(LINESEP).append(
            new StringBuilder().append(" env.addHandleableEvent(getController().getMfRuntimeId(), ").append(eventFqn).append(",").append(
                "\"").append(severity).append("\"").append(");").toString());
      }
    }
    if ((notRegistered != null) && (!notRegistered.equals(""))) {
      // Message number -2633 is the one generateConditionalStepCode rethrows rather than skipping.
      throw new BankFusionException(-2633, "Alternate Flow Event Subsytem : " + notRegistered
          + " not registered.");
    }

    codeBlock.append(LINESEP).append(' ').append(stepVarName).append('.').append(
        codeProvider.getProcessMethodCall(fatom, activityStepVarName, stepVarName)).append(';');
    // Add catch block 
    StringBuffer buffer2 = new StringBuffer(120);
    buffer2.append(LINESEP).append("} catch (HandleableException e) {");
    // The failed transaction is rolled back and a fresh one begun, so the steps after the
    // alternate flow run in a new transaction.
    buffer2.append(LINESEP).append("rollbackTransaction();");
    buffer2.append(LINESEP).append("beginTransaction();");
    buffer2.append(LINESEP).append(activityStepVarName).append(".setBranchingNo(determineBranchingNo(e));");
    buffer2.append(LINESEP).append('}');
    codeBlock.append(CodeGenUtil.formatCode(buffer2.toString()));
    handleBusinessEventMethodBody.append(generateBranchinNoMethodBody(altFlowList,registry));
  }

  /**
   * @return Returns the currentIterationScope.
   */
  public IterationScope getCurrentIterationScope() {
    return currentIterationScope;
  }

  /**
   * @param currentIterationScope
   *          The currentIterationScope to set.
   */
  public void setCurrentIterationScope(IterationScope currentIterationScope) {
    this.currentIterationScope = currentIterationScope;
  }

  /**
   * @return Returns the errorCount.
   */
  public int getErrorCount() {
    return errorCount;
  }

  /**
   * @return Returns the warningCount.
   */
  public int getWarningCount() {
    return warningCount;
  }

  /**
   * @return Returns the bfgResource.
   */
  public IResource getBfgResource() {
    return bfgResource;
  }

  /**
   * @param bfgResource
   *          The bfgResource to set.
   */
  public void setBfgResource(IResource bfgResource) {
    this.bfgResource = bfgResource;
  }

  /**
   * @return Returns the splitInit.
   */
  public boolean isSplitInit() {
    return splitInit;
  }

  /**
   * @param bool
   *          The splitInit to set.
   */
  public void setSplitInit(boolean bool) {
    splitInit = bool;
  }

  /*
   * (non-Javadoc)
   *  @see org.eclipse.jdt.core.IProblemRequestor#acceptProblem(org.eclipse.jdt.core.compiler.IProblem)
   */
  public void acceptProblem(IProblem problem) {
    if (problem.isError()) {
      // Increment the error count, but not for the error whose message
      // starts with "_MF" followed by the process id.
      if (!problem.getMessage().startsWith("_MF" + bpID + ' ')) {
        errorCount++;
      }
    } else {
      warningCount++;
      // Only warnings can be collected as fixable; errors are never added to the list.
      if (CodeGenUtil.isFixableProblem(problem)) {
        fixableProblems.add(problem);
      }
    }
  }

  /*
   * (non-Javadoc)
   *  @see org.eclipse.jdt.core.IProblemRequestor#beginReporting()
   */
  public void beginReporting() {
    // Counts and fixable problems are reset per reporting round, so the getters reflect only the
    // latest compilation.
    errorCount = 0;
    warningCount = 0;
    fixableProblems.clear();
  }

  /*
   * (non-Javadoc)
   *  @see org.eclipse.jdt.core.IProblemRequestor#endReporting()
   */
  public void endReporting() {
  }

  /*
   * (non-Javadoc)
   *  @see org.eclipse.jdt.core.IProblemRequestor#isActive()
   */
  public boolean isActive() {
    return true;
  }

  /**
   * @return the methodGetEndFatomCode
   */
  public String getMethodGetEndFatomCode() {
    return methodGetEndFatomCode;
  }

  public String getPopulateAndGetEndFatom() {
    return populateAndGetEndFatom;
  }

  /**
   * @return the methodGetStartFatomCode
   */
  public String getMethodGetStartFatomCode() {
    return methodGetStartFatomCode;
  }

  /**
   * @return the pickData
   */
  public boolean isPickData() {
    return pickData;
  }

  /**
   * @param pickData
   *          the pickData to set
   */
  public void setPickData(boolean pickData) {
    this.pickData = pickData;
  }

  /**
   * @return the subProcessData
   */
  public String getSubProcessData() {
    return subProcessData;
  }

  /**
   * @param subProcessData
   *          the subProcessData to set
   */
  public void setSubProcessData(String subProcessData) {
    this.subProcessData = subProcessData;
  }

  private void addImportsPackage(Map imports) {
    // Only the keys are used as import names; the map must accept null values, which a Hashtable
    // does not.
    imports.put("java.awt.Color", null);
    imports.put("java.awt.Font", null);
    imports.put("com.fennomex.bankfusion.bpd.*", null);
    imports.put("java.sql.*", null);
    imports.put("com.fennomex.bankfusion.servercommon.expression.ExpressionHelper", null);
    imports.put("com.oblatro.bankfusion.common.runtime.toolkit.rules.IRuleExecutor", null);
    imports.put("com.fennomex.bankfusion.querybuilder.Query", null);
    imports.put("com.fennomex.bankfusion.validator.ValidatorHelper", null);
    imports.put("com.fennomex.bankfusion.core.attributes.Attribute", null);
    imports.put("com.fennomex.bankfusion.core.*", null);
    imports.put("com.fennomex.bankfusion.servercommon.*", null);
    imports.put("java.util.HashMap", null);
    imports.put("java.util.Hashtable", null);
    imports.put("java.util.Map", null);
    imports.put("java.util.ArrayList", null);
    imports.put("java.util.Vector", null);
    imports.put("com.fennomex.bankfusion.microflow.*", null);
    imports.put("com.fennomex.bankfusion.servercommon.microflow.*", null);
    imports.put("com.fennomex.bankfusion.utils.Utils", null);
    imports.put("java.math.BigDecimal", null);
    imports.put("com.fennomex.bankfusion.servercommon.commands.AbstractCommand", null);
    imports.put("com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment", null);
    imports.put("com.fennomex.bankfusion.messaging.core.*", null);
    imports.put("com.fennomex.bankfusion.messaging.transformations.*", null);
    imports.put("com.fennomex.bankfusion.messaging.transformations.email.*", null);
    imports.put("com.fennomex.bankfusion.messaging.transformations.xml.*", null);
    imports.put("com.fennomex.bankfusion.persistence.services.repository.IRepositoryService", null);
    imports.put("com.fennomex.bankfusion.servercommon.services.ServiceManager", null);
    imports.put("com.fennomex.bankfusion.servercommon.eventcodes.ServerCommonEventCodes", null);
    imports.put("com.oblatro.bankfusion.common.Wrapper", null);
    imports.put("com.fennomex.bankfusion.core.attributes.AttributeTypeFactory", null);
    imports.put("java.util.List", null);
    imports.put("com.fennomex.bankfusion.core.attributes.ComplexDataAttributes", null);
    imports.put("java.util.Iterator", null);
    imports.put("bf.com.oblatro.bankfusion.attributes.UserDefinedFld", null);
    imports.put("bf.com.oblatro.bankfusion.attributes.UserDefinedFields", null);
    imports.put("com.oblatro.bankfusion.common.UDFTagInformation",null);
  }
  private StringBuffer createRepositoryServiceReference(){
		   StringBuffer buffer = new StringBuffer(120);
		   buffer.append(LINESEP).append("IRepositoryService repositoryService = (IRepositoryService)ServiceManager.getService(ServiceManager.REPOSITORY_SERVICE);");
		   buffer.append(LINESEP);
		   return buffer;
	   }
  
  private StringBuffer generateBranchinNoMethodBody(List altFlowList,ISubsystemFactoryRegistry registry) {
    StringBuffer buffer = new StringBuffer();
    generateBranchinNoMethodBodyForSeverity(altFlowList,registry, buffer, EventHolder.EventSeverity.Error);
    generateBranchinNoMethodBodyForSeverity(altFlowList, registry, buffer, EventHolder.EventSeverity.Warning);
    generateBranchinNoMethodBodyForSeverity(altFlowList,registry, buffer, EventHolder.EventSeverity.Info);
    // Reached only when the exception's severity string matches none of Error, Warning or Info,
    // because every matching block returns from its default case.
    buffer.append(LINESEP).append("  return -1;");
  
    return buffer;
  }

  private void generateBranchinNoMethodBodyForSeverity(List altFlowList, ISubsystemFactoryRegistry registry,StringBuffer buffer,
      EventHolder.EventSeverity severity) {
    String severityString = severity.getSeverityString();
    // The generated text refers to a variable named ex, so the method body this is appended into
    // must declare ex with getSeverityString() and getMessageNumber().
    buffer.append(LINESEP).append("if(\"" + severityString + "\".equals(ex.getSeverityString())) {");
    
	  buffer.append(LINESEP).append("switch (ex.getMessageNumber()) {");
    int defaultFlowIndex = -1;
    for (int i = 0; i < altFlowList.size(); i++) {
      AltFlowEventData flowtable = (AltFlowEventData) altFlowList.get(i);
      AltFlowEventData[] eventsList = flowtable.getChildren();
      boolean casesAdded=false;
      for (int index = 0; index < eventsList.length; index++) {
        AltFlowEventData currentEvent =  eventsList[index];
        // Events whose severity differs from this pass are skipped, so each event lands in exactly
        // one of the three severity blocks.
        if (!severity.equals(EventHolder.EventSeverity.fromString(currentEvent.getSeverity()))) {
          continue;
        }
        // This event marks the flow taken by default
        if (10300082 == currentEvent.getEventNumber()) {
          defaultFlowIndex = i;
          continue;
        }
        casesAdded=true;
        String subSystemEventClass = registry.getEventsClass(Integer.valueOf(currentEvent.getEventSubSystem()));
        buffer.append(LINESEP).append("case "+subSystemEventClass+'.');
        buffer.append(currentEvent.getEventID());
        buffer.append(':');
      }
      // A flow with no matching non-default events emits no case labels, so no empty return block
      // is produced.
      if(casesAdded) {
	      buffer.append('{');
	      // Branch numbers are 1-based: with sorted flows [A, B] and an Error event X in B, this
	      // emits "case Cls.X: { return 2; }".
	      buffer.append(LINESEP).append("  return "+(i+1)+';');
	      buffer.append(LINESEP).append(
		'}');     
      }
    }
    buffer.append(LINESEP);
    buffer.append("default : {"); 	
    buffer.append(LINESEP).append(
	"  return "+(defaultFlowIndex==-1 ? defaultFlowIndex : defaultFlowIndex+1)+';');
    buffer.append(LINESEP).append(
	'}');
    buffer.append(LINESEP).append(
    '}');    
    buffer.append(LINESEP).append(
    '}');    
  }

  /**
   * Returns the java code corresponding to getting the XML data mapped to the input DCea of the Business Process 
   * @param attr Input attribute of the Update Instance Fatom to which XML tag data is being mapped.
   * @param msgInAttr XML attribute which is being mapped. 
   * @param msgMappings All the XML mappings of the instance action group
   * @param uniqueKey Unique key of the attribute which is getting mapped to
   * @param codeProvider Code generated for getting set the XML attribute to the instance
   * @param activityStepVarName The variable name of Activity instance
   * @param stepVarName The variable name of the step
   * @return the generated set code for the mapped attributes
   */
  private String getXMLMsgCode(Attribute attr, Attribute msgInAttr, Hashtable msgMappings, String uniqueKey, 
		 IStepCodeProvider codeProvider, String activityStepVarName,String stepVarName) {
	  
	  final StringBuffer codeBlock = new StringBuffer();
	  String msgMappedUniqueKey = null;
	  // Generated code reads the request message from this variable, for example "step1_req".
	  String reqMsgVarName = activityStepVarName + "_req";
	  // With no mappings the result is an empty string.
	  if(msgMappings != null) {
		  Enumeration enumMapKeys = msgMappings.keys();
		  while(enumMapKeys.hasMoreElements()) {
			  String msgMappingKey = (String)enumMapKeys.nextElement();
			  ArrayList list = (ArrayList)msgMappings.get(msgMappingKey);
			  // Every mapping key whose list contains uniqueKey appends its own set code, so a key
			  // mapped from several XML sources produces several statements.
			  if(list != null && list.contains(uniqueKey)) {
				   msgMappedUniqueKey = msgMappingKey;
			  		// A complex XML source uses the complex getter; a complex target with a simple
			  		// source converts via Utils.get<Type>Value; simple to simple passes the
			  		// request variable directly.
			  		if(DataType.COMPLEX.equals(msgInAttr.getDataType())) {
				  		final String strGetCode = CodeGenUtil.getComplexTypeGetterCodeForXML(msgInAttr,msgMappedUniqueKey,reqMsgVarName);
				  		final String strSetCode = CodeGenUtil.getSetCode(attr, codeProvider, "state.popDynamicData(\"" + uniqueKey +"\")",  true, false,
								activityStepVarName, stepVarName,true,strGetCode,supportDefaultDataTypeElements);
						codeBlock.append(strSetCode);
					  	codeBlock.append(';');
			  		} else {
						 String strCode = "";
						if(DataType.COMPLEX.equals(attr.getDataType())) {
						String strGetCode = "Utils.get" + BPDUtil.getExpressionlessType(msgInAttr) + "Value(" + reqMsgVarName + ")" ;
						strCode = CodeGenUtil.getSetCode(attr, codeProvider, "state.popDynamicData(\"" + uniqueKey +"\")",  true, false, activityStepVarName,
								stepVarName,true,strGetCode,supportDefaultDataTypeElements) + ';'; 
							
						}else{
						strCode = CodeGenUtil.getSetCode(attr ,codeProvider, reqMsgVarName, true, false, activityStepVarName,
						stepVarName,true,reqMsgVarName,supportDefaultDataTypeElements) + ';';
						}
					  	codeBlock.append(strCode);
			  		}
			  }
		  }
	  }
	  return codeBlock.toString();
  }
}
