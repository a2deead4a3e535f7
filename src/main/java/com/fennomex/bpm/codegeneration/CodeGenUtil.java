/*
 * Generates Java source text as strings for business process steps: tag getter and setter
 * expressions, literal forms of default values, initialisation code for complex-typed objects,
 * expression and rule invocation blocks, and file headers. formatCode passes finished text through
 * the Eclipse JDT formatter. Every member is static, and most builders either append to a
 * StringBuffer passed in or return a fresh String that callers splice into larger generated
 * methods. Several builders share mutable static state: the helper-method counters and the maps
 * that receive helper bodies (installed through their setters before use), the uniqueKeyList that
 * the three-argument getComplexTypeInitCode resets for the four-argument overload, the
 * hasExprMapping flag, and openCount for nested null-check blocks. Because that state is static,
 * concurrent generation runs would share it, and the counters keep growing until a caller resets
 * them.
 */
package com.fennomex.bpm.codegeneration;

import com.oblatro.bankfusion.cache.impl.BPDCacheFactoryImpl;
import com.oblatro.bankfusion.common.util.BankFusionPropertySupport;
import com.fennomex.bankfusion.activitystepeditor.utils.BPDHelper;
import com.oblatro.bankfusion.common.util.BankFusionResourceSupport;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.messaging.MessageDescriptorWrapper;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.BFUndefined;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.BankFusionObject;
import com.fennomex.bankfusion.core.CommonConstants;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.ExtensionPointHelper;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.UIDisplayType;
import com.fennomex.bankfusion.core.VectorTable;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.core.attributes.ComplexDataAttributes;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.messaging.transformations.email.EmailGroup;
import com.fennomex.bankfusion.messaging.transformations.email.EmailName;
import com.fennomex.bankfusion.querybuilder.Query;
import com.fennomex.bankfusion.querybuilder.QueryLine;
import com.fennomex.bankfusion.utils.Utils;
import com.fennomex.bpm.codegeneration.providers.BusinessProcessProvider;
import com.fennomex.bpm.codegeneration.providers.DynamicTagStepProvider;
import com.fennomex.bpm.codegeneration.providers.IStepCodeProvider;
import com.fennomex.bpm.codegeneration.providers.ProcessableStepProvider;
import com.fennomex.bpm.codegeneration.providers.SimpleExpressionProvider;
import com.fennomex.bpm.codegeneration.providers.SimpleFeatureProvider;
import com.fennomex.bpm.codegeneration.providers.SimpleFilterProvider;
import com.fennomex.framework.pde.FennomexPDEPlugin;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.osgi.framework.Bundle;

/**
 * <BR>
 * It holds util methods required for code generation. Also new methods can be added to generate
 * code.<BR>
 * 
 */
public class CodeGenUtil {

    /**
     * Prefix for the Byte constructor call that getStringRepresentaion emits; the value's text
     * goes in quotes after it, so Byte 7 becomes new Byte("7").
     */
    private static final String NEW_BYTE_STR = "new Byte("; //$NON-NLS-1$
    private static final String NEW_OBJECT_STR = "new "; //$NON-NLS-1$

    /**
     * Literal text emitted for Java null. getStringRepresentaion uses it for null and BFUndefined
     * values, and getComplexTypeInitCode uses it for optional children left unset.
     */
    private static final String NULL = "null"; //$NON-NLS-1$

    private static final transient Log LOG = LogFactory.getLog(CodeGenUtil.class);
    /**
     * Host line separator, read once at class load. It is baked into DEEP_CAST_TEMPL and many
     * generated fragments, so generated source uses the line endings of the machine that generated
     * it.
     */
    private static final String LINESEP = System
            .getProperty("line.separator");

    /**
     * Suffixes joined to a step or attribute name to name the generated maps. For step Calc and
     * rule R1, createMappingInVar gives Calc_R1_InputTags and createDrlNamesVar gives
     * Calc_R1_DrlNames.
     */
    private static final String INPUT_TAGS_SUFFIX = "_InputTags"; //$NON-NLS-1$
    private static final String DRL_NAMES_SUFFIX = "_DrlNames"; //$NON-NLS-1$
    /**
     * Spliced between a get or set prefix and TAG to form tag accessor calls:
     * step.getInTag("Rate") for input tags and step.setOutTag("Rate", ...) for every other tag
     * kind.
     */
    private static final String VAR_IN = "In";
    private static final String OUT = "Out";
    private static final String UNDERSCORE = "_"; //$NON-NLS-1$
    private static final String QUOTE = "\""; //$NON-NLS-1$
    private static final String SQUARE_BRACES = "[]"; //$NON-NLS-1$
    private static final String SPACE = " "; //$NON-NLS-1$
    private static final String COMMA_SPACE = ", "; //$NON-NLS-1$
    private static final String QUOTE_COMMA_SPACE = "\", "; //$NON-NLS-1$
    private static final String BRACKET_SEMICOLON = ");"; //$NON-NLS-1$
    /**
     * deriveClassName looks for DESCRIPTORS as a package segment and DESCRIPTOR as a class-name
     * suffix. The two differ in the case of their first letter, so "descriptors." never matches
     * the search for "Descriptor".
     */
    private static final String DESCRIPTOR = "Descriptor"; //$NON-NLS-1$
    private static final String DESCRIPTORS = "descriptors."; //$NON-NLS-1$
    private static final String GET_EXPRESSION = "getExpression(): "; //$NON-NLS-1$

    /**
     * Template for copying an untyped Object[] into a typed array; getDeepCastCode replaces
     * VAR_SRC, VAR_TGT, SRC_CODE and TGT_TYPE. The if block it opens is not closed here.
     * getComplexTypeSetterCode appends the setter call and the closing brace after it, so the copy
     * and the set run only when the source array is non-null.
     */
    private static final String DEEP_CAST_TEMPL =
            "Object[] VAR_SRC = (Object[])SRC_CODE;" + LINESEP + //$NON-NLS-1$
                    "if (VAR_SRC != null) {" + LINESEP + //$NON-NLS-1$
                    "TGT_TYPE[] VAR_TGT = new TGT_TYPE[VAR_SRC.length];" + LINESEP + //$NON-NLS-1$
                    "for (int i=0; i<VAR_SRC.length; i++) {" + LINESEP + //$NON-NLS-1$
                    "VAR_TGT[i] = (TGT_TYPE)VAR_SRC[i];" + LINESEP + //$NON-NLS-1$
                    '}';

    /**
     * Receives every expression attribute key found by getExpAttributesList. Nothing in this class
     * clears it, so keys accumulate across calls for the life of the class.
     */
    private static List allPrntExpAtrList = new ArrayList();
    /**
     * Set through setHasExprMapping. While true, getComplexTypeSetterCode sets a multi-occurrence
     * complex child through the deep-cast template instead of a direct array cast. The flag keeps
     * its last value until it is changed.
     */
    private static boolean hasExprMapping = false;

    /**
     * Counter and code map for helper methods named convertVectorToCollectionPop_N. Each
     * convertVectorToCollection call increments the counter and stores the body under the new
     * value, so the name in the emitted call and the stored key agree. The map is null until
     * setVectorToCollCodeList installs one.
     */
    private static int vectToCollCnt = 0;
    private static HashMap vectToCollList;

    /**
     * The same pairing for subprocess helpers named convertVectorToCollectionSubProcess_N; their
     * map is installed through setVectorToCollCodeSubProcs.
     */
    private static int vectToCollSPCnt = 0;
    private static HashMap vectToCollSPCode;

    /**
     * Counter behind the convertCollToVectSubProcess_N call names. The map beside it is only read
     * and written through its getter and setter in this class.
     */
    private static int collToVectSPCnt = 0;
    private static HashMap colToVecCodeSPMap;

    /**
     * Method-name prefixes for generated accessors; getAttrNameInCamelCase supplies the rest, so
     * child city yields .setCity, .getCity or .addCity.
     */
    private static final String ADDPREFIX = ".add"; //$NON-NLS-1$
    private static final String SETPREFIX = ".set"; //$NON-NLS-1$
    private static final String GETPREFIX = ".get"; //$NON-NLS-1$

    /**
     * Names of shared zero constants. getStringRepresentaion returns these whenever a value equals
     * the matching CommonConstants zero, so generated code refers to the constant instead of
     * constructing a new zero for each default.
     */
    private static final String SHORT_ZERO = "CommonConstants.SHORT_ZERO"; //$NON-NLS-1$
    private static final String EMPTY_STRING = "CommonConstants.EMPTY_STRING"; //$NON-NLS-1$
    private static final String BIGDECIMAL_ZERO = "CommonConstants.BIGDECIMAL_ZERO"; //$NON-NLS-1$
    private static final String LONG_ZERO = "CommonConstants.LONG_ZERO"; //$NON-NLS-1$
    private static final String FLOAT_ZERO = "CommonConstants.FLOAT_ZERO"; //$NON-NLS-1$
    private static final String DOUBLE_ZERO = "CommonConstants.DOUBLE_ZERO"; //$NON-NLS-1$
    private static final String INTEGER_ZERO = "CommonConstants.INTEGER_ZERO"; //$NON-NLS-1$

    /**
     * Completes a tag accessor name and opens the quoted tag name, so get + In + TAG + Rate + the
     * closing text gives getInTag("Rate").
     */
    private static final String TAG = "Tag(\""; //$NON-NLS-1$

    /**
     * Used to emit conversion calls of the form Utils.get<type>Value(...); the middle part is the
     * attribute's expressionless data type.
     */
    private static final String UTILS = "Utils"; //$NON-NLS-1$
    private static final String VALUE = "Value"; //$NON-NLS-1$

    /**
     * Output counterpart of INPUT_TAGS_SUFFIX. getRuleHelper and createRuleParameters must build
     * the same map name from the same attribute text, or the generated call refers to an
     * undeclared variable.
     */
    private static final String OUTPUT_TAGS_SUFFIX = "_OutputTags"; //$NON-NLS-1$
    /**
     * Number of if blocks opened by generateComplexTypeNullCheckCode that still need a closing
     * brace. Being static, it starts each call wherever the previous call left it. Within a call
     * every increment happens in the branch that also sets isFlag, and the closing loop for that
     * flag brings it back to zero.
     */
    private static int openCount = 0;
    /**
     * Rule executor class name, read once from the server property at class load. getRuleHelper
     * emits it and setRuleExecutorClass replaces it; ruleHelperExecute ignores this field and
     * reads its own value from a properties file on each call.
     */
    private static String ruleExecutorClass = BankFusionPropertySupport.getServerProperty("RuleExecutorClass"); //$NON-NLS-1$

    /**
     * Unique keys of the direct children of the attribute passed to the outermost
     * getComplexTypeInitCode call. Optional complex children found in this list are still
     * instantiated instead of being set to null.
     */
    private static ArrayList<String> uniqueKeyList;

    protected static final String OUTPUTSTRING = "Output"; //$NON-NLS-1$
    protected static final String INPUTSTRING = "Input"; //$NON-NLS-1$
    private static final String HASHMAP = "HashMap "; //$NON-NLS-1$
    private static final String DOT_PUT = ".put("; //$NON-NLS-1$
    private static final String BRACKETS_SEMICOLON = "();"; //$NON-NLS-1$

    public CodeGenUtil() {
        super();
    }

    /**
     * This method will return the formatted java code according to the eclipse formatter settings
     */
    public static String formatCode(String code) {
        // Formats with an initial indentation of one level.
        return formatCode(code, 1);
    }

    /**
     * This method will return the formatted java code
     * 
     * @param code        -
     *                         the java code to format
     * @param indentLevel -
     *                         the initial indentation level used for the formatted code
     */
    public static String formatCode(String code, int indentLevel) {
        // The original text is loaded into a JFace Document so the formatter's edit can be applied
        // in place and read back with get().
        Document document = new Document(code);
        // With a null options map the JDT formatter uses the current JavaCore options, so the
        // result follows the workspace formatter settings. Kind 0 lets the formatter decide
        // whether the text is a compilation unit, class body, statements or an expression. The
        // whole string is formatted.
        TextEdit txtEdit =
                ToolFactory.createCodeFormatter(null).format(
                        0,
                        code,
                        0,
                        code.length(),
                        indentLevel,
                        System.getProperty("line.separator")); //$NON-NLS-1$
        try {
            // The formatter returns no edit when it cannot parse the text. The input is then
            // returned unchanged, so a syntax error in generated code does not stop generation at
            // this point.
            if (txtEdit == null) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Cosmetic Formatting Error"); //$NON-NLS-1$
                }
                return code;
            }

            txtEdit.apply(document);
        } catch (MalformedTreeException e) {
            // Edit failures also fall back to the unformatted input; callers cannot tell from the
            // result alone whether formatting was applied.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Malformed Tree Exception occurred while formatting code: " + e.getLocalizedMessage()); //$NON-NLS-1$
            }
            return code;
        } catch (BadLocationException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Bad Location Exception occurred while formatting code: " + e.getLocalizedMessage()); //$NON-NLS-1$
            }
            return code;
        }
        return document.get();
    }

    /**
     * A utility method to get the attribute which has to be mapped to the main expression
     */
    public static Attribute getMainAttribute(Wrapper expression) {

        // Property "006" holds the child attribute table. A missing table is treated as empty, so
        // the lookup below returns null rather than throwing.
        Hashtable attributes = (Hashtable) expression.getProperty("006"); //$NON-NLS-1$
        if (attributes == null) {
            attributes = new Hashtable();
        }

        // Returns the entry stored under the literal key Attribute; if that entry is absent the
        // result is also null.
        return (Attribute) attributes.get("Attribute");
    }

    /**
     * Method to evaluate the expression attributes.
     * 
     * @param fatom
     * @param codeBlock
     * @param currentItrScope
     * @param codeProvider
     * @param messagingManager
     * @throws BankFusionException
     */

    public static void evaluateExpressions(Wrapper fatom, StringBuffer codeBlock, IterationScope currentItrScope, IStepCodeProvider codeProvider, String activityStepName, String stepVarName, IMessagingManager messagingManager, boolean supportDefaultDataTypeElements)
            throws BankFusionException {
        // Property "209" gives the step's attributes in evaluation order; when it is absent
        // nothing is appended.
        ArrayList orderList = (ArrayList) fatom.getProperty("209"); //$NON-NLS-1$
        if (orderList == null) {
            return;
        }

        // Statements are generated in list order, so a later expression's input reads run after
        // the set calls of earlier expressions in the same step.
        for (int i = 0; i < orderList.size(); i++) {
            Attribute stepAttribute = (Attribute) orderList.get(i);
            String expressionID = (String) stepAttribute.getProperty("344");  //$NON-NLS-1$
            String stepAttrUniqueKey = stepAttribute.getUniqueKey();
            Hashtable propMapping = (Hashtable) stepAttribute.getProperty("022"); //$NON-NLS-1$
            // Only visible attributes whose property "009" is EXPRESSION produce code; that
            // property must be present, since equals is called on it.
            if (stepAttribute.getProperty("009").equals(DataType.EXPRESSION) && !stepAttribute.isHidden()) //$NON-NLS-1$
            {

                // Key for the attribute's stored previous result, quoted so it can be used as a
                // string literal in generated code: unique key S1:Total gives "ED_S1:Total".
                StringBuffer expKey = new StringBuffer();
                expKey.append(QUOTE).append("ED_"/*expression dynamic data*/).append(stepAttrUniqueKey).append(QUOTE);
                boolean selfRef = false;
                // Inside an iteration, an expression whose own mapping table (property "022")
                // lists its own unique key refers to itself. The generated code then first
                // restores the value that the previous pass stored. propMapping must not be null
                // whenever an iteration scope is given.
                if (currentItrScope != null && propMapping.containsKey(stepAttrUniqueKey)) {
                    codeBlock.append(LINESEP).append("if (state.peekDynamicData(").append(expKey).append(") != null) {");  //$NON-NLS-1$//$NON-NLS-2$
                    StringBuffer valueCode = new StringBuffer();
                    valueCode.append("state.peekDynamicData(").append(expKey).append(')'); //$NON-NLS-1$
                    codeBlock
                            .append(LINESEP)
                            .append(getSetCode(stepAttribute, codeProvider, valueCode.toString(), true, false, activityStepName, stepVarName, supportDefaultDataTypeElements))
                            .append(';');
                    codeBlock.append(LINESEP).append("\n}"); //$NON-NLS-1$
                    // The key is registered with the scope without its quotes; substring drops the
                    // first and last characters.
                    currentItrScope.addToDescopeList(expKey.substring(1, expKey.length() - 1));
                    selfRef = true;
                }

                // The emitted order is: declare and fill the input map, then call ExpressionHelper
                // and set the tag. getExpressionHelper and createExpressionParameters both derive
                // the map variable from stepAttribute.toString(), so the two names match.
                codeBlock
                        .append(LINESEP)
                        .append(createExpressionParameters(fatom, null, stepAttribute, codeProvider, activityStepName, stepVarName, supportDefaultDataTypeElements));
                StringBuffer valueCode = new StringBuffer();
                valueCode.append(getExpressionHelper(expressionID, stepAttribute.toString()));
                codeBlock
                        .append(LINESEP)
                        .append(getSetCode(stepAttribute, codeProvider, valueCode.toString(), true, true, activityStepName, stepVarName, supportDefaultDataTypeElements));
                codeBlock.append(';');

                // For a self-referencing expression, the new result is stored under the same key
                // after the set, so the next pass can restore it.
                if (selfRef) {
                    codeBlock.append(LINESEP);
                    codeBlock.append("state.storeDynamicData("); //$NON-NLS-1$
                    codeBlock.append(expKey);
                    codeBlock.append(COMMA_SPACE);
                    codeBlock
                            .append(getGetCode(stepAttribute, codeProvider, activityStepName, stepVarName, supportDefaultDataTypeElements));
                    codeBlock.append(");");  //$NON-NLS-1$
                }

            }
        }
    }

    /**
     * For each input tag (fatom property "019") whose data type prints as RULE, emits in order:
     * the input map, the output map with fresh complex objects, a table of rule file names, and
     * the executor call that writes the result into the rule tag. The input tag table must exist.
     * A Hashtable has no defined order, so ruleIndex follows its enumeration order.
     */
    public static void evaluateRuleCode(Wrapper fatom, StringBuffer codeBlock, IterationScope currentItrScope, IStepCodeProvider codeProvider, String activityStepName, String stepVarName, IMessagingManager messagingManager, boolean supportDefaultDataTypeElements)
            throws BankFusionException {
        Hashtable inputTags = (Hashtable) fatom.getProperty("019");
        Enumeration enums = inputTags.keys();
        Attribute attr = null;
        DataType dataTypeObj = null;
        String dataType = null;

        StringBuffer mappingInVar = new StringBuffer();
        StringBuffer mappingOutVar = new StringBuffer();
        StringBuffer drlsVar = new StringBuffer();
        int ruleIndex = 0;
        while (enums.hasMoreElements()) {
            Object key = enums.nextElement();
            attr = (Attribute) inputTags.get(key);
            // The data type comes from the attribute metadata entry "009"; attributes without one
            // are skipped.
            dataTypeObj = (DataType) attr.getMetaData().get("009"); //$NON-NLS-1$
            if (dataTypeObj != null) {
                dataType = String.valueOf(dataTypeObj);

                // The printed data type is compared case-insensitively; once it must equal RULE,
                // the empty-string test adds nothing.
                if (null != dataType && !("".equalsIgnoreCase(dataType)) && dataType.equalsIgnoreCase("RULE")) {
                    String ruleName = (String) attr.getMetaData().get("004");
                    // The three variable names are appended to buffers created once before the
                    // loop. They are built from the step's property "004" and the rule name in
                    // metadata "004".
                    createMappingInVar(ruleName, fatom, mappingInVar);
                    Hashtable mapping = (Hashtable) attr.getMetaData().get("022");
                    StringBuffer buffer = createInputRuleMappings(activityStepName, mapping, mappingInVar.toString());
                    codeBlock.append(buffer);

                    createMappingOutVar(ruleName, fatom, mappingOutVar);
                    // Output tags come from the step's metadata "020". createOutputRuleMappings
                    // also rewrites each output tag's metadata.
                    codeBlock.append(createOutputRuleMappings(ruleIndex, mappingOutVar, (Hashtable) fatom.getMetaData().get("020")));

                    createDrlNamesVar(ruleName, fatom, drlsVar);
                    Hashtable drlNames = (Hashtable) attr.getMetaData().get("486");
                    buffer = createDrlNames(drlNames, drlsVar.toString());
                    codeBlock.append(buffer);
                    // ruleIndex keeps the executor and output-object variable names unique per
                    // rule within one generated block, e.g. ruleExecutor_0 and then
                    // ruleExecutor_1.
                    codeBlock.append(ruleHelperExecute(ruleIndex, mappingInVar, mappingOutVar, activityStepName, drlsVar.toString(), ruleName));
                    ruleIndex++;

                }
            }
        }

    }

    /**
     * Declares a HashMap under mappingOutVar. For each output tag it creates and initialises an
     * instance of the tag's generated class and puts it in the map under the tag key. Each output
     * tag's metadata is changed in place: "018" gains a RULE_ prefix, and a second call adds
     * another one; "011" records the map variable, which retrieveRuleOutputTags reads later.
     */
    private static StringBuffer createOutputRuleMappings(int ruleIndex, StringBuffer mappingOutVar, Hashtable mappingAndDRLS) {
        StringBuffer code = new StringBuffer(40);
        code.append(LINESEP);
        code.append(HASHMAP); //$NON-NLS-1$
        code.append(mappingOutVar);
        code.append(" =  new HashMap();"); //$NON-NLS-1$
        code.append(LINESEP);
        Enumeration enums = mappingAndDRLS.keys();
        while (enums.hasMoreElements()) {
            Object key = enums.nextElement();
            Attribute outTagsAttr = (Attribute) mappingAndDRLS.get(key);
            String displayName = (String) outTagsAttr.getMetaData().get("018");
            outTagsAttr.getMetaData().put("018", "RULE_" + displayName);
            outTagsAttr.getMetaData().put("011", mappingOutVar);

            // The local name is the tag's unique key plus the rule index: key S1:Result with rule
            // 0 gives var_S1_Result_0, so two rules that map the same tag do not clash.
            String complexVarName = getVarName(outTagsAttr.getUniqueKey());
            complexVarName = complexVarName.concat(UNDERSCORE).concat(String.valueOf(ruleIndex));

            // Creating a new Object
            code.append("\n").append((String) outTagsAttr.getProperty("393")).append(SPACE).append(complexVarName)
                    .append("=").append(" new " + (String) outTagsAttr.getProperty("393") + "();")
                    .append(getComplexTypeInitCode(outTagsAttr, complexVarName, true));
            // The map key is the tag key exactly as stored, quoted without escaping.
            setOutputRuleValuesInHash(key, mappingOutVar, complexVarName, code);
        }

        return code;
    }

    /**
     * Emits one put statement; key Result and variable var_S1_Result_0 give outVar.put("Result",
     * var_S1_Result_0);
     */
    private static void setOutputRuleValuesInHash(Object key, StringBuffer mappingOutVar, String complexVarName, StringBuffer code) {
        code.append(LINESEP);
        code.append(mappingOutVar).append(DOT_PUT).append(QUOTE).append(key).append(QUOTE); //$NON-NLS-1$
        code.append(", ").append(complexVarName).append(BRACKET_SEMICOLON);
        code.append(LINESEP);

    }

    /**
     * Declares a Hashtable and adds one entry per rule file. Keys and values are quoted raw, so
     * they must not contain double quotes or backslashes.
     */
    private static StringBuffer createDrlNames(Hashtable mappingAndDRLS, String extVar) {
        StringBuffer code = new StringBuffer(30);
        code.append(LINESEP);
        code.append("Hashtable "); //$NON-NLS-1$
        code.append(extVar);
        code.append(" =  new Hashtable();"); //$NON-NLS-1$
        Enumeration enums = mappingAndDRLS.keys();
        while (enums.hasMoreElements()) {
            Object key = enums.nextElement();
            String drl = (String) mappingAndDRLS.get(key);
            setDrlsInMap(key, drl, code, extVar);
        }
        return code;
    }

    /**
     * For every mapping entry, emits one put per mapped name that does not start with OUTPUT_,
     * each copying the input tag named by the key. Two such names under one key produce two
     * identical puts. Unlike the output map, this declaration has no leading line separator.
     */
    private static StringBuffer createInputRuleMappings(String activityStepName, Hashtable mappingAndDRLS, String extVar) {
        StringBuffer code = new StringBuffer(30);
        code.append(HASHMAP); //$NON-NLS-1$
        code.append(extVar); //$NON-NLS-1$
        code.append(" =  new HashMap();"); //$NON-NLS-1$
        ArrayList attr = null;
        String value = null;
        Enumeration enums = mappingAndDRLS.keys();
        while (enums.hasMoreElements()) {
            Object key = enums.nextElement();
            attr = (ArrayList) mappingAndDRLS.get(key);
            for (int i = 0; i < attr.size(); i++) {
                value = (String) attr.get(i);
                // Mapped names that start with OUTPUT_ get no input entry.
                if (!value.startsWith("OUTPUT_")) {
                    setInputVarParams(key, code, extVar, activityStepName);
                }
            }
        }
        return code;
    }

    /**
     * @param key
     * @param value
     * @param code
     * @param extVar
     */
    private static void setDrlsInMap(Object key, String value, StringBuffer code, String extVar) {
        // For key rules and value a.drl, emits extVar.put("rules","a.drl");
        code.append(LINESEP);
        code.append(extVar);
        code.append(DOT_PUT).append(QUOTE).append(key).append("\",\"").append(value)
                .append("\");");
        code.append(LINESEP);

    }

    /**
     * @param key
     * @param code
     * @param extVar
     */
    private static void setInputVarParams(Object key, StringBuffer code, String extVar, String activityStepName) {
        // Adds a trailing line separator; the statement itself comes from storeRuleParamsInMap.
        storeRuleParamsInMap(key, code, extVar, activityStepName);
        code.append(LINESEP);
    }

    /**
     * Emits the executor declaration and the call that stores the execute result in the rule's
     * input tag, e.g. IRuleExecutor ruleExecutor_0 = new X();step.setInTag("R1",
     * ruleExecutor_0.execute(drls, in, out)); with both statements on one line.
     */
    private static StringBuffer ruleHelperExecute(int ruleIndex, StringBuffer mappingInVar, StringBuffer mappingOutVar, String activityStepName, String drlsVar, String ruleName) {
        // The executor class is re-read from conf/serverstartup.properties on each call, with an
        // empty default. This local hides the static field of the same name, so
        // setRuleExecutorClass has no effect here.
        String ruleExecutorClass = BankFusionPropertySupport.getProperty("conf/serverstartup.properties", "RuleExecutorClass", "");
        StringBuffer code = new StringBuffer(40);
        String ruleExecVar = "ruleExecutor_" + ruleIndex;
        code.append("IRuleExecutor ").append(ruleExecVar); //$NON-NLS-1$
        code.append(" = new " + ruleExecutorClass + "();"); //$NON-NLS-1$
        code.append(activityStepName);
        code.append(SETPREFIX);
        code.append(VAR_IN);
        code.append(TAG).append(ruleName).append(QUOTE); //$NON-NLS-1$
        code.append(COMMA_SPACE);
        code.append(ruleExecVar).append(".execute("); //$NON-NLS-1$
        code.append(drlsVar).append(COMMA_SPACE);
        code.append(mappingInVar).append(COMMA_SPACE).append(mappingOutVar);
        code.append("));"); //$NON-NLS-1$
        code.append(LINESEP).append(LINESEP); //$NON-NLS-1$
        return code;
    }

    /**
     * Emits one statement copying an input tag into the map: key amt, map M and step step give
     * M.put("amt",step.getInTag("amt"));
     */
    private static void storeRuleParamsInMap(Object key, StringBuffer code, String inTagVar, String activityStepName) {
        code.append(LINESEP);

        code.append(inTagVar);
        code.append(DOT_PUT).append(QUOTE).append(key).append("\",");
        code.append(activityStepName);
        code.append(GETPREFIX);
        code.append(VAR_IN);
        code.append(TAG).append(key).append("\"));");
        code.append(LINESEP);
    }

    /**
     * Builds <step name>_<rule name>_InputTags from the step's property "004". Neither part passes
     * through rectifyVarName, so both must already be valid identifier text.
     */
    private static void createMappingInVar(String ruleName, Wrapper fatom, StringBuffer inTagsVar) {
        String name = (String) fatom.getProperty("004");
        inTagsVar.append(name).append(UNDERSCORE).append(ruleName).append(INPUT_TAGS_SUFFIX);
    }

    /**
     * Output map name, built the same way with the _OutputTags suffix.
     */
    private static void createMappingOutVar(String ruleName, Wrapper fatom, StringBuffer inTagsVar) {
        String name = (String) fatom.getProperty("004");
        inTagsVar.append(name).append(UNDERSCORE).append(ruleName).append(OUTPUT_TAGS_SUFFIX);
    }

    /**
     * Rule file table name, built the same way with the _DrlNames suffix.
     */
    private static void createDrlNamesVar(String ruleName, Wrapper fatom, StringBuffer inTagsVar) {
        String name = (String) fatom.getProperty("004");
        inTagsVar.append(name).append(UNDERSCORE).append(ruleName).append(DRL_NAMES_SUFFIX);
    }

    /**
     * Reads a rule output from the map variable that createOutputRuleMappings recorded in metadata
     * "011", keyed by metadata "004": outVar.get("Result") followed by a line separator. The "011"
     * entry must be set, since toString is called on it.
     */
    public static StringBuffer retrieveRuleOutputTags(Attribute attr, Attribute destAttr, IStepCodeProvider codeProvider, String activityStepVarName, String stepVarName, String uniqueKey, boolean supportDefaultDataTypeElements) {
        String outVarName = (attr.getMetaData().get("011")).toString();
        String propName = (String) attr.getMetaData().get("004");
        StringBuffer buffer = new StringBuffer();
        buffer.append(outVarName).append(".get(\"").append(propName).append("\")"); //$NON-NLS-1$
        buffer.append(LINESEP);
        return buffer;
    }

    /**
     * Replaces the expression attributes found in the text with the code that reads their values.
     * 
     * <p>
     * Keys are processed from the longest to the shortest, and an occurrence that lies inside a
     * longer key is left unchanged.
     */
    public static String replaceExpression(String expressionText, Attribute attribute, IStepCodeProvider codeProvider, String activityStepName, String stepVariableName) {
        // getExpAttributesList fills the table with the attribute's expression attributes plus
        // synthesized children of the complex ones. The keys are then sorted in reverse natural
        // order, not by length. A key that is a prefix of another sorts after it (AmtDue before
        // Amt), so extensions are replaced first, but unrelated keys are not ordered by length.
        // All keys must be mutually comparable.
        Hashtable hash = new Hashtable();
        getExpAttributesList(attribute, hash);
        Vector vector = new Vector(hash.keySet());
        Comparator comparator = Collections.reverseOrder();
        Collections.sort(vector, comparator);
        Enumeration enumeration = vector.elements();
        Attribute value = null;
        String retExp = expressionText;
        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            value = (Attribute) hash.get(key);

            String preStr;
            String postStr;
            String getCode;
            int idx = 0;
            StringBuffer strBuffer = new StringBuffer(200);
            postStr = retExp;
            // Scans the remaining text for each occurrence. The text before it and its replacement
            // go to strBuffer, and scanning resumes after the occurrence, so replaced text is not
            // searched again for the same key.
            for (idx = postStr.indexOf(key.toString()); idx > -1; idx = postStr.indexOf(key.toString())) {

                // If this occurrence is part of a longer expression then don't replace it
                if (isLongerKey(idx, key, postStr, hash.keys())) {
                    // An occurrence covered by a longer key is copied through unchanged, together
                    // with the text before it. In text "AmtDue + 1" with keys Amt and AmtDue, Amt
                    // at index 0 lies inside AmtDue and is kept.
                    preStr = postStr.substring(0, idx + key.toString().length());
                    strBuffer.append(preStr);
                    postStr = postStr.substring(idx + key.toString().length(), postStr.length());
                } else {
                    // replace the expression
                    preStr = postStr.substring(0, idx);
                    postStr = postStr.substring(idx + key.toString().length(), postStr.length());
                    // Property "395" marks child attributes synthesized by
                    // getComplextAttribtesList. For those, the code reads the top-level parent
                    // (property "394") with its runtime cast and appends the getter chain stored
                    // in "396", e.g. ((CustType) <parent read>).getAddress().getCity().
                    if (value.getProperty("395") != null) {
                        if (((Boolean) value.getProperty("395")).booleanValue()) {
                            Attribute parent = (Attribute) value.getProperty("394"); //$NON-NLS-1$
                            getCode =
                                    "(" + getRuntimeCast(parent) + codeProvider.getGetCode(parent, activityStepName, stepVariableName) + ')'; //$NON-NLS-1$
                            getCode = getCode.concat(value.getProperty("396").toString());
                            strBuffer.append(preStr);
                            strBuffer.append(getCode);
                        }
                    } else {
                        // A plain attribute becomes its runtime cast followed by the provider's
                        // get code.
                        getCode = getRuntimeCast(value) + codeProvider.getGetCode(value, activityStepName, stepVariableName);
                        strBuffer.append(preStr);
                        strBuffer.append(getCode);
                    }
                }
            }
            // The text after the last occurrence is kept, and the result becomes the input for the
            // next key.
            strBuffer.append(postStr);
            retExp = strBuffer.toString();

        } // end while for all keys
        return retExp;

    }

    /**
     * Runs a synchronous messaging command carrying the resource ID and a type code, then
     * deserializes a Wrapper from the RESOURCEDATA bytes of the returned map. A
     * BankFusionException returned as the reply is thrown as it is. I/O and class-loading failures
     * are logged at debug level and rethrown as a BankFusionException carrying the failure
     * message.
     */
    public static Wrapper getExpression(String resourceID, IMessagingManager messagingManager) throws BankFusionException {

        CommandHelper commandHelper = new CommandHelper(43);
        commandHelper.getData().put("ID", resourceID);
        commandHelper.getData().put("TYPE", 9);
        ObjectInputStream ois = null;
        ByteArrayInputStream bis = null;
        try {
            Object obj = messagingManager.executeCommandSync(commandHelper);
            if (obj instanceof BankFusionException) {
                BankFusionException bfe = (BankFusionException) obj;
                throw bfe;
            }
            // Any other reply type fails this cast with a ClassCastException, which is not caught
            // here.
            Map dataMap = (Map) obj;
            byte[] xmlData = (byte[]) dataMap.get("RESOURCEDATA");
            bis = new ByteArrayInputStream(xmlData);
            // Standard Java deserialization: the Wrapper class and every class it references must
            // be loadable here, or ClassNotFoundException follows.
            ois = new ObjectInputStream(bis);
            return (Wrapper) ois.readObject();
        } catch (IOException ioe) {
            StringBuffer errorBuffer = new StringBuffer(70);
            errorBuffer.append("Reading resource data. Data originated in the database resource \""); //$NON-NLS-1$
            errorBuffer.append(resourceID);
            errorBuffer.append("\""); //$NON-NLS-1$
            errorBuffer.append(SPACE);

            logException(GET_EXPRESSION, errorBuffer.toString(), ioe);
            throw new BankFusionException(472, ioe.getLocalizedMessage());
        } catch (ClassNotFoundException fnfe) {
            StringBuffer errorBuffer = new StringBuffer(85);
            errorBuffer.append("Reading a Wrapper from resource data Data originated in the database resource \""); //$NON-NLS-1$
            errorBuffer.append(resourceID);
            errorBuffer.append("\""); //$NON-NLS-1$
            errorBuffer.append(SPACE);

            logException(GET_EXPRESSION, errorBuffer.toString(), fnfe);
            throw new BankFusionException(472, fnfe.getLocalizedMessage());
        } finally {
            // Both streams are closed even on failure; an error while closing is only logged.
            try {
                if (ois != null) {
                    ois.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }
    }

    /**
     * Common logging method.
     * 
     * @param method
     *            the method the log is being appended from
     * @param process
     *            the code behaviour the log is being requested for
     * @param exception
     *            the exception being logged.
     */
    public static void logException(String method, String process, Exception exception) {
        // Builds one line holding a local timestamp, the method and process text and the exception
        // message. It is written only when debug logging is on, and the stack trace is not
        // included.
        StringBuffer errorBuffer = new StringBuffer(55);
        errorBuffer.append(new SimpleDateFormat("HH:mm:ss,SSS ").format(new Date())); //$NON-NLS-1$
        errorBuffer.append("ERROR [CodeGenUtil] "); //$NON-NLS-1$
        errorBuffer.append(method);
        errorBuffer.append(process);
        errorBuffer.append(" threw exception with message: "); //$NON-NLS-1$
        errorBuffer.append(exception.getLocalizedMessage());

        if (LOG.isDebugEnabled()) {
            LOG.debug(errorBuffer);
        }
    }

    /**
     * Emits a call that fetches the named expression and runs it with the matching input map.
     * Expression E1 and variable Net Amount give
     * ExpressionHelper.execute(repositoryService.getExpression("E1", env), NetAmount_InputTags,
     * env). The generated context must provide repositoryService and env.
     */
    public static String getExpressionHelper(String expressionName, String variableName)
    {
        StringBuffer inputTagsVariable = new StringBuffer();
        inputTagsVariable.append(rectifyVarName(variableName));
        inputTagsVariable.append(INPUT_TAGS_SUFFIX);

        StringBuffer exprHelperCode = new StringBuffer(69);
        exprHelperCode.append("ExpressionHelper.execute(repositoryService.getExpression(\""); //$NON-NLS-1$
        exprHelperCode.append(expressionName);
        exprHelperCode.append('"');
        exprHelperCode.append(", "); //$NON-NLS-1$
        exprHelperCode.append("env)"); //$NON-NLS-1$
        exprHelperCode.append(", "); //$NON-NLS-1$
        exprHelperCode.append(inputTagsVariable);
        exprHelperCode.append(COMMA_SPACE);
        exprHelperCode.append("env)"); //$NON-NLS-1$
        return exprHelperCode.toString();
    }

    /**
     * Emits a rule execution that reads three maps named from the rectified attribute text with
     * the suffixes _DRLS, _InputTags and _OutputTags, matching createRuleParameters. Attribute R 1
     * gives ruleExecutor.execute(R1_DRLS, R1_InputTags, R1_OutputTags);. The local name
     * ruleExecutor is fixed, so two such fragments cannot share one Java scope.
     */
    public static String getRuleHelper(String stepAttribute) {
        StringBuffer inputTagsVariable = new StringBuffer();
        inputTagsVariable.append(rectifyVarName(stepAttribute));
        inputTagsVariable.append(INPUT_TAGS_SUFFIX);

        StringBuffer outputTagsVariable = new StringBuffer();
        outputTagsVariable.append(rectifyVarName(stepAttribute));
        outputTagsVariable.append(OUTPUT_TAGS_SUFFIX);

        StringBuffer drlsVariable = new StringBuffer();
        drlsVariable.append(rectifyVarName(stepAttribute));
        drlsVariable.append("_DRLS");

        StringBuffer ruleHelperCode = new StringBuffer(69);
        // The class name comes from the static field, which is set at class load or by
        // setRuleExecutorClass.
        ruleHelperCode.append("IRuleExecutor ruleExecutor =new ").append(ruleExecutorClass).append("(); "); //$NON-NLS-1$
        ruleHelperCode.append("ruleExecutor.execute(");
        ruleHelperCode.append(drlsVariable).append(COMMA_SPACE);
        ruleHelperCode.append(inputTagsVariable).append(COMMA_SPACE);
        ruleHelperCode.append(outputTagsVariable);
        ruleHelperCode.append(BRACKET_SEMICOLON);
        return ruleHelperCode.toString();
    }

    /**
     * Declares the input map for an expression and fills it from the attribute's mapping table
     * (property "022"). Each key names a source attribute and maps to a list of expression
     * parameter names, so one source can feed several parameters. With no mappings only the empty
     * declaration is returned.
     */
    public static String createExpressionParameters(Wrapper fatom, Wrapper expression, Attribute stepAttribute, IStepCodeProvider codeProvider, String activityStepName, String stepVarName, boolean supportDefaultDataTypeElements) {
        StringBuffer inputTagsVariable = new StringBuffer();
        inputTagsVariable.append(rectifyVarName(stepAttribute.toString()));
        inputTagsVariable.append(INPUT_TAGS_SUFFIX);

        StringBuffer code = new StringBuffer(40);
        code.append(HASHMAP);
        code.append(inputTagsVariable);
        code.append(" = new HashMap();"); //$NON-NLS-1$

        // Iterate for each property entry in the Expression Attribute
        Hashtable mapping = (Hashtable) stepAttribute.getProperty("022");
        if (mapping == null || mapping.isEmpty()) {
            return code.toString();
        }

        Enumeration enumeration = mapping.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();

            // Determine the step for the source property
            String stepId = BPDUtil.parseUniqueKey(key, "027");
            // The step id parsed from the key decides where the source lives. A key from this step
            // is resolved inside the process definition through locateAttribute; any other key is
            // looked up in the step's input tags (property "019"), which must then exist.
            Attribute srcAttr;
            if (stepId.equals(fatom.getProperty("027"))) {
                // Locate the source of any mapping in the BPD
                srcAttr = BPDUtil.locateAttribute(key, fatom);
            } else {
                // Locate the descriptor attribute
                Hashtable inputTags = (Hashtable) fatom.getProperty("019");
                srcAttr = (Attribute) inputTags.get(key);
            }

            // Put the source attribute into all the descriptor attributes to which it is
            // mapped in the expression
            ArrayList mapList = (ArrayList) mapping.get(key);
            // Each parameter name becomes M.put("name", <source get code>); with the name quoted
            // but not escaped.
            Iterator iter = mapList.iterator();
            while (iter.hasNext()) {
                String descrAttrName = (String) iter.next();
                code.append(LINESEP);
                code.append(inputTagsVariable);
                code.append(DOT_PUT);
                code.append(QUOTE).append(descrAttrName).append("\",");
                code.append(LINESEP);
                code.append(getGetCode(srcAttr, codeProvider, activityStepName, stepVarName, supportDefaultDataTypeElements));
                code.append(");");
            }

        }
        return code.toString();
    }

    /**
     * Builds everything that getRuleHelper's call needs: the input map, filled as in
     * createExpressionParameters; an output map holding a new ConditionalResult under Result; and
     * a Hashtable of rule files from property "486". With no mappings it returns only the input
     * map declaration, and the other two variables are then not declared.
     */
    public static String createRuleParameters(Wrapper fatom, Attribute stepAttribute, IStepCodeProvider codeProvider, String activityStepName, String stepVarName, boolean supportDefaultDataTypeElements) {
        StringBuffer inputTagsVariable = new StringBuffer();
        inputTagsVariable.append(rectifyVarName(stepAttribute.toString()));
        inputTagsVariable.append(INPUT_TAGS_SUFFIX);

        StringBuffer code = new StringBuffer(300);
        code.append(HASHMAP);
        code.append(inputTagsVariable);
        code.append(" = new HashMap();"); //$NON-NLS-1$

        // Iterate for each property entry in the Expression Attribute
        Hashtable mapping = (Hashtable) stepAttribute.getProperty("022");
        if (mapping == null || mapping.isEmpty()) {
            return code.toString();
        }

        Enumeration enumeration = mapping.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();

            // Determine the step for the source property
            String stepId = BPDUtil.parseUniqueKey(key, "027");
            Attribute srcAttr;
            if (stepId.equals(fatom.getProperty("027"))) {
                // Locate the source of any mapping in the BPD
                srcAttr = BPDUtil.locateAttribute(key, fatom);
            } else {
                // Locate the descriptor attribute
                Hashtable inputTags = (Hashtable) fatom.getProperty("019");
                srcAttr = (Attribute) inputTags.get(key);
            }

            // Put the source attribute into all the descriptor attributes to which it is
            // mapped in the expression
            ArrayList mapList = (ArrayList) mapping.get(key);
            Iterator iter = mapList.iterator();
            while (iter.hasNext()) {
                String descrAttrName = (String) iter.next();
                code.append(LINESEP);
                code.append(inputTagsVariable);
                code.append(DOT_PUT);
                code.append(QUOTE).append(descrAttrName).append("\",");
                code.append(LINESEP);
                code.append(getGetCode(srcAttr, codeProvider, activityStepName, stepVarName, supportDefaultDataTypeElements));
                code.append(");");
            }

        }
        // adding output tags variable
        StringBuffer outputTagsVariable = new StringBuffer();
        // The output variable name is built the same way as the input one, with _OutputTags.
        outputTagsVariable.append(rectifyVarName(stepAttribute.toString()));
        outputTagsVariable.append(OUTPUT_TAGS_SUFFIX);
        code.append(LINESEP);
        code.append(HASHMAP);
        code.append(outputTagsVariable);
        code.append(" = new HashMap();"); //$NON-NLS-1$
        code.append(LINESEP);
        // ConditionalResult is referenced by its fully qualified name, so the generated file needs
        // no import for it. The local name condResult is fixed.
        code
                .append(
                        "com.oblatro.bankfusion.common.ConditionalResult condResult = new com.oblatro.bankfusion.common.ConditionalResult();")
                .append(LINESEP);
        code.append(outputTagsVariable).append(DOT_PUT).append(QUOTE).append("Result").append(QUOTE).append(COMMA_SPACE)
                .append("condResult);").append(LINESEP);
        // Adding DRLs.
        Hashtable ruleLogicFiles = (Hashtable) stepAttribute.getProperty("486");
        // Property "486" must be present; each entry becomes a put whose key and value are quoted
        // but not escaped.
        StringBuffer drlsVariable = new StringBuffer();
        drlsVariable.append(rectifyVarName(stepAttribute.toString()));
        drlsVariable.append("_DRLS");
        code.append("Hashtable ").append(drlsVariable).append(" = new Hashtable();");
        Iterator drlsItr = ruleLogicFiles.keySet().iterator();
        while (drlsItr.hasNext()) {
            String key = (String) drlsItr.next();
            String value = (String) ruleLogicFiles.get(key);
            code.append(drlsVariable).append(DOT_PUT).append(QUOTE).append(key).append(QUOTE).append(COMMA_SPACE)
                    .append(QUOTE).append(value)
                    .append("\");");
        }
        return code.toString();
    }

    /**
     * return 'true' if <code>index</code> exists for a longer key than the <code>keyToTest</code>
     */

    private static boolean isLongerKey(int index, Object keyToTest, String expressionString, Enumeration keys) {
        // Tests every other key that is at least as long as keyToTest: if that key's first
        // occurrence in the text spans index, the position belongs to the longer key. For text
        // "AmtDue + Amt" with other key AmtDue at 0 to 6, index 0 gives true and index 9 gives
        // false. Only the first occurrence of each other key is checked. The enumeration is
        // consumed, so callers pass a fresh one each time.
        while (keys.hasMoreElements()) {
            int startIndex = -1;
            int endIndex = -1;
            Object keyFromList = keys.nextElement();

            // If the key we are testing, skip this key
            if (keyFromList.equals(keyToTest)) {
                continue;
            }

            // If the expression in the enum has a smaller length, skip it as it will never
            // subsume the key being tested
            if (keyFromList.toString().length() < keyToTest.toString().length()) {
                continue;
            }

            startIndex = expressionString.indexOf(keyFromList.toString());
            // The expression is not in the string, carry on looking.
            if (startIndex == -1) {
                continue;
            }

            // get the end of the expression
            endIndex = startIndex + keyFromList.toString().length();

            // within the expression, and subsumed
            if (startIndex <= index && index < endIndex) {
                return true;
            }

        }
        return false;
    }

    public static void executeGroupCode(StringBuffer codeBlock, String groupClass, int groupID) {

        // Emits code that creates the group, runs it through executeGroup into returnStep, and
        // returns the exception on failure. The surrounding generated method must declare
        // returnStep and inputStep and be able to return a BankFusionException. groupID keeps the
        // variable unique: groupID 3 gives grp3.
        codeBlock.append("\n \tActivityGroup grp" + groupID + " =  new " + groupClass + "();\n" //$NON-NLS-1$ //$NON-NLS-2$
                + "\ttry{\n \t\treturnStep = executeGroup(grp" + groupID + ",inputStep);\n" + //$NON-NLS-1$ //$NON-NLS-2$
                " \t} catch(BankFusionException bfe) {\n" + //$NON-NLS-1$
                " \t\treturn bfe;\n" + //$NON-NLS-1$
                " \t} "); //$NON-NLS-1$

    }

    /**
     * Escapes backslashes, quotes, new lines and tabs so the text can be used in a string literal.
     */
    public static String rectifyString(String text) {

        // Escapes one character at a time: backslash, double quote, newline and tab each become a
        // two-character escape, so a"b becomes a\"b, ready to sit between quotes. Carriage returns
        // and all other characters are copied unchanged.
        char[] charArr = text.toCharArray();
        StringBuffer strBuffer = new StringBuffer(text.length());
        for (int i = 0; i < charArr.length; i++) {
            char singleChar = charArr[i];
            if (singleChar == '\\') {
                strBuffer.append("\\\\");
            } else if (singleChar == '"') {
                strBuffer.append("\\\"");
            } else if (singleChar == '\n') {
                strBuffer.append("\\n");
            } else if (singleChar == '\t') {
                strBuffer.append("\\t");
            } else {
                strBuffer.append(singleChar);
            }
        }
        return strBuffer.toString();
    }

    /**
     * Rectifies the name for using in Messaging Manager, if the varName has spaces, special
     * characters. It removes all such characters and makes it a valid variable name.
     */
    public static String rectifyVarNameforFeature(String varName) {
        // StringTokenizer drops every delimiter character and the tokens are joined, so Net Amount
        // (GBP) becomes NetAmountGBP. Underscore and dollar are not delimiters and survive. Unlike
        // rectifyVarName, leading digits are kept.
        StringTokenizer strTokens = new StringTokenizer(varName, " \u00ef\u00bf\u00bd\u00ef\u00bf\u00bd`!\"%^&*()<>\\-=@{}[]+';#~:,.?/|", false);
        StringBuffer strBuffer = new StringBuffer();
        while (strTokens.hasMoreTokens()) {
            strBuffer.append(strTokens.nextToken());
        }
        return strBuffer.toString();
    }

    /**
     * Rectifies the name for code generation, if the varName has spaces, special characters. It
     * removes all such characters and makes it a valid variable name.
     */
    public static String rectifyVarName(String varName) {
        // Applies the same delimiter stripping as rectifyVarNameforFeature, then removes leading
        // digits.
        StringTokenizer strTokens = new StringTokenizer(varName, " \u00ef\u00bf\u00bd\u00ef\u00bf\u00bd`!\"%^&*()<>\\-=@{}[]+';#~:,.?/|", false);
        StringBuffer strBuffer = new StringBuffer();

        while (strTokens.hasMoreTokens()) {
            strBuffer.append(strTokens.nextToken());
        }

        // \A anchors the pattern at the start and {0,} allows zero digits, so the pattern always
        // matches. replaceFirst removes the leading digit run, or only the empty match when there
        // is none. 2nd Step-A becomes 2ndStepA and then ndStepA; a name made only of digits and
        // delimiters becomes empty.
        Pattern pattern = Pattern.compile("\\A[\\d]{0,}");
        // The searching is done only at the start of the string, the Matcher requires this to
        // be anchored.
        String varNameWithStartNumsRemoved = strBuffer.toString();
        Matcher matcher = pattern.matcher(varNameWithStartNumsRemoved);

        // Generated variables cannot start with a number.
        // so, all numbers (if any) at the start of the generated variable name are removed.
        return matcher.replaceFirst("");
    }

    /**
     * Reads the target project and package names from the plugin preferences, choosing the product
     * or non-product package. It reports whether that package exists in the project as a package
     * fragment with its own resource, which excludes fragments found only inside archives.
     */
    public static boolean isReadyForCodeGen(boolean isProduct) {
        final String projectName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PROJECT");
        String bpPackageName = null;
        String prodPackageName = null;
        if (isProduct) {
            prodPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_PRODUCT");
        } else {
            bpPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_MF");
        }
        boolean allok = false;
        try {
            // A missing or closed project makes getPackageFragments throw JavaModelException,
            // which is logged at debug level and yields false.
            IJavaProject javaProject = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
            IPackageFragment[] pkgs = javaProject.getPackageFragments();
            for (int i = 0; i < pkgs.length; i++) {
                if (pkgs[i].getElementName().equals(isProduct ? prodPackageName : bpPackageName)) {
                    if (pkgs[i].getCorrespondingResource() != null) {
                        allok = true;
                        break;
                    }
                }
            }
        } catch (JavaModelException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Java Model Exception occurred : " + e.getLocalizedMessage()); //$NON-NLS-1$
            }

        }

        return allok;
    }

    /**
     * Returns a fresh, empty value of the same kind as the argument. Tables and wrappers become
     * new empty instances, lists keep their size through the Utils pre-initialised lists, and
     * arrays keep their length with default elements. Values of any other type, such as String or
     * numbers, are returned themselves. The checks run in order, so a Hashtable subclass becomes a
     * plain Hashtable.
     */
    public static Object getInitialisedValue(Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Hashtable) {
            return new Hashtable();
        }

        if (value instanceof ArrayList) {
            return Utils.newInitialisedArrayList(((ArrayList) value).size());
        }

        if (value instanceof Vector) {
            return Utils.newInitialisedVector(((Vector) value).size());
        }

        if (value instanceof MetaDataWrapper) {
            return new MetaDataWrapper();
        }

        if (value instanceof VectorTable) {
            return new VectorTable();
        }

        // Primitive arrays keep their component type and length. Object arrays become Object[] of
        // the same length whatever their component type, so String[3] becomes Object[3].
        if (value.getClass().isArray()) {
            Class clazz = value.getClass().getComponentType();
            if (clazz.isPrimitive()) {
                if (clazz == Integer.TYPE) {
                    return new int[((int[]) value).length];
                } else if (clazz == Byte.TYPE) {
                    return new byte[((byte[]) value).length];
                } else if (clazz == Long.TYPE) {
                    return new long[((long[]) value).length];
                } else if (clazz == Float.TYPE) {
                    return new float[((float[]) value).length];
                } else if (clazz == Double.TYPE) {
                    return new double[((double[]) value).length];
                } else if (clazz == Short.TYPE) {
                    return new short[((short[]) value).length];
                } else if (clazz == Character.TYPE) {
                    return new char[((char[]) value).length];
                } else if (clazz == Boolean.TYPE) {
                    return new boolean[((boolean[]) value).length];
                }
                return null;
            } else {
                Object[] values = (Object[]) value;
                return new Object[values.length];
            }
        }

        if (value instanceof Query) {
            return new Query();
        }
        if (value instanceof QueryLine) {
            return new QueryLine();
        }
        if (value instanceof BankFusionObject) {
            return new BankFusionObject();
        }

        // Values not matched above are shared, not copied.
        return value;
    }

    /**
     * Produces Java source text that recreates the value in generated code. The instanceof checks
     * run in order and the first match wins. Numbers equal to the shared zero constants become
     * references to CommonConstants and others become constructor calls: Integer 5 gives new
     * Integer(5), Long 7 gives new Long(7L). Collections and arrays keep only their size, not
     * their contents.
     */
    public static String getStringRepresentaion(Object value) {

        if (value == null) {
            return NULL;
        }

        if (value instanceof Byte) {
            if (value.toString().length() == 0) {
                return NEW_BYTE_STR + QUOTE + CommonConstants.INTEGER_ZERO + "\"" + ')';

            }
            // Byte 3 becomes new Byte("3"), using the String constructor.
            return NEW_BYTE_STR + QUOTE + value + "\"" + ')';
        } else if (value instanceof Short) {
            // Short 0 becomes CommonConstants.SHORT_ZERO; Short 12 becomes new Short("12").
            if (((Short) value).equals(CommonConstants.SHORT_ZERO)) {
                return SHORT_ZERO;
            }

            return NEW_OBJECT_STR + "Short(\"" + value.toString() + "\"" + ')';
        } else if (value instanceof String) {
            if (value.toString().length() == 0) {
                return EMPTY_STRING;
            }

            // Non-empty strings are escaped with rectifyString and quoted; the empty string
            // becomes CommonConstants.EMPTY_STRING.
            return QUOTE + rectifyString(value.toString()) + QUOTE;
        } else if (value instanceof BigDecimal) {
            // BigDecimal.equals compares scale as well as value, so only a zero with the same
            // scale as the shared constant maps to it. Any other zero, such as 0.00, becomes new
            // BigDecimal("0.00").
            if (((BigDecimal) value).equals(CommonConstants.BIGDECIMAL_ZERO)) {
                return BIGDECIMAL_ZERO;
            }
            return "new BigDecimal(\"" + value.toString() + QUOTE + ')';
        } else if (value instanceof Integer) {
            if (((Integer) value).equals(CommonConstants.INTEGER_ZERO)) {
                return INTEGER_ZERO;
            }
            return "new Integer(" + value.toString() + ')';
        } else if (value instanceof Long) {
            if (((Long) value).equals(CommonConstants.LONG_ZERO)) {
                return LONG_ZERO;
            }
            return "new Long(" + value.toString() + "L)";
        } else if (value instanceof Float) {
            if (((Float) value).equals(CommonConstants.FLOAT_ZERO)) {
                return FLOAT_ZERO;
            }

            return "new Float(" + value.toString() + ')';
        } else if (value instanceof Timestamp) {
            Timestamp timeStamp = (Timestamp) value;
            // Date-like values are written as epoch milliseconds, e.g. new Timestamp(1000L). The
            // Date emitted below resolves to whichever Date class the generated file imports.
            return "new Timestamp(" + timeStamp.getTime() + "L)";
        } else if (value instanceof Time) {
            Time time = (Time) value;
            return "new Time(" + time.getTime() + "L)";
        } else if (value instanceof java.sql.Date) {
            java.sql.Date date = (java.sql.Date) value;
            return "new Date(" + date.getTime() + "L)";
        } else if (value instanceof Double) {
            if (((Double) value).equals(CommonConstants.DOUBLE_ZERO)) {
                return DOUBLE_ZERO;
            }
            return "new Double(" + value.toString() + ')';
        } else if (value instanceof Boolean) {
            if ((Boolean) value) {
                return "Boolean.TRUE";
            } else {
                return "Boolean.FALSE";
            }
        } else if (value instanceof DataType) {
            return "DataType." + ((DataType) value).toString();
        } else if (value instanceof Attribute) {
            Attribute attr = (Attribute) value;
            // An attribute becomes a factory call built from its data type name, its escaped name
            // and, recursively, the representation of its value.
            return "AttributeTypeFactory.newAttribute(DataType." + ((DataType) attr.getProperty("009")).toString()
                    + ", \"" + rectifyString(attr.getName()) + "\", " + getStringRepresentaion(attr.getValue()) //$NON-NLS-1$ //$NON-NLS-2$
                    + ')';
        } else if (value instanceof Hashtable) {
            // The Hashtable's size becomes the capacity argument and its contents are not
            // reproduced. An ArrayList or Vector of size 3 becomes
            // Utils.newInitialisedArrayList(3) or Utils.newInitialisedVector(3).
            return NEW_OBJECT_STR + "Hashtable(" + ((Hashtable) value).size() + ")";
        } else if (value instanceof ArrayList) {
            return "Utils.newInitialisedArrayList(" + ((ArrayList) value).size() + ")";
        } else if (value instanceof Vector) {
            return "Utils.newInitialisedVector(" + ((Vector) value).size() + ")";
        }

        else if (value instanceof ExtensionPointHelper) {
            ExtensionPointHelper eph = (ExtensionPointHelper) value;
            return NEW_OBJECT_STR + "ExtensionPointHelper(\"" + eph.getName() + "\"" + "," + "\"" + eph.getClassName()
                    + "\"" + "," + "\"" + DescriptorCodeGenerator.escapeForLiteral(eph.getDescription()) + "\"" + ")";
        } else if (value instanceof UIDisplayType) {
            return "UIDisplayType." + value.toString();
        } else if (value instanceof MessageDescriptorWrapper) {
            return "new MessageDescriptor()";
        } else if (value instanceof EmailGroup) {
            return "new EmailGroup()";
        } else if (value instanceof EmailName) {
            return "new EmailName()";
        } else if (value instanceof MetaDataWrapper) {
            return "new MetaDataWrapper()";
        } else if (value instanceof Color) {
            return "new java.awt.Color(" + ((Color) value).getRGB() + ")";
        } else if (value.getClass().isArray()) {
            // Arrays keep only their length: int[4] gives " new int[4]" with a leading space, and
            // String[2] gives new String[2] using the short class name.
            Class clazz = value.getClass().getComponentType();
            if (clazz.isPrimitive()) {
                if (clazz == Integer.TYPE) {
                    return " new int[" + ((int[]) value).length + "]";
                } else if (clazz == Byte.TYPE) {
                    return " new byte[" + ((byte[]) value).length + "]";
                } else if (clazz == Long.TYPE) {
                    return " new long[" + ((long[]) value).length + "]";
                } else if (clazz == Float.TYPE) {
                    return " new float[" + ((float[]) value).length + "]";
                } else if (clazz == Double.TYPE) {
                    return " new double[" + ((double[]) value).length + "]";
                } else if (clazz == Short.TYPE) {
                    return " new short[" + ((short[]) value).length + "]";
                } else if (clazz == Character.TYPE) {
                    return " new char[" + ((char[]) value).length + "]";
                } else if (clazz == Boolean.TYPE) {
                    return " new boolean[" + ((boolean[]) value).length + "]";
                } else {
                    return "***" + value.getClass().getName();
                }
            } else {
                Object[] values = (Object[]) value;
                return NEW_OBJECT_STR + getBriefClassName(clazz.getName()) + "[" + values.length + "]";
            }
        } else if (value instanceof BFUndefined) {
            return NULL;
        } else {
            // Any other value becomes new <short class name>(). The generated file must import
            // that class, and the class must have a public no-argument constructor.
            return NEW_OBJECT_STR + getBriefClassName(value.getClass().getName()) + "()";
        }

    }

    /**
     * Works like the one-argument version, but the declared data type chooses the form, so a value
     * may arrive either as the matching object or as its text. For numeric types a String is
     * checked for zero by parsing and otherwise copied verbatim into the constructor call: INTEGER
     * with "42" gives new Integer(42), while "" or "0" gives CommonConstants.INTEGER_ZERO.
     * Non-numeric text throws NumberFormatException, and a value that is neither the wrapper type
     * nor a String fails the String cast.
     */
    public static String getStringRepresentaion(DataType dataType, Object value) {
        if (value == null) {
            return NULL;
        }

        // BYTE uses the value's text whatever its type.
        if (DataType.BYTE.equals(dataType)) {
            if (value.toString().length() == 0) {
                return NEW_BYTE_STR + QUOTE + CommonConstants.INTEGER_ZERO + "\"" + ")";
            }
            return NEW_BYTE_STR + QUOTE + value + "\"" + ")";

        }
        else if (DataType.SHORT.equals(dataType)) {
            if (value instanceof Short) {
                if (((Short) value).equals(CommonConstants.SHORT_ZERO)) {
                    return SHORT_ZERO;
                }
            } else if (value instanceof String && "".equals(value)) {
                // An empty string counts as zero. Any other String is parsed, so "0" and "00" both
                // give SHORT_ZERO.
                return SHORT_ZERO;
            } else if (Short.parseShort((String) value) == CommonConstants.SHORT_ZERO.shortValue()) {// conditionally check the string also
                return SHORT_ZERO;
            }
            return NEW_OBJECT_STR + "Short(\"" + value.toString() + "\"" + ")";
        }
        else if (DataType.STRING.equals(dataType)) {
            if (value.toString().length() == 0) {
                return EMPTY_STRING;
            }
            return QUOTE + rectifyString(value.toString()) + QUOTE;
        } else if (DataType.BIGDECIMAL.equals(dataType)) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).equals(CommonConstants.BIGDECIMAL_ZERO)) {
                    return BIGDECIMAL_ZERO;
                }
            } else if (value.toString().equals("0")) {
                // For BIGDECIMAL and CURRENCY, text is compared literally with "0", so "0.00"
                // gives new BigDecimal("0.00").
                return BIGDECIMAL_ZERO;
            }
            return NEW_OBJECT_STR + "BigDecimal(\"" + value.toString() + "\"" + ")";
        } else if (DataType.CURRENCY.equals(dataType)) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).equals(CommonConstants.BIGDECIMAL_ZERO)) {
                    return BIGDECIMAL_ZERO;
                }
            } else if (value.toString().equals("0")) {
                return BIGDECIMAL_ZERO;
            }
            return NEW_OBJECT_STR + "BigDecimal(\"" + value.toString() + "\"" + ")";
        } else if (DataType.INTEGER.equals(dataType)) {
            if (value instanceof Integer) {
                if (((Integer) value).equals(CommonConstants.INTEGER_ZERO)) {
                    return INTEGER_ZERO;
                }
            } else if (value instanceof String && "".equals(value)) {
                return INTEGER_ZERO;
            } else if (Integer.parseInt((String) value) == 0) {//conditionally check the string also
                return INTEGER_ZERO;
            }
            return "new Integer(" + value.toString() + ")";
        } else if (DataType.LONG.equals(dataType)) {
            if (value instanceof Long) {
                if (((Long) value).equals(CommonConstants.LONG_ZERO)) {
                    return LONG_ZERO;
                }
            } else if (value instanceof String && "".equals(value)) {
                return LONG_ZERO;
            } else if (Long.parseLong((String) value) == 0) {//conditionally check the string also
                return LONG_ZERO;
            }
            return "new Long(" + value.toString() + "L)";
        } else if (DataType.FLOAT.equals(dataType)) {
            if (value instanceof Float) {
                if (((Float) value).equals(CommonConstants.FLOAT_ZERO)) {
                    return FLOAT_ZERO;
                }
            } else if (value instanceof String && "".equals(value)) {
                return FLOAT_ZERO;
            } else if (Float.parseFloat((String) value) == 0) {//conditionally check the string also
                return FLOAT_ZERO;
            }
            return "new Float(" + value.toString() + ")";
        } else if (DataType.TIMESTAMP.equals(dataType)) {
            // Text must follow the yyyy-mm-dd hh:mm:ss[.f...] form of Timestamp.valueOf, or
            // IllegalArgumentException is thrown. The milliseconds are computed in the generating
            // JVM's default time zone, so the same text can give different literals on machines in
            // different zones.
            Timestamp timeStamp = null;
            if (value instanceof Timestamp) {
                timeStamp = (Timestamp) value;
                return "new Timestamp(" + timeStamp.getTime() + "L)";
            } else {
                timeStamp = Timestamp.valueOf((String) value);
                return "new Timestamp(" + timeStamp.getTime() + "L)";
            }

        } else if (DataType.TIME.equals(dataType)) {
            Time time = null;
            if (value instanceof Time) {
                time = (Time) value;
            } else {
                // Time text must use hh:mm:ss; date text below must use yyyy-[m]m-[d]d.
                time = Time.valueOf((String) value);
            }
            return "new Time(" + time.getTime() + "L)";
        } else if (DataType.DATE.equals(dataType)) {
            java.sql.Date date = null;
            if (value instanceof java.sql.Date) {
                date = (java.sql.Date) value;
            } else {
                date = java.sql.Date.valueOf((String) value);
            }
            return "new Date(" + date.getTime() + "L)";
        } else if (DataType.DOUBLE.equals(dataType)) {
            if (value instanceof Double) {
                if (((Double) value).equals(CommonConstants.DOUBLE_ZERO)) {
                    return DOUBLE_ZERO;
                }
            } else if (value instanceof String && "".equals(value)) {
                return DOUBLE_ZERO;
            } else if (Double.parseDouble((String) value) == 0) //conditionally check the string also
                return DOUBLE_ZERO;
            // Double text 1.5 becomes new Double(1.5); "0" or "" becomes DOUBLE_ZERO.
            return NEW_OBJECT_STR + "Double(" + value.toString() + ')';
        } else if (DataType.BOOLEAN.equals(dataType)) {
            if (value instanceof Boolean) {
                if ((Boolean) value) {
                    return "Boolean.TRUE";
                }
            } else if (Boolean.valueOf((String) value)) { //conditionally check the string also
                // Boolean.valueOf is true only for "true" in any case; "yes", "Y" and a false
                // Boolean all give Boolean.FALSE.
                return "Boolean.TRUE";
            }
            return "Boolean.FALSE";
        } else if (value instanceof DataType) {
            // Types with no DataType branch above fall back to tests on the value's own class, as
            // in the one-argument version.
            return "DataType." + ((DataType) value).toString();
        } else if (value instanceof Attribute) {
            Attribute attr = (Attribute) value;
            return "AttributeTypeFactory.newAttribute(DataType." //$NON-NLS-1$
                    + ((DataType) attr.getProperty("009")).toString() //$NON-NLS-1$
                    + ", \"" + rectifyString(attr.getName()) + "\", " + getStringRepresentaion(attr.getValue()) //$NON-NLS-1$ //$NON-NLS-2$
                    + ')';
        } else if (value instanceof Hashtable) {
            return NEW_OBJECT_STR + "Hashtable(" + ((Hashtable) value).size() + ")";
        } else if (DataType.ARRAYLIST.equals(dataType)) {
            // ARRAYLIST and VECTOR keep a list's size. A value of another kind gives new <class>()
            // for the type's initial value.
            if (value instanceof ArrayList) {
                return "Utils.newInitialisedArrayList(" + ((ArrayList) value).size() + ")";
            }
            return NEW_OBJECT_STR + getClassName(DataType.ARRAYLIST.getInitialValue()) + "()";
        } else if (DataType.VECTOR.equals(dataType)) {
            if (value instanceof Vector) {
                return "Utils.newInitialisedVector(" + ((Vector) value).size() + ")";
            }
            return NEW_OBJECT_STR + getClassName(DataType.VECTOR.getInitialValue()) + "()";
        }

        else if (value instanceof ExtensionPointHelper) {
            ExtensionPointHelper eph = (ExtensionPointHelper) value;
            return NEW_OBJECT_STR + "ExtensionPointHelper(\"" + eph.getName() + "\"" + "," + "\"" + eph.getClassName()
                    + "\"" + "," + "\"" + DescriptorCodeGenerator.escapeForLiteral(eph.getDescription()) + "\"" + ")";
        } else if (value instanceof UIDisplayType) {
            return "UIDisplayType." + value.toString();
        } else if (value instanceof MessageDescriptorWrapper) {
            return "new MessageDescriptor()";
        } else if (value instanceof EmailGroup) {
            return "new EmailGroup()";
        } else if (value instanceof EmailName) {
            return "new EmailName()";
        } else if (value instanceof MetaDataWrapper) {
            return "new MetaDataWrapper()";
        } else if (value instanceof Color) {
            return "new java.awt.Color(" + ((Color) value).getRGB() + ")";
        } else if (value.getClass().isArray()) {
            Class clazz = value.getClass().getComponentType();
            if (clazz.isPrimitive()) {
                if (clazz == Integer.TYPE) {
                    return " new int[" + ((int[]) value).length + "]";
                } else if (clazz == Byte.TYPE) {
                    return " new byte[" + ((byte[]) value).length + "]";
                } else if (clazz == Long.TYPE) {
                    return " new long[" + ((long[]) value).length + "]";
                } else if (clazz == Float.TYPE) {
                    return " new float[" + ((float[]) value).length + "]";
                } else if (clazz == Double.TYPE) {
                    return " new double[" + ((double[]) value).length + "]";
                } else if (clazz == Short.TYPE) {
                    return " new short[" + ((short[]) value).length + "]";
                } else if (clazz == Character.TYPE) {
                    return " new char[" + ((char[]) value).length + "]";
                } else if (clazz == Boolean.TYPE) {
                    return " new boolean[" + ((boolean[]) value).length + "]";
                } else {
                    return "***" + value.getClass().getName();
                }
            } else {
                Object values[] = (Object[]) value;
                return NEW_OBJECT_STR + getBriefClassName(clazz.getName()) + "[" + values.length + "]";
            }
        } else if (value instanceof BFUndefined) {
            return NULL;
        } else {
            return NEW_OBJECT_STR + getBriefClassName(value.getClass().getName()) + "()";
        }

    }

    /**
     * Returns the text after the last dot: java.math.BigDecimal gives BigDecimal. A name with no
     * dot is returned whole, because lastIndexOf gives -1. A nested class keeps its $ form, e.g.
     * Outer$Inner.
     */
    public static String getBriefClassName(String fullName) {
        int idx = fullName.lastIndexOf('.');
        return fullName.substring(idx + 1, fullName.length());
    }

    public static String getFileComment() {

        // Header comment stamped with the current date and with the designer and operating-system
        // user names, so the text differs between runs and between users.
        return "/* ***********************************************************************************\n"
                + " * \n"
                + " * \t\tGenerated by BankFusion Workbench Code Generator on: " + new Date()
                + "\n"
                + " * \t\tCopyright (c) Example Vendor Corp. All Rights Reserved.\n"
                + " * \t\tBankFusion User : " + BpdesignerPlugin.getUserName() + " System User : " + System.getProperty("user.name")
                + "\n"
                + " * \n"
                + " * **********************************************************************************/";
    }

    public static String getTypeComment() {
        // Fixed class Javadoc warning readers that the generated type is overwritten by the next
        // generation.
        StringBuffer strBuffer = new StringBuffer(170);
        strBuffer.append("/**\n");
        strBuffer.append(" * \n");
        strBuffer.append(" * DO NOT CHANGE MANUALLY - THIS IS AUTOMATICALLY GENERATED CODE.<br>\n");
        strBuffer.append(" * This will be overwritten by any subsequent code-generation.\n");
        strBuffer.append(" *\n");
        strBuffer.append(" */");
        return strBuffer.toString();
    }

    /**
     * Removes imports reported as unused and returns how many were deleted. The problem's first
     * argument names the import; when no import with exactly that name exists, the on-demand form
     * name.* is tried. Deletion is forced, with no progress monitor. Other problem kinds are
     * ignored.
     */
    public static int quickFixFixableProblems(IProblem[] problems, ICompilationUnit unit) throws JavaModelException {
        int ctr = 0;
        for (int i = 0; i < problems.length; i++) {
            if (problems[i].getID() == IProblem.UnusedImport) {
                // getImport returns a handle, and exists() decides whether there is an import to
                // delete.
                IImportDeclaration decl = unit.getImport(problems[i].getArguments()[0]);
                if (decl != null) {
                    if (decl.exists()) {
                        decl.delete(true, null);
                        ctr++;
                    }

                    else {
                        decl = unit.getImport(problems[i].getArguments()[0] + ".*"); //$NON-NLS-1$
                        if (decl.exists()) {
                            decl.delete(true, null);
                            ctr++;
                        }
                    }
                }
            }
        }
        return ctr;
    }

    /**
     * Only unused imports are fixable, which matches what quickFixFixableProblems can remove.
     */
    public static boolean isFixableProblem(IProblem problem) {
        if (problem.getID() == IProblem.UnusedImport) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a data type to the Java type name used in declarations. allowNull picks the wrapper
     * class for double, float, int and boolean; CHAR is always primitive; BYTES, OBJECT and IMAGE
     * all become byte[]. Any other type gives the fully qualified class of its initial value, e.g.
     * java.math.BigDecimal when that initial value is a BigDecimal.
     */
    public static String getType(DataType dataType, boolean allowNull) {
        if (dataType.equals(DataType.BYTES)) {
            return "byte[]";
        } else if (dataType.equals(DataType.CHAR)) {
            return "char";
        } else if (dataType.equals(DataType.DOUBLE)) {
            return getTypeName("double", "Double", allowNull);
        } else if (dataType.equals(DataType.FLOAT)) {
            return getTypeName("float", "Float", allowNull);
        } else if (dataType.equals(DataType.INTEGER)) {
            return getTypeName("int", "Integer", allowNull);
        } else if (dataType.equals(DataType.STRING)) {
            return "String";
        } else if (dataType.equals(DataType.OBJECT)) {
            return "byte[]";
        } else if (dataType.equals(DataType.BOOLEAN)) {
            return getTypeName("boolean", "Boolean", allowNull);
        } else if (dataType.equals(DataType.IMAGE)) {

            return "byte[]";
        } else {
            return dataType.getInitialValue().getClass().getName();
        }
    }

    /**
     * Method to obtain the type of an attribute, ignoring any EXPRESSION wrapper
     * 
     * 1) The attribute is NOT an expression, the Attribute's type is returned
     * 
     * 2) The attribute IS an expression, its return type (ival "089") converted to a DataType is
     * returned
     * 
     * @param attr
     *            an attribute that may be present in an expression
     */
    public static DataType getExpressionlessType(Attribute attr) {
        DataType type = (DataType) attr.getProperty("009"); //$NON-NLS-1$
        // Normal handling for non-expressions

        if (!DataType.EXPRESSION.equals(type)) {
            return type;
        }

        // The attribute is an expression, use its return type
        String retType = (String) attr.getProperty("089");
        return Utils.convertExpReturnTypeToDataType(retType);
    }

    /**
     * Boxes a primitive-valued expression so it can be stored as an Object: INTEGER with count
     * gives new Integer(count). Other types return the text unchanged. Pairs with declarations
     * made by getType(type, false).
     */
    public static String convertToObject(DataType dataType, String fldName) {
        if (dataType.equals(DataType.CHAR)) {
            return "new Character(" + fldName + ")";
        } else if (dataType.equals(DataType.DOUBLE)) {
            return "new Double(" + fldName + ")";
        } else if (dataType.equals(DataType.FLOAT)) {
            return "new Float(" + fldName + ")";
        } else if (dataType.equals(DataType.INTEGER)) {
            return "new Integer(" + fldName + ")";
        } else if (dataType.equals(DataType.BOOLEAN)) {
            return "new Boolean(" + fldName + ")";
        } else {
            return fldName;
        }
    }

    /**
     * Unboxes an Object expression into the primitive declared by getType(type, false). INTEGER
     * with v gives ((Integer)v).intValue() with addCast and v.intValue() without it. OBJECT and
     * BYTES only cast to byte[]; every other type only casts to its initial value's class name.
     */
    public static String convertToPrimitive(DataType dataType, String fldName, boolean addCast) {
        if (dataType.equals(DataType.CHAR)) {
            return (addCast ? "((Character)" : "") + fldName + (addCast ? ")" : "") + ".charValue()";
        } else if (dataType.equals(DataType.DOUBLE)) {
            return (addCast ? "((Double)" : "") + fldName + (addCast ? ")" : "") + ".doubleValue()";
        } else if (dataType.equals(DataType.FLOAT)) {
            return (addCast ? "((Float)" : "") + fldName + (addCast ? ")" : "") + ".floatValue()";
        } else if (dataType.equals(DataType.INTEGER)) {
            return (addCast ? "((Integer)" : "") + fldName + (addCast ? ")" : "") + ".intValue()";
        } else if (dataType.equals(DataType.BOOLEAN)) {
            return (addCast ? "((Boolean)" : "") + fldName + (addCast ? ")" : "") + ".booleanValue()";
        } else if (dataType.equals(DataType.OBJECT)) {
            return (addCast ? "(byte[])" : "") + fldName;
        } else if (dataType.equals(DataType.BYTES)) {
            return (addCast ? "(byte[])" : "") + fldName;
        } else {
            return (addCast ? "(" + dataType.getInitialValue().getClass().getName() + ")" : "") + fldName;
        }
    }

    /**
     * Returns the initialiser text for a field of the given type. The primitive cases apply only
     * without allowNull, so INTEGER gives "0". With allowNull, DOUBLE, FLOAT, INTEGER, BOOLEAN and
     * BIGDECIMAL return Java null, not the text "null", so callers must test for it. Other types
     * use getStringRepresentaion of the type's initial value.
     */
    public static String getInitString(DataType dataType, boolean allowNull) {
        if (dataType.equals(DataType.BYTES) || dataType.equals(DataType.IMAGE)) {
            return "new byte[0]";
        } else if (dataType.equals(DataType.CHAR)) {
            return "'\\0'";
        } else if (dataType.equals(DataType.DOUBLE) && !allowNull) {
            // A double field may take the int literal 0.
            return "0";
        } else if (dataType.equals(DataType.FLOAT) && !allowNull) {
            return 0 + "";
        } else if (dataType.equals(DataType.INTEGER) && !allowNull) {
            return 0 + "";
        } else if (dataType.equals(DataType.STRING)) {
            return "CommonConstants.EMPTY_STRING";
        } else if (dataType.equals(DataType.OBJECT)) {
            return "new byte[0]";
        } else if (dataType.equals(DataType.BOOLEAN) && !allowNull) {
            return "false";
        } else {
            if (allowNull
                    && (dataType.equals(DataType.DOUBLE)
                            || dataType.equals(DataType.FLOAT)
                            || dataType.equals(DataType.INTEGER)
                            || dataType.equals(DataType.BOOLEAN) || dataType
                            .equals(DataType.BIGDECIMAL))) {
                return null;
            } else {
                return getStringRepresentaion(dataType.getInitialValue());
            }
        }
    }

    /**
     * Loads a fixed resource through the resource loader and unmarshals it with Castor into an
     * ArrayList. Read and unmarshal failures are logged at debug level and null is returned, so
     * callers must handle null. Both streams are also closed in the finally block.
     */
    public static List getBOExtensionTypes() {
        InputStream inputStream = null;
        InputStreamReader reader = null;
        try {
            inputStream = BankFusionResourceSupport.getResourceLoader().getInputStreamResource("bo/profile/BOExtensionTypes.xml");
            reader = new InputStreamReader(inputStream);
            ArrayList list = (ArrayList) Unmarshaller.unmarshal(ArrayList.class, reader);
            reader.close();
            return list;
        } catch (IOException ioe) {
            logException("getBOExtensionTypes(): ", "Reading BO extension types from an input stream. ", ioe);
        } catch (ValidationException ve) {
            logException("getBOExtensionTypes(): ", "Reading BO extension types, unmarshalling data from an input stream. ", ve);
        } catch (MarshalException me) {
            logException("getBOExtensionTypes(): ", "Reading BO extension types, unmarshalling data from an input stream. ", me);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }

        return null;
    }

    /**
     * Same unmarshalling for a caller-supplied stream. On success the reader is closed, which also
     * closes the caller's stream; on failure the stream is left open and null is returned.
     */
    public static List getBOExtensionDetails(InputStream inputStream) {
        try {
            InputStreamReader reader = new InputStreamReader(inputStream);
            ArrayList list = (ArrayList) Unmarshaller.unmarshal(ArrayList.class, reader);
            reader.close();
            return list;
        } catch (IOException ioe) {
            logException("getBOExtensionDetails(): ", "Reading BO extension details from an input stream. ", ioe);
        } catch (ValidationException ve) {
            logException("getBOExtensionDetails(): ", "Reading BO extension details, unmarshalling data from an input stream. ", ve);
        } catch (MarshalException me) {
            logException("getBOExtensionDetails(): ", "Reading BO extension details, unmarshalling data from an input stream. ", me);
        }

        return null;
    }

    /**
     * getSetCode and getGetCode use the same test to choose the direct tag path: hidden,
     * user-defined or expression attributes.
     */
    public static boolean isDynamicAttr(Attribute attr) {
        return attr.isHidden() || attr.isUser() || DataType.EXPRESSION.equals(attr.getDataType());
    }

    /**
     * Property "299" may name a provider class. When it is blank, the type string picks a default
     * provider for Step, Feature, Filter or Expression. Any other type, or a provider whose
     * initCodeProvider returns false, gives null rather than an exception.
     */
    public static IStepCodeProvider getCodeProvider(Wrapper activityStep, String type, IResourceNamesHelper resNamesHelper) throws CodeProviderException {
        String cpName = (String) activityStep.getProperty("299");
        IStepCodeProvider provider = null;

        if (cpName == null || cpName.trim().equals("")) {
            if ("Step".equals(type)) {
                provider = new ProcessableStepProvider(resNamesHelper);
            } else if ("Feature".equals(type)) {
                provider = new SimpleFeatureProvider(resNamesHelper);
            } else if ("Filter".equals(type)) {
                provider = new SimpleFilterProvider();
            } else if ("Expression".equals(type)) {
                provider = new SimpleExpressionProvider();
            }
        } else {
            try {
                // The named class is loaded through this class's class loader and needs a public
                // no-argument constructor. Loading and construction failures are wrapped in
                // CodeProviderException, while a class that does not implement IStepCodeProvider
                // fails the cast with ClassCastException.
                provider = (IStepCodeProvider) Class.forName(cpName).newInstance();
            } catch (InstantiationException e) {
                throw new CodeProviderException("Exception instantiating: " + cpName, e);
            } catch (IllegalAccessException e) {
                throw new CodeProviderException("Access violation instantiating class: " + cpName, e);
            } catch (ClassNotFoundException e) {
                throw new CodeProviderException("Code provider class '" + cpName + "' not found", e);
            }
        }

        if (provider == null) {
            return null;
        }

        if (!provider.initCodeProvider(activityStep)) {
            return null;
        }

        return provider;
    }

    /**
     * Returns a short Java type name for a value's class: int[] gives " int[]" with a leading
     * space, String[] gives String[], and BigDecimal gives BigDecimal. A MessageDescriptorWrapper
     * gives MessageDescriptor, matching the new MessageDescriptor() that getStringRepresentaion
     * emits.
     */
    public static String getClassName(Object value) {
        // The component type is null for non-arrays, but it is used only in the array branch.
        Class clazz = value.getClass().getComponentType();
        if (value.getClass().isArray()) {
            if (clazz.isPrimitive()) {
                if (clazz == Integer.TYPE) {
                    return " int[]";
                } else if (clazz == Byte.TYPE) {
                    return " byte[]";
                } else if (clazz == Long.TYPE) {
                    return " long[]";
                } else if (clazz == Float.TYPE) {
                    return " float[]";
                } else if (clazz == Double.TYPE) {
                    return " double[]";
                } else if (clazz == Short.TYPE) {
                    return " short[]";
                } else if (clazz == Character.TYPE) {
                    return " char[]";
                } else if (clazz == Boolean.TYPE) {
                    return " boolean[]";
                } else {
                    return "** unknown primitive type **";
                }
            } else {
                return getBriefClassName(clazz.getName()) + "[]";
            }
        } else {
            if (value instanceof MessageDescriptorWrapper) {
                return "MessageDescriptor";
            }
            return getBriefClassName(value.getClass().getName());
        }
    }

    /**
     * Joins the prefix and the rectified step name and, outside product mode, adds an underscore
     * and the step's property "027": prefix stp_, name Get Rate and id 42 give stp_GetRate_42.
     * getGetCode recovers GetRate from such a name by cutting at the last underscore and dropping
     * four characters, so it relies on a four-character prefix.
     */
    public static String createVarName(String prefix, Wrapper activityStep, boolean productMode) {
        StringBuffer name = new StringBuffer();
        name.append(prefix);
        name.append(rectifyVarName(activityStep.getName()));
        if (!productMode) {
            name.append(UNDERSCORE).append(activityStep.getProperty("027")); //$NON-NLS-1$
        }
        return name.toString();
    }

    /**
     * Generate the setter code.
     * 
     * @param attr
     * @param codeProvider
     * @param valueCode
     *            If it is for an expression based tag, the value code should contain any
     *            expressions to be evaluated.
     * @param isObject
     * @param isTypeGiven
     * @return
     */
    public static String getSetCode(Attribute attr, IStepCodeProvider codeProvider, String valueCode, boolean isObject, boolean isTypeGiven, String activityStepName, String stepVarName, boolean supportDefaultDataTypeElements) {
        // Setter without XML message data.
        return getSetCode(attr, codeProvider, valueCode, isObject, isTypeGiven, activityStepName, stepVarName, false, null, supportDefaultDataTypeElements);
    }

    /**
     * Dynamic attributes (hidden, user or expression) get a direct setInTag or setOutTag call on
     * the activity step; all others are delegated to the code provider. valueCode is the Java
     * expression for the new value.
     */
    public static String getSetCode(Attribute attr, IStepCodeProvider codeProvider, String valueCode, boolean isObject, boolean isTypeGiven, String activityStepName, String stepVarName, boolean isXMLMsgData, String xmlMsgGetterCode, boolean supportDefaultDataTypeElements) {
        StringBuffer code = new StringBuffer();
        String complexVarName = null;
        if (attr.isHidden() || attr.isUser() || DataType.EXPRESSION.equals(attr.getDataType())) {
            // A primitive expression is boxed first, since tag setters take objects.
            if (!isObject) {
                valueCode = convertToObject(attr.getDataType(), valueCode);
            }
            // For a complex attribute, a ':' at index 29 or later marks valueCode as holding a
            // quoted attribute path. getComplexTypeSetterCode resolves that path into a setter on
            // a child object.
            if (DataType.COMPLEX.equals(attr.getDataType()) && valueCode.indexOf(':', 29) != -1) {
                code.append(getComplexTypeSetterCode(attr, codeProvider, valueCode, activityStepName, isXMLMsgData, xmlMsgGetterCode, supportDefaultDataTypeElements));
                return code.toString();
            }

            // A complex tag set with an empty value gets a newly initialised local variable
            else if (DataType.COMPLEX.equals(attr.getDataType()) && valueCode.equals(CodeGenUtil.getStringRepresentaion(""))) {
                // getStringRepresentaion("") is CommonConstants.EMPTY_STRING. A complex tag given
                // that value instead gets a new instance of its generated class (property "393"),
                // held in a local named by getVarName and filled by getComplexTypeInitCode; that
                // local is then passed to the setter.
                complexVarName = getVarName(attr.getUniqueKey());
                code.append("\n").append((String) attr.getProperty("393")).append(SPACE).append(complexVarName)
                        .append("=")
                        .append(" new " + (String) attr.getProperty("393") + "();")
                        .append(getComplexTypeInitCode(attr, complexVarName, supportDefaultDataTypeElements));
            }

            // Builds e.g. step.setInTag("Rate", x) for value x; property "080" equal to "019"
            // means an input tag.
            code.append(activityStepName).append(SETPREFIX); 
            if ("019".equals(attr.getProperty("080"))) { //$NON-NLS-1$
                code.append(VAR_IN);
            } else {
                code.append(OUT);
            }
            code.append(TAG).append(attr.getName()).append("\", "); //$NON-NLS-1$//$NON-NLS-2$
            // If it is a complex variable and no complex tag is expected then use the local
            // variable. Else, follow the normal way.
            if (DataType.COMPLEX.equals(attr.getDataType()) && valueCode.equals(CodeGenUtil.getStringRepresentaion(""))) {
                code.append(complexVarName);
            } else if (isXMLMsgData) {
                code.append(xmlMsgGetterCode);
            } else if (DataType.COMPLEX.equals(attr.getRootDataType()) && attr.isHidden() && (attr.getMaxOccurs() > 1 || attr.getMaxOccurs() == -1) && valueCode.indexOf(":") == -1) {
                code.append(NEW_OBJECT_STR).append(attr.getDataType().getInitialValue().getClass().getName())
                        .append("[] {").append(valueCode)
                        .append('}');

            } else {
                code.append(valueCode);
            }
            code.append(')');
        } else {
            code.append(codeProvider.getSetCode(attr, valueCode, isObject, isTypeGiven, activityStepName, stepVarName));
        }
        return code.toString();
    }

    public static String getComplexTypeSetterCode(Attribute attr, IStepCodeProvider codeProvider, String valueCode, String activityStepVarName, boolean supportDefaultDataTypeElements) {
        return getComplexTypeSetterCode(attr, codeProvider, valueCode, activityStepVarName, false, null, supportDefaultDataTypeElements);
    }

    /**
     * Resolves the quoted path in valueCode against the complex tag and builds a setter expression
     * for the child it names. The walk starts from the cast tag read, wraps one .getX() around it
     * per intermediate complex segment, and turns the last segment into a set call. For segments
     * Address and City under tag Cust of class CustType with step var step, a single simple City
     * gives (((CustType)step.getInTag("Cust")).getAddress()).setCity(Utils.get<T>Value(v)).
     */
    private static String getComplexTypeSetterCode(Attribute attr, IStepCodeProvider codeProvider, String valueCode, String activityStepVarName, boolean isXMLMsgData, String xmlMsgGetterCode, boolean supportDefaultDataTypeElements) {

        StringBuffer tmpStrBfr = new StringBuffer();
        StringBuffer defaultStrBuffer = new StringBuffer();
        // Without default-element support, null-check code that creates missing parent objects is
        // prepared here. It is prepended at the end only if the attribute reached by the walk is
        // optional.
        if (!supportDefaultDataTypeElements) {

            // making null check for the parents of the target child attribute

            defaultStrBuffer.append(
                    generateComplexTypeNullCheckCode(attr, codeProvider, valueCode, activityStepVarName, supportDefaultDataTypeElements, false));
        }

        if (null != attr.getProperty("393")) {
            tmpStrBfr.append('(').append(attr.getProperty("393")).append(')').append(activityStepVarName).append(GETPREFIX);
        } else {
            tmpStrBfr.append(activityStepVarName).append(GETPREFIX);
        }

        if ("019".equals(attr.getProperty("080"))) {
            tmpStrBfr.append(VAR_IN);
        } else {
            tmpStrBfr.append(OUT);
        }

        tmpStrBfr.append(TAG).append(attr.getName()).append("\"").append(')'); 
        String complexAttrPath = "";
        boolean isHidden = attr.isHidden();
        // The path is the text between the first and last double quote in valueCode; for hidden
        // attributes it is reduced with parseUniqueKey before splitting.
        complexAttrPath = valueCode.substring(valueCode.indexOf('"') + 1, valueCode.lastIndexOf('"'));
        if (attr.isHidden()) {
            complexAttrPath = BPDUtil.parseUniqueKey(complexAttrPath, "044"); //$NON-NLS-1$
        }
        String[] tokens = complexAttrPath.split(":"); 
        // The first three path segments are skipped and the rest name the children to walk. The
        // path must have at least three segments, or the array size is negative.
        String[] token = new String[tokens.length - 3];
        System.arraycopy(tokens, 3, token, 0, token.length);
        int tokenCount = 0;
        for (String string : token) {
            tokenCount++;
            // Only non-hidden attributes move down the tree; for a hidden attribute every segment
            // is handled with the attribute itself. A segment that cannot be resolved leaves attr
            // null, and the remaining segments are skipped.
            if (null != attr && !isHidden) {
                attr = BPDUtil.getChildComplexAttributeForSetterCode(attr, attr.getName() + ":" + string, complexAttrPath);
            }
            if (null != attr) {
                if (DataType.COMPLEX.equals(attr.getDataType())) {

                    if (tokenCount == token.length) {
                        // A last complex segment without property "051" is set directly through
                        // the tag setter, discarding the chain built so far.
                        if (attr.getProperty("051") == null) {
                            tmpStrBfr.setLength(0);
                            tmpStrBfr.append(activityStepVarName).append(SETPREFIX);
                            if ("019".equals(attr.getProperty("080"))) {
                                tmpStrBfr.append(VAR_IN);
                            } else {
                                tmpStrBfr.append(OUT);
                            }
                            tmpStrBfr.append(TAG).append(attr.getName());
                            if (isXMLMsgData) {
                                tmpStrBfr.append("\", ").append(xmlMsgGetterCode).append(')');
                            } else {
                                tmpStrBfr.append("\", ").append(valueCode).append(')');
                            }
                        } else if (attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1) {
                            // A last complex segment that occurs once is set with a cast to its
                            // generated class. A multi-occurrence one takes an array cast or, when
                            // hasExprMapping is set, the deep-cast copy.
                            if (isXMLMsgData) {
                                tmpStrBfr.insert(0, "(");
                                tmpStrBfr.append(").set").append(getAttrNameInCamelCase(attr.getName())).append('(');
                                tmpStrBfr.append(xmlMsgGetterCode).append(')');
                            } else {
                                tmpStrBfr.insert(0, "(");

                                tmpStrBfr.append(").set") //$NON-NLS-1$
                                        .append(
                                                getAttrNameInCamelCase(attr
                                                        .getName())).append("((") //$NON-NLS-1$
                                        .append(
                                                attr
                                                        .getProperty("393")).append(')').append(valueCode).append(')'); //$NON-NLS-1$
                            }
                        } else {
                            if (isXMLMsgData) {
                                tmpStrBfr.insert(0, "(");
                                tmpStrBfr.append(").set").append(getAttrNameInCamelCase(attr.getName())).append("((").append(attr.getProperty("393")).append("[])"); //$NON-NLS-1$
                                tmpStrBfr.append(xmlMsgGetterCode).append(')');
                            } else {
                                tmpStrBfr.insert(0, "(");
                                if (hasExprMapping) {
                                    String displayName = (String) attr.getProperty("018");
                                    // The locals are named from the display name (property "018"):
                                    // Items gives var_Items_arr and var_Items_col. The template is
                                    // placed before the chain, and the setter call plus the
                                    // closing brace complete its if block.
                                    String varSrc = getVarName(displayName + UNDERSCORE + "arr");
                                    String varTgt = getVarName(displayName + UNDERSCORE + "col");
                                    String deepCastCode = getDeepCastCode(valueCode, (String) attr.getProperty("393"), varSrc, varTgt);
                                    tmpStrBfr.insert(0, deepCastCode);
                                    tmpStrBfr.append(").set").append(getAttrNameInCamelCase(attr.getName())).append('(').append(varTgt).append(");").append(LINESEP).append('}');
                                } else {
                                    tmpStrBfr.append(").set").append(getAttrNameInCamelCase(attr.getName())).append("((").append(attr.getProperty("393")).append("[])"); //$NON-NLS-1$
                                    tmpStrBfr.append(valueCode).append(')');
                                }

                            }
                        }

                    } else {
                        // An intermediate complex segment extends the read chain with a getter.
                        tmpStrBfr.insert(0, "(");
                        tmpStrBfr.append(").get") //$NON-NLS-1$
                                .append(
                                        getAttrNameInCamelCase(attr
                                                .getName())).append("()"); //$NON-NLS-1$
                    }

                } else if (attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1) {
                    // A simple single-value leaf converts the value with Utils.get<type>Value;
                    // with XML message data the getter code is passed through unchanged.
                    if (isXMLMsgData) {
                        tmpStrBfr.insert(0, "(");
                        tmpStrBfr.append(").set").append(getAttrNameInCamelCase(attr.getName())).append('(');
                        tmpStrBfr.append(xmlMsgGetterCode).append(')');
                    } else {
                        tmpStrBfr.insert(0, "(");
                        tmpStrBfr.append(").set") //$NON-NLS-1$
                                .append(
                                        getAttrNameInCamelCase(attr.getName())).append('(') //$NON-NLS-1$
                                .append(UTILS).append('.') //$NON-NLS-1$
                                .append("get") //$NON-NLS-1$
                                .append(BPDUtil.getExpressionlessType(attr)).append(VALUE).append("(").append(valueCode)
                                .append("))");  //$NON-NLS-1$

                    }
                } else {
                    // A simple multi-value leaf casts the value to an array of the type's initial
                    // value class.
                    if (isXMLMsgData) {
                        tmpStrBfr.insert(0, "(");
                        tmpStrBfr.append(").set").append(getAttrNameInCamelCase(attr.getName())).append("((").append(attr.getDataType().getInitialValue().getClass().getName()).append("[])"); //$NON-NLS-1$
                        tmpStrBfr.append(xmlMsgGetterCode).append(')');

                    } else {

                        tmpStrBfr.insert(0, "(");
                        tmpStrBfr.append(").set") //$NON-NLS-1$
                                .append(
                                        getAttrNameInCamelCase(attr.getName())).append("((") //$NON-NLS-1$
                                .append(
                                        attr
                                                .getDataType().getInitialValue()
                                                .getClass().getName()).append(
                                        "[])") //$NON-NLS-1$
                                .append(valueCode).append(')');

                    }

                }
            }
        }
        // The null-check prefix built at the start is used only when the final attribute is
        // optional; otherwise it is dropped.
        if (!supportDefaultDataTypeElements) {
            if (attr.isOptional()) {
                defaultStrBuffer.append(tmpStrBfr);
                tmpStrBfr = defaultStrBuffer;
            }
        }
        return tmpStrBfr.toString();
    }

    /**
     * Builds code that writes a value into a child of the complex object kept in state dynamic
     * data under the target's unique key. A JAVA_OBJECT target mapped from a complex source uses
     * the source's structure, but the state key is taken before that swap. Returns an empty string
     * when the path names no child, or names a single complex child, which has nothing to set.
     */
    public static String getComplexTypeSetterPopulateStateCode(Attribute attr, String valueCode, boolean isHidden, Attribute srcAttr, boolean supportDefaultDataTypeElements) {
        StringBuffer tmpStrBfr = new StringBuffer(50);
        String complexAttrPath = ""; //$NON-NLS-1$
        String uniqueKey = attr.getUniqueKey();

        if (DataType.JAVA_OBJECT.equals(attr.getDataType()) && DataType.COMPLEX.equals(srcAttr.getDataType())) {
            attr = srcAttr;

        }
        // The attribute path is the text between the first and last quote of valueCode; for hidden
        // sources only its attribute part is kept.
        complexAttrPath = valueCode.substring(valueCode.indexOf('"') + 1, valueCode.lastIndexOf('"'));
        if (isHidden) {
            complexAttrPath = BPCodeGenHelper.getAttrOnlyPath(complexAttrPath);
        }
        Attribute childAttr = BPDUtil.getLastChildAttribute(attr, complexAttrPath);
        // return if parentAttribute is null
        if (childAttr == null) {
            return tmpStrBfr.toString();
        }
        // return if current attribute is complex and maxOccurs is one.
        else if (childAttr != null && DataType.COMPLEX.equals(childAttr.getDataType()) && childAttr.getMaxOccurs() == 1) {
            return tmpStrBfr.toString();
        }

        String temp = null;
        // The relative path passed on is chosen in this order. If the target lacks property "051",
        // it comes from the child's own unique key. If the source lacks "051" and is not hidden,
        // it is the quoted path after its first segment. Otherwise it is the segments after the
        // target's name. Hidden targets always use getOnlyPathforHidden.
        if (null == attr.getProperty("051") && null != childAttr) {
            temp = BPCodeGenHelper.getAttrOnlyPath(childAttr.getUniqueKey());
            temp = temp.substring(temp.indexOf(":") + 1);
        } else if (null == srcAttr.getProperty("051") && !isHidden) {
            temp = complexAttrPath.substring(complexAttrPath.indexOf(":") + 1);
        } else {
            temp = getOnlyPath(attr, complexAttrPath);
        }
        if (attr.isHidden()) {
            temp = getOnlyPathforHidden(attr, complexAttrPath);
        }
        generatePopulateStateObjectSetterCode(attr, valueCode, srcAttr, supportDefaultDataTypeElements, tmpStrBfr, uniqueKey, childAttr, temp);

        return tmpStrBfr.toString();
    }

    /**
     * If no mapping is present for parent attribute but mapping between child attributes, call this
     * method.
     * 
     * @param attr
     * @param valueCode
     * @param isHidden
     * @param srcAttr
     * @return
     */
    public static String getComplexTypeSetterPopulateStateCodeForParentMapping(Attribute attr, String valueCode, boolean isHidden, Attribute srcAttr, boolean supportDefaultDataTypeElements) {
        // Variant for a mapping between children without a parent mapping. The child is found with
        // getChildComplexAttribute, and invalid collections are also skipped. In the source-path
        // case the path is reduced to its attribute part before the first segment is dropped.
        StringBuffer tmpStrBfr = new StringBuffer(50);
        String complexAttrPath = ""; //$NON-NLS-1$
        String uniqueKey = attr.getUniqueKey();

        if (DataType.JAVA_OBJECT.equals(attr.getDataType()) && DataType.COMPLEX.equals(srcAttr.getDataType())) {
            attr = srcAttr;

        }
        complexAttrPath = valueCode.substring(valueCode.indexOf('"') + 1, valueCode.lastIndexOf('"'));
        if (isHidden) {
            complexAttrPath = BPCodeGenHelper.getAttrOnlyPath(complexAttrPath);
        }
        Attribute childAttr = BPDUtil.getChildComplexAttribute(attr, complexAttrPath);
        // return if parentAttribute is null
        if (childAttr == null) {
            return tmpStrBfr.toString();
        }
        // return if current attribute is complex and maxOccurs is one.
        else if (childAttr != null && DataType.COMPLEX.equals(childAttr.getDataType()) && childAttr.getMaxOccurs() == 1) {
            return tmpStrBfr.toString();
        }
        // return if current attribute is an invalid collection.
        else if (childAttr.isCollection() && BPDUtil.isInvalidCollection(childAttr)) {
            return tmpStrBfr.toString();
        }

        String temp = null;
        if (null == attr.getProperty("051") && null != childAttr) {
            temp = BPCodeGenHelper.getAttrOnlyPath(childAttr.getUniqueKey());
            temp = temp.substring(temp.indexOf(":") + 1);
        } else if (null == srcAttr.getProperty("051") && !isHidden) {
            complexAttrPath = BPCodeGenHelper.getAttrOnlyPath(complexAttrPath);
            temp = complexAttrPath.substring(complexAttrPath.indexOf(":") + 1);
        } else {
            temp = getOnlyPath(attr, complexAttrPath);
        }
        if (attr.isHidden()) {
            temp = getOnlyPathforHidden(attr, complexAttrPath);
        }
        generatePopulateStateObjectSetterCode(attr, valueCode, srcAttr, supportDefaultDataTypeElements, tmpStrBfr, uniqueKey, childAttr, temp);

        return tmpStrBfr.toString();
    }

    /**
     * @param attr
     * @param valueCode
     * @param srcAttr
     * @param tmpStrBfr
     * @param uniqueKey
     * @param childAttr
     * @param temp
     */
    private static void generatePopulateStateObjectSetterCode(Attribute attr, String valueCode, Attribute srcAttr, boolean supportDefaultDataTypeElements, StringBuffer tmpStrBfr, String uniqueKey, Attribute childAttr, String temp) {
        // Emits the setter for one child of the state object, starting from
        // (Cls)state.peekDynamicData("key") and following the ':' path in temp. Intermediate
        // segments extend the read chain and the last becomes a set call. Without default-element
        // support, an optional single target adds if-null guards that create missing parents, and
        // the guarded text replaces tmpStrBfr.
        StringBuffer setterCode = new StringBuffer(100);
        StringBuffer tempBuffer = new StringBuffer(100);
        StringBuffer nullCheckBuffer = new StringBuffer(100);

        // nullCheckBuffer holds the same read in parentheses and collects the creation calls for
        // missing parents.
        setterCode.append("(").append(attr.getProperty("393")).append(')').append("state.peekDynamicData(\"").append(uniqueKey).append("\"").append(')');
        nullCheckBuffer.append('(').append(setterCode).append(')');

        Attribute childAttribute = attr;
        boolean isComplex = false;

        // String.split drops trailing empty strings, so a path like Address:City: from getOnlyPath
        // gives two segments.
        String[] tokens = temp.split(":");
        int tokenCount = 0;
        boolean isNull = false;
        boolean nullCheckDone = false;

        if (!supportDefaultDataTypeElements) {
            // The opening "if (null == " is written only when the path has more than one segment
            // and the target holds optional children. Its condition is completed at the last
            // segment if the target was found and no guard was built along the way.
            if (childAttr.isOptional() && !childAttr.isCollection() && BPDUtil.checkIfComplexTypeHoldsOptionalChildAttr(childAttr) && (tokens.length == 1 ? false : true)) {
                tmpStrBfr.append("if (null == ");
                isNull = true;
            }
        }

        for (String string : tokens) {
            tokenCount++;
            // The lookup uses the target's path, not the current segment, so it gives the same
            // result on every pass; finding the attribute sets isComplex.
            childAttribute = BPDUtil.getMatchingComplexAttribute(attr, childAttr.toString().substring(childAttr.toString().indexOf(':') + 1));
            if (null != childAttribute) {
                isComplex = true;
            }
            if (tokenCount != tokens.length) {
                if (!supportDefaultDataTypeElements) {
                    // The guard depends on the target child being optional and single, not on the
                    // intermediate segment. The class for the new parent comes from the matching
                    // attribute or, when that has no class name, from getCurrentChildAttribute.
                    if (childAttr.isOptional() && !childAttr.isCollection()) {
                        tempBuffer.append(tmpStrBfr);
                        String className = (String) childAttribute.getProperty("393");
                        if (className == null) {
                            Attribute curChildAttribute = null;
                            String subChildAttr = childAttr.toString();
                            int childAttrint = subChildAttr.length();
                            curChildAttribute = getCurrentChildAttribute(attr, subChildAttr, string, curChildAttribute, childAttrint);
                            className = curChildAttribute.getProperty("393").toString();
                        }

                        // Each guard has the shape if (null == <chain>.getX()) { <chain>.setX( new
                        // Cls()); }, after which the chain moves on to the new child.
                        nullCheckBuffer.append(".set") //$NON-NLS-1$
                                .append(getAttrNameInCamelCase(string))
                                .append("( new ") //$NON-NLS-1$
                                .append(className).append("());").append("\n");

                        nullCheckDone = true;

                        setterCode.insert(0, "(");
                        setterCode.append(").get") //$NON-NLS-1$
                                .append(
                                        getAttrNameInCamelCase(string))
                                .append("()");

                        tempBuffer.append(setterCode).append(") {").append("\n");
                        tempBuffer.append(nullCheckBuffer).append("\n").append('}');
                        nullCheckBuffer = new StringBuffer(setterCode);
                    } else {
                        setterCode.insert(0, "(");
                        setterCode.append(")).get") //$NON-NLS-1$
                                .append(getAttrNameInCamelCase(string)) 
                                .append('(');
                    }
                } else {
                    setterCode.insert(0, "(");
                    setterCode.append(")).get") //$NON-NLS-1$
                            .append(getAttrNameInCamelCase(string)) 
                            .append('(');
                }
            } else {
                // A single-value target is set through Utils.get<type>Value(value).
                if (childAttr.getMaxOccurs() <= 1 && childAttr.getMaxOccurs() != -1) {

                    setterCode.insert(0, "(");
                    if (isNull && isComplex && !nullCheckDone && tokenCount == tokens.length) {
                        tmpStrBfr.append(setterCode);
                        tmpStrBfr.append(")){").append("\n");
                    }

                    setterCode.append(").set") //$NON-NLS-1$
                            .append(
                                    getAttrNameInCamelCase(childAttr
                                            .getName())).append('(').append(UTILS) //$NON-NLS-1$
                            .append('.').append("get") //$NON-NLS-1$
                            .append(BPDUtil.getExpressionlessType(childAttr))
                            .append(VALUE).append("(").append(valueCode)
                            .append("))");
                } else {

                    setterCode.insert(0, "(");
                    // A multi-value complex target converts the VectorTable value through a
                    // generated helper. convertVectorToCollection registers that helper and
                    // increments vectToCollCnt; the collection's getter result is then passed to
                    // the setter.
                    if (DataType.COMPLEX.equals(childAttr.getDataType())) {
                        setterCode.append(").set") //$NON-NLS-1$
                                .append(
                                        getAttrNameInCamelCase(childAttr
                                                .getName())).append("(((").append(getTableLoopReturnType(childAttr)).append(")")
                                .append(convertVectorToCollection(srcAttr, childAttr)).append(valueCode).append("))")
                                .append(".get") //$NON-NLS-1$
                                .append(
                                        getAttrNameInCamelCase(childAttr.getName())).append("())"); //$NON-NLS-1$

                    } else {
                        // A multi-value simple target casts the value to an array of the type's
                        // initial value class.
                        setterCode.append(").set").append(getAttrNameInCamelCase(childAttr.getName())).append("((").append(childAttr.getDataType().getInitialValue().getClass().getName()).append("[])").append(valueCode).append(')');
                    }
                }
            }
        }

        if (isNull && !nullCheckDone && isComplex) {
            tempBuffer.insert(0, "(");
        }

        tmpStrBfr.append(setterCode);
        // When guards were built, the guards followed by the setter replace everything written to
        // tmpStrBfr.
        if (nullCheckDone) {
            tempBuffer.append(setterCode);
            tmpStrBfr.delete(0, tmpStrBfr.length());
            tmpStrBfr.append(tempBuffer);

        }
    }

    /**
     * @param attr
     * @param subChildAttr
     * @param string
     * @param curChildAttribute
     * @param childAttrint
     * @return
     */
    private static Attribute getCurrentChildAttribute(Attribute attr, String subChildAttr, String string, Attribute curChildAttribute, int childAttrint) {
        // Finds the attribute for the path prefix that ends at segment string. childAttrint is the
        // length of the original path and is compared with the position just after the last match.
        // For path Cust:Address:City and segment Address, the match ends at 12, not 17, and the
        // character there is ':', so Cust:Address is looked up. Otherwise the path is cut after
        // its last ':' and the search repeats.
        int subChildAttrint = subChildAttr.lastIndexOf(string) + string.length();
        if (subChildAttrint != childAttrint) {
            subChildAttr = subChildAttr.substring(0, subChildAttrint + 1);
            if (':' == subChildAttr.charAt(subChildAttrint)) {
                subChildAttr = subChildAttr.substring(0, subChildAttrint);
                curChildAttribute = BPDUtil.getMatchingComplexAttribute(attr, subChildAttr);
            } else {
                subChildAttr = subChildAttr.substring(0, subChildAttr.lastIndexOf(':') + 1);
                curChildAttribute = getCurrentChildAttribute(attr, subChildAttr, string, curChildAttribute, childAttrint);
            }
        } else {
            subChildAttr = subChildAttr.substring(0, subChildAttr.lastIndexOf(':') + 1);
            curChildAttribute = getCurrentChildAttribute(attr, subChildAttr, string, curChildAttribute, childAttrint);
        }
        return curChildAttribute;
    }

    /**
     * Registers a VectorTable-to-collection helper body under the next counter value and returns
     * the opening of its call. With the counter at 2, the body is stored under 3 and the result is
     * convertVectorToCollectionPop_3((VectorTable). The caller appends the argument and the
     * closing parentheses. setVectorToCollCodeList must have installed a map first.
     */
    public static String convertVectorToCollection(Attribute src, Attribute collAttr) {
        StringBuffer tmpBuffer = new StringBuffer(50);
        vectToCollCnt++;

        StringBuffer code = GroupCodeGenerator.getVectorToCollectionMethodBody(src, collAttr);

        vectToCollList.put(vectToCollCnt, code);

        tmpBuffer.append("convertVectorToCollectionPop_").append(vectToCollCnt).append("((VectorTable)");

        return tmpBuffer.toString();
    }

    /**
     * Subprocess version: stores into the map installed by setVectorToCollCodeSubProcs and names
     * the calls convertVectorToCollectionSubProcess_N.
     */
    public static String convertVectorToCollectionForSubProcess(Attribute src, Attribute collAttr) {
        StringBuffer tmpBuffer = new StringBuffer(50);
        vectToCollSPCnt++;

        StringBuffer code = GroupCodeGenerator.getVectorToCollectionMethodBody(src, collAttr);

        vectToCollSPCode.put(vectToCollSPCnt, code);

        tmpBuffer.append("convertVectorToCollectionSubProcess_").append(vectToCollSPCnt).append("((VectorTable)");

        return tmpBuffer.toString();
    }

    /**
     * Increments the counter, has GroupCodeGenerator create the conversion method, and returns the
     * open call (VectorTable) convertCollToVectSubProcess_N( for the caller to complete.
     */
    public static String convertCollectinToVectForSubProcess(Attribute coll, Attribute vector, boolean supportDefaultDataTypeElements) {
        StringBuffer tmpBuffer = new StringBuffer(50);
        collToVectSPCnt++;

        GroupCodeGenerator.createCollectionToVectorMethod(coll, vector, "", null, "convertCollToVectSubProcess", true, supportDefaultDataTypeElements);

        tmpBuffer.append("(VectorTable) convertCollToVectSubProcess_").append(collToVectSPCnt).append('(');

        return tmpBuffer.toString();
    }

    /**
     * Returns the segments after the first one equal to the attribute's name, each followed by
     * ':'. Name Cust and key S1:x:Cust:Address:City give Address:City:. If the name never occurs,
     * the result is empty.
     */
    private static String getOnlyPath(Attribute attr, String childKey) {
        StringBuffer returnString = new StringBuffer();
        String[] tokens = childKey.split(":");
        boolean isFound = false;
        for (String string : tokens) {
            if (isFound) {
                returnString.append(string).append(':');
            } else if (attr.getName().equals(string)) {
                isFound = true;
            }
        }
        return returnString.toString();
    }

    /**
     * Works like getOnlyPath, but matches against the last ':' segment of the attribute's name, so
     * name Orders:Cust behaves like Cust.
     */
    private static String getOnlyPathforHidden(Attribute attr, String childKey) {
        StringBuffer returnString = new StringBuffer();
        String strName = attr.getName();
        strName = strName.substring(strName.lastIndexOf(":") + 1);
        String[] tokens = childKey.split(":");
        boolean isFound = false;
        for (String string : tokens) {
            if (isFound) {
                returnString.append(string).append(':');
            } else if (strName.equals(string)) {
                isFound = true;
            }
        }
        return returnString.toString();
    }

    /**
     * This method generates the initialization code for a complex type. This is required since the
     * MMap State Objects are also complex types and requires the initialisation code for it.
     * 
     * @return Generated code as String
     */
    public static String getComplexTypeInitCode(Attribute attr, String parentVarName, boolean supportDefaultDataTypeElements) {

        // Clears uniqueKeyList so the four-argument overload records the direct children of this
        // attribute on its first pass.
        uniqueKeyList = new ArrayList<String>();
        return getComplexTypeInitCode(attr, parentVarName, null, supportDefaultDataTypeElements);
    }

    /**
     * This method generates the initialization code for a complex type. This is required since the
     * MMap State Objects are also complex types and requires the initialisation code for it. It
     * takes a additionally a map The map contains the uniquekey and the value mappings. If a given
     * value is there as part of the map it is initialised with that value.
     * 
     * @return Generated code as String
     */

    public static String getComplexTypeInitCode(Attribute attr, String parentVarName, HashMap<String, Object> defaultValuesMap, boolean supportDefaultDataTypeElements) {
        // Generates statements that declare, create and fill the nested objects of a complex
        // attribute under parentVarName, recursing into complex children. Simple children get set
        // or add(0, ...) calls with their default values, and a defaultValuesMap entry keyed by
        // unique key replaces the default. Returns null when the attribute has no child table.
        // With a null map, uniqueKeyList must already exist, which the three-argument overload
        // ensures.
        StringBuffer tmpStrBfr = new StringBuffer();
        Hashtable childAttributes = (Hashtable) attr.getProperty("006"); //$NON-NLS-1$
        if (childAttributes == null) {
            return null;
        }

        // Only the outermost call sees an empty list and records its direct children; recursive
        // calls leave the list unchanged. Deeper optional children can therefore be set to null,
        // while direct ones are always built.
        if (defaultValuesMap == null && uniqueKeyList.isEmpty()) {
            Iterator iter = childAttributes.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry pairs = (Map.Entry) iter.next();
                uniqueKeyList.add(((Attribute) pairs.getValue()).getUniqueKey());
            }

        }

        Attribute complexChildAttr;
        Enumeration attrKeys = childAttributes.keys();
        String key;
        while (attrKeys.hasMoreElements()) {
            key = (String) attrKeys.nextElement();
            complexChildAttr = (Attribute) childAttributes.get(key);
            String childVarName = "";
            if (DataType.COMPLEX.equals(complexChildAttr.getDataType())) {
                // Complex collections get no code here at all.
                if (complexChildAttr.isCollection()) {
                    continue;
                }

                StringBuffer tmpCode = new StringBuffer();

                // Without default-element support, an optional complex child that has no default
                // and is not among the recorded direct children is set to null. That is setX(null)
                // for a single occurrence and addX( 0 , null) otherwise.
                if (checkIfEligibleToStoreNull(complexChildAttr, supportDefaultDataTypeElements) && !(uniqueKeyList.contains(complexChildAttr.getUniqueKey()))) {
                    if (complexChildAttr.getMaxOccurs() == 1) {
                        tmpStrBfr.append("\n" + parentVarName + SETPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()) + "(");
                    } else {
                        tmpStrBfr.append("\n" + parentVarName + ADDPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()) + "( 0 " + ", ");
                    }
                    tmpStrBfr.append(NULL).append(BRACKET_SEMICOLON).append('\n');
                    continue;
                }
                // A child local extends the parent's name with the child key: var_S1_Cust with key
                // Address gives var_S1_Cust_Address, so each nesting level gets a distinct name.
                childVarName = parentVarName + "_" + key;
                tmpStrBfr.append("\n");
                tmpCode.append((String) complexChildAttr.getProperty("393") + SPACE + childVarName + " = " + NEW_OBJECT_STR + (String) complexChildAttr.getProperty("393") + "();");
                tmpStrBfr.append(tmpCode).append("\n").append(getComplexTypeInitCode(complexChildAttr, childVarName, defaultValuesMap, supportDefaultDataTypeElements));

                // The child is attached to the parent only when the parent itself is COMPLEX. When
                // a map value is present it is passed instead of the child local, through set even
                // for collections.
                if (DataType.COMPLEX.equals(attr.getDataType())) {
                    tmpStrBfr.append("\n");
                    if (complexChildAttr.getMaxOccurs() <= 1 && complexChildAttr.getMaxOccurs() != -1) {
                        if (defaultValuesMap != null && defaultValuesMap.get(complexChildAttr.getUniqueKey()) != null) {
                            Object value = defaultValuesMap.get(complexChildAttr.getUniqueKey());
                            tmpStrBfr.append(parentVarName + SETPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()) + "( " + value + ");" + "\n");
                        } else {
                            tmpStrBfr.append(parentVarName + SETPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()) + "( " + childVarName + ");" + "\n");
                        }

                    } else {
                        if (defaultValuesMap != null && defaultValuesMap.get(complexChildAttr.getUniqueKey()) != null) {
                            Object value = defaultValuesMap.get(complexChildAttr.getUniqueKey());
                            tmpStrBfr.append(parentVarName + SETPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()) + "( " + value + ");" + "\n");
                        } else {

                            tmpStrBfr.append(parentVarName + ADDPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()) + "( 0 " + ", " + childVarName + ");" + "\n");
                        }

                    }
                }
            } else {
                Object defaultValue = complexChildAttr.getProperty("011");
                // The child is skipped when canSkipTheGenerationOfInitCode allows its setter to be
                // omitted.
                if (canSkipTheGenerationOfInitCode(attr, complexChildAttr)) {
                    continue;
                }
                if (complexChildAttr.getMaxOccurs() <= 1 && complexChildAttr.getMaxOccurs() != -1) {
                    tmpStrBfr.append("\n" + parentVarName + SETPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()) + "(");
                    // The condition groups as: (undefined default and default elements supported)
                    // or no default or empty default or (supported and default equal to the type's
                    // initial value). In those cases the initial value (or "" for JAVA_OBJECT) is
                    // rendered with getStringRepresentaion, or a map value is wrapped in
                    // Utils.get<type>Value(...).
                    if (defaultValue instanceof BFUndefined && supportDefaultDataTypeElements || defaultValue == null || defaultValue.equals("")
                            || (supportDefaultDataTypeElements && complexChildAttr.getDataType().getInitialValue().toString().equals(defaultValue.toString()))) {
                        if (complexChildAttr.getDataType().equals(DataType.JAVA_OBJECT)) {
                            defaultValue = "";
                        } else {
                            defaultValue = complexChildAttr.getDataType().getInitialValue();
                        }
                        if (defaultValuesMap != null) {
                            Object value = defaultValuesMap.get(complexChildAttr.getUniqueKey());
                            if (value != null) {
                                defaultValue = value;
                            } else {
                                defaultValue = getStringRepresentaion(defaultValue);
                            }
                            tmpStrBfr.append("Utils.get").append(BPDUtil.getExpressionlessType(complexChildAttr)).append("Value(")
                                    .append(defaultValue)
                                    .append(")");
                        } else {
                            defaultValue = getStringRepresentaion(defaultValue);
                            tmpStrBfr.append(defaultValue.equals("") ? EMPTY_STRING : defaultValue);
                        }

                    } else {
                        // A real default is quoted raw into Utils.get<type>Value("..."). Without
                        // default-element support, an optional child keeps it only when property
                        // "467" is set and differs, ignoring case, from the type's initial value;
                        // otherwise the child is set to null.
                        if (!supportDefaultDataTypeElements && complexChildAttr.isOptional()) {
                            if (complexChildAttr.getProperty("467") != null 
                                    && !complexChildAttr.getProperty("467").toString().equalsIgnoreCase(complexChildAttr.getDataType().getInitialValue().toString())) {
                                tmpStrBfr.append("Utils.get").append(BPDUtil.getExpressionlessType(complexChildAttr)).append("Value(\"").append(defaultValue).append("\"")
                                        .append(")");
                            } else {
                                tmpStrBfr.append(NULL);
                            }
                        } else {
                            tmpStrBfr.append("Utils.get").append(BPDUtil.getExpressionlessType(complexChildAttr)).append("Value(\"").append(defaultValue).append("\"")
                                    .append(")");
                        }
                    }
                    tmpStrBfr.append(")").append(";"); 

                } else {

                    // A multi-value simple child uses set when the map has an entry for it and
                    // add(0, ...) otherwise.
                    if (defaultValuesMap != null && defaultValuesMap.containsKey(complexChildAttr.getUniqueKey())) {
                        tmpStrBfr.append(parentVarName);
                        tmpStrBfr.append(SETPREFIX + getAttrNameInCamelCase(complexChildAttr.getName())); 
                        tmpStrBfr.append("( "); 
                    } else {
                        tmpStrBfr.append(parentVarName);
                        tmpStrBfr.append(ADDPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()));
                        tmpStrBfr.append("( "); 
                        tmpStrBfr.append(0).append(", ");
                    }

                    // Without default-element support, an optional child with an undefined default
                    // gets a null element.
                    if (complexChildAttr.isOptional() && !supportDefaultDataTypeElements && defaultValue instanceof BFUndefined) {
                        tmpStrBfr.append(NULL);
                    } else {
                        if (defaultValue instanceof BFUndefined || (defaultValue == null || defaultValue.equals(""))
                                || complexChildAttr.getDataType().getInitialValue().toString().equals(defaultValue.toString())) {

                            if (complexChildAttr.getDataType().equals(DataType.JAVA_OBJECT)) {
                                defaultValue = "";
                            } else {
                                defaultValue = complexChildAttr.getDataType().getInitialValue();
                            }

                            if (defaultValuesMap != null) {
                                Object value = defaultValuesMap.get(complexChildAttr.getUniqueKey());
                                if (value != null) {
                                    // A map value for a multi-value child is cast to an array of
                                    // the initial value class, giving (<class>[])value.
                                    defaultValue = new StringBuilder().append("(").append(complexChildAttr.getDataType().getInitialValue().getClass().getName()).append("[]").append(")").append(value).toString();
                                } else {
                                    defaultValue = getStringRepresentaion(defaultValue);
                                }

                            } else {
                                defaultValue = getStringRepresentaion(defaultValue);
                            }
                            tmpStrBfr.append(defaultValue.equals("") ? EMPTY_STRING : defaultValue);
                        } else {
                            tmpStrBfr.append("Utils.get").append(BPDUtil.getExpressionlessType(complexChildAttr)).append("Value").append("(").append("\"").append(defaultValue).append("\"").append(")"); 
                        }
                    }

                    tmpStrBfr.append(");").append("\n");
                }

            }
        }

        return tmpStrBfr.toString();
    }

    /**
     * Decides whether getComplexTypeInitCode may omit a simple child's setter. The child's entry
     * is found in the parent's property "431" list by the child's lookup key (property "416",
     * which must be set). A second entry comes from the attribute that BPDUtil.getAttribute
     * returns for the parent, and is looked up only when the first exists. True requires that
     * second entry's source to be XSD, plus one of: no source on the first entry, source XSD, or
     * source BPD with a default equal to the type's initial value or to the second entry's
     * default.
     */
    public static boolean canSkipTheGenerationOfInitCode(Attribute parentAttr, Attribute childAttr) {
        ComplexDataAttributes complexDataAttr = BPDUtil.getComplexDataAttributeForLookUpKey(childAttr.getProperty("416").toString(), parentAttr.getProperty("431"));

        ComplexDataAttributes newCpxAttr = null;
        String defaultValueSource = null;
        Object defaultValue = null;
        Attribute newAttribute = BPDUtil.getAttribute(parentAttr);
        if (null != complexDataAttr) {
            newCpxAttr = BPDUtil.getComplexDataAttributeForLookUpKey(complexDataAttr.getLookupKey(), newAttribute.getProperty("431"));
            defaultValueSource = complexDataAttr.getDefaultValueSource();
        }
        defaultValue = childAttr.getProperty("011");

        if (null == defaultValueSource) {

            if (null != newAttribute && null != newCpxAttr && "XSD".equals(newCpxAttr.getDefaultValueSource())) {
                return true;
            }

        } else {
            if (null != newCpxAttr
                    && "XSD".equals(newCpxAttr.getDefaultValueSource())
                    && ("XSD".equals(defaultValueSource) || (null != defaultValue && "BPD".equals(defaultValueSource) && (defaultValue.equals(childAttr.getDataType().getInitialValue()) || defaultValue.equals(newCpxAttr.getDefaultValue()))))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when default elements are unsupported, the child is optional and no default exists
     * for it.
     */
    private static boolean checkIfEligibleToStoreNull(Attribute childElement, boolean supportDefaultDataTypeElements) {
        if (supportDefaultDataTypeElements) {
            return false;
        }
        if (!childElement.isOptional()) {
            return false;
        }
        if (!BPDUtil.checkIfAttrDefaultValueExists(childElement)) {
            return true;
        }
        return false;
    }

    /**
     * Builds every complex child, collections included, and gives multi-value simple children a
     * default element. Single simple children get nothing except the one named by the last segment
     * of mapperKey, which is set from passedData.get("<mapperKey>"). The loop then stops, so
     * children enumerated after it, complex ones included, get no code, and Hashtable order
     * decides which those are.
     */
    public static String getComplexTypeInitCodeForBS(Attribute attr, String parentVarName, String mapperKey) {
        StringBuffer tmpStrBfr = new StringBuffer(40);
        Hashtable childAttributes = (Hashtable) attr.getProperty("006"); 
        if (childAttributes == null) {
            return null;
        }

        Attribute complexChildAttr;
        Enumeration attrKeys = childAttributes.keys();
        String key;
        while (attrKeys.hasMoreElements()) {
            key = (String) attrKeys.nextElement();

            complexChildAttr = (Attribute) childAttributes.get(key);
            String childVarName = "";
            if (DataType.COMPLEX.equals(complexChildAttr.getDataType())) {
                StringBuffer tmpCode = new StringBuffer();
                childVarName = parentVarName + "_" + key;
                tmpStrBfr.append("\n");
                tmpCode.append((String) complexChildAttr.getProperty("393") + SPACE + childVarName + " = " + NEW_OBJECT_STR + (String) complexChildAttr.getProperty("393") + "();");
                tmpStrBfr.append(tmpCode).append("\n").append(getComplexTypeInitCodeForBS(complexChildAttr, childVarName, mapperKey));

                if (DataType.COMPLEX.equals(attr.getDataType())) {
                    tmpStrBfr.append("\n");
                    if (complexChildAttr.getMaxOccurs() <= 1 && complexChildAttr.getMaxOccurs() != -1) {
                        tmpStrBfr.append(parentVarName + SETPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()) + "( " + childVarName + ");" + "\n");
                    } else {
                        tmpStrBfr.append(parentVarName + ADDPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()) + "( 0 " + ", " + childVarName + ");" + "\n");
                    }
                }
            } else {
                Object defaultValue = complexChildAttr.getProperty("011");
                if (complexChildAttr.getMaxOccurs() > 1 || complexChildAttr.getMaxOccurs() == -1) {
                    tmpStrBfr.append(parentVarName + ADDPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()) + "( " + 0 + ", ");
                    if (defaultValue == null || defaultValue.equals("")) {
                        defaultValue = complexChildAttr.getDataType().getInitialValue();
                        defaultValue = getStringRepresentaion(defaultValue);
                        tmpStrBfr.append(defaultValue.equals("") ? EMPTY_STRING : defaultValue);

                    } else {
                        tmpStrBfr.append("Utils.get").append(BPDUtil.getExpressionlessType(complexChildAttr)).append("Value").append("(").append("\"").append(defaultValue).append("\"")
                                .append(")");
                    }
                    tmpStrBfr.append(")").append(";").append("\n");
                } else {
                    String[] arr = mapperKey.split(":");
                    tmpStrBfr.append("\n");
                    if (complexChildAttr.getName().equals(arr[arr.length - 1])) {
                        tmpStrBfr.append(parentVarName + SETPREFIX + getAttrNameInCamelCase(complexChildAttr.getName()) + "(").append("Utils").append(".get").append(BPDUtil.getExpressionlessType(complexChildAttr)).append("Value").append("(")
                                .append("passedData.get(\"").append(mapperKey).append("\") ")
                                .append(")").append(");");
                        break;
                    }
                }

            }
        }

        return tmpStrBfr.toString();
    }

    /**
     * Removes " :" first, then turns the remaining ':' into '_' and drops spaces, so S1
     * :Cust:Address gives var_S1Cust_Address. Because " :" is removed first, that separator
     * vanishes instead of becoming '_'.
     */
    public static String getVarName(String uniqueID) {
        return "var_" + uniqueID.replace(" :", "").replace(":", "_").replace(" ", "");
    }

    /**
     * Generate the Get Code
     * 
     * @param attr
     * @param codeProvider
     * @return code
     * 
     */

    public static String getGetCode(Attribute attr, IStepCodeProvider codeProvider, String activityStepName, String stepVarName, boolean supportDefaultDataTypeElements) {
        // Ordinary tags delegate to the provider. Dynamic tags under a complex root, whose display
        // name (metadata "018") contains the step name, are read through the parent's getter
        // chain. All others read the tag directly as step.getInTag("name") or getOutTag, cast to
        // VectorTable when metadata "009" prints as VECTOR.
        StringBuffer code = new StringBuffer();
        if (!attr.isHidden() && !attr.isUser() && !DataType.EXPRESSION.equals(attr.getDataType())) {
            return code.append(codeProvider.getGetCode(attr, activityStepName, stepVarName)).toString();
        } else if (DataType.COMPLEX.equals(attr.getRootDataType())) {

            String attrDisplayName = (String) attr.getMetaData().get("018");

            // The step name is recovered from stepVarName by cutting at the last '_' and dropping
            // four characters, so stp_GetRate_42 gives GetRate. The name must have an underscore
            // at index 4 or later.
            String stepVarStepName = stepVarName.substring(0, stepVarName.lastIndexOf('_')).substring(4);
            if (attrDisplayName.contains(stepVarStepName)) {
                code.append(getComplexTypeGetterCode((Attribute) attr.getMetaData().get("394"), attr.getUniqueKey(), activityStepName, supportDefaultDataTypeElements));
                return code.toString();
            }

        }
        // When metadata exists, its "009" entry must be present.
        if (attr.getMetaData() != null && attr.getMetaData().get("009").toString().equalsIgnoreCase("VECTOR"))
            code.append("(VectorTable)");
        code.append(activityStepName);
        code.append(GETPREFIX);
        if ("019".equals(attr.getProperty("080"))) { //$NON-NLS-1$
            code.append(VAR_IN);
        } else {
            code.append(OUT);
        }
        code.append(TAG).append(attr.getName()).append("\")");

        return code.toString();

    }

    /**
     * Ordinary tags under a BusinessProcessProvider read the step's tag maps directly, and other
     * providers receive the unique key. Dynamic tags go through getComplexTypeGetterCode.
     */
    public static String getGetCode(Attribute attr, IStepCodeProvider codeProvider, String activityStepName, String stepVarName, String uniqueKey, boolean supportDefaultDataTypeElements) {
        StringBuffer code = new StringBuffer();
        if (!attr.isHidden() && !attr.isUser() && !DataType.EXPRESSION.equals(attr.getDataType())) {
            if (codeProvider instanceof BusinessProcessProvider) {
                code.append(getComplexTypeGetterCodeforBP(attr, uniqueKey, stepVarName));
                return code.toString();
            }
            return code.append(codeProvider.getGetCode(attr, activityStepName, stepVarName, uniqueKey)).toString();
        } else
            code.append(getComplexTypeGetterCode(attr, uniqueKey, activityStepName, supportDefaultDataTypeElements));

        return code.toString();
    }

    /**
     * Reads the tag from stepVar's InputTags or OutputTags map by attribute ID, then appends one
     * getter per path segment from the fourth on. Unique key a:b:Cust:Address:City gives ((Cls)
     * stepVar.getInputTags().get("id")).getAddress().getCity(). A blank third segment returns the
     * plain map read. The key needs at least three segments.
     */
    private static String getComplexTypeGetterCodeforBP(Attribute attr, String uniqueKey, String stepVarName) {
        boolean isInputTag = "019".equals(attr.getProperty("080"));
        String attrId = attr.getID();

        StringBuffer getCode = new StringBuffer(50);
        getCode.append(getRuntimeCast(attr) + stepVarName + GETPREFIX);
        if (isInputTag) {
            getCode.append(new StringBuilder().append("InputTags().get(\"").append(attrId).append("\"").append(")").toString());
        } else {
            getCode.append(new StringBuilder().append("OutputTags().get(\"").append(attrId).append("\"").append(")").toString());
        }
        String complexAttrPath = "";
        complexAttrPath = uniqueKey;
        String[] tokens = complexAttrPath.split(":");

        if ("".equals(tokens[2].trim())) {
            return getCode.toString();
        }
        getCode.insert(0, "(");
        getCode.append(')');
        for (int i = 3; i < tokens.length; i++) {

            attr = BPDUtil.getChildComplexAttribute(attr, attr.getName() + ":" + tokens[i]);
            getCode.append(GETPREFIX) //$NON-NLS-1$
                    .append(
                            getAttrNameInCamelCase(attr.getName())).append("()"); //$NON-NLS-1$

        }
        return getCode.toString();
    }

    /**
     * This method is used generate the getter code for the attributes of type Complex.
     * 
     * @param attr
     * @param valueCode
     * @param activityStepName
     * @return
     */

    public static String getComplexTypeGetterCode(Attribute attr, String valueCode, String activityStepName,
            boolean supportDefaultDataTypeElements) {
        StringBuffer tmpStrBfr = new StringBuffer();
        StringBuffer defaultStringBuffer = new StringBuffer();
        String genertedClassName = (String) attr.getProperty("393");
        // A single-occurrence hidden attribute still counts as a collection when its parent
        // (property "394") declares the same-named child with several occurrences; the cast then
        // uses the array class.
        boolean isCollection = false;
        boolean isNullCheckRequired = false;
        // We need to find out that whether attr is a collection or not. Following logic
        // required to check that if attr is actual collection or hidden vector representing a
        // collection.
        if (attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1) {
            // this might be a hidden vector
            if (attr.isHidden() && null != attr.getProperty("394")) {
                String name = attr.getName();
                int index = name.lastIndexOf(":");
                if (index != -1) {
                    Attribute parentAttr = (Attribute) attr.getProperty("394");
                    Attribute tmpAttr = BPDUtil.getChildComplexAttribute(parentAttr, name.substring(index + 1));
                    if (tmpAttr.getMaxOccurs() > 1 || tmpAttr.getMaxOccurs() == -1) {
                        isCollection = true;
                    }
                }
            }
        } else {
            isCollection = true;
        }

        if (null != genertedClassName) {
            tmpStrBfr.append('(').append(genertedClassName).append(isCollection ? "[]" : "").append(')');

        }
        tmpStrBfr.append(activityStepName).append(GETPREFIX); //$NON-NLS-1$
        if ("019".equals(attr.getProperty("080"))) { //$NON-NLS-1$
            tmpStrBfr.append(VAR_IN);
        } else {
            tmpStrBfr.append(OUT);
        }
        tmpStrBfr.append(TAG).append(attr.getName()).append("\"").append(')'); //$NON-NLS-1$

        String complexAttrPath = "";
        complexAttrPath = valueCode;
        // The key's segments after the third are walked. tokensLength counts the non-blank
        // segments, and the key needs at least three segments.
        String[] tokens = complexAttrPath.split(":");
        String[] token = new String[tokens.length - 3];
        int tokensLength = 0;

        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].trim().length() > 0) {
                tokensLength++;
            }
        }
        System.arraycopy(tokens, 3, token, 0, token.length);
        for (String string : token) {
            // The walk steps into a segment that differs from the current name, or that equals it
            // when the key has more than three non-blank segments, so a tag named by its own key
            // is not looked up as its own child.
            if (null != attr && (string.equals(attr.getName()) && tokensLength > 3 || !string.equals(attr.getName()))) {
                attr = BPDUtil.getLastChildAttribute(attr, attr.getName() + ":" + string);

            }
            if (null != attr) {
                if (DataType.COMPLEX.equals(attr.getDataType())) {
                    // A single complex segment without property "051" is read straight from the
                    // tag with the tag's cast.
                    if (token.length == 1 && null == attr.getProperty("051")) {
                        tmpStrBfr.setLength(0);
                        tmpStrBfr.append('(').append(genertedClassName).append((isCollection ? "[]" : "")).append(')'); //$NON-NLS-1$
                        tmpStrBfr.append(activityStepName).append(GETPREFIX); //$NON-NLS-1$
                        if ("019".equals(attr.getProperty("080"))) { //$NON-NLS-1$
                            tmpStrBfr.append(VAR_IN);
                        } else {
                            tmpStrBfr.append(OUT);
                        }
                        tmpStrBfr.append(TAG).append(attr.getName()).append("\"").append(')'); //$NON-NLS-1$
                    } else {
                        tmpStrBfr.insert(0, "(");
                        tmpStrBfr.append(").get") //$NON-NLS-1$
                                .append(
                                        getAttrNameInCamelCase(attr
                                                .getName())).append("()"); //$NON-NLS-1$

                    }
                    // When the complex object holds optional children, its read is kept and the
                    // final result becomes <object read> !=null ?<full chain> : null. For example:
                    // ((C)step.getInTag("Cust")).getAddress() !=null
                    // ?(((C)step.getInTag("Cust")).getAddress()).getCity() : null.
                    if (!supportDefaultDataTypeElements) {
                        if (BPDUtil.checkIfComplexTypeHoldsOptionalChildAttr(attr)) {
                            defaultStringBuffer = new StringBuffer(tmpStrBfr);
                            isNullCheckRequired = true;
                        }
                    }
                } else {
                    // For an expression attribute, a getter is added only when the key's last
                    // segment differs from the attribute's property "004".
                    if (attr.getProperty("009").equals(DataType.EXPRESSION)) { //$NON-NLS-1$
                        int lastIndex = valueCode.lastIndexOf(':');
                        String tagName = valueCode.substring(lastIndex + 1);
                        String aatrTagName = attr.getProperty("004").toString();
                        if (null != tagName && null != aatrTagName && !tagName.equals(aatrTagName)) {
                            tmpStrBfr.insert(0, "(");
                            tmpStrBfr.append(").get") //$NON-NLS-1$
                                    .append(
                                            getAttrNameInCamelCase(attr
                                                    .getName())).append("()"); 
                        }
                    } else {
                        tmpStrBfr.insert(0, "(");
                        tmpStrBfr.append(").get") //$NON-NLS-1$
                                .append(
                                        getAttrNameInCamelCase(attr
                                                .getName())).append("()"); //$NON-NLS-1$
                    }
                }
            }
        }
        if (isNullCheckRequired) {
            defaultStringBuffer.append(" !=null ?");
            defaultStringBuffer.append(tmpStrBfr);
            defaultStringBuffer.append(" : null");
            tmpStrBfr = defaultStringBuffer;
        }
        return tmpStrBfr.toString();
    }

    /**
     * This method is used generate the getter code for the attributes of type anyType.
     * 
     * @param attr
     * @param valueCode
     * @param activityStepVarName
     * @return
     */

    public static String getAnyTypeCollGetterCode(Attribute attr, String valueCode, String activityStepVarName) {
        // Reads the whole tag, e.g. step.getOutTag("Items"), without walking any path.
        StringBuffer tmpStrBfr = new StringBuffer();
        tmpStrBfr.append(activityStepVarName).append(GETPREFIX); //$NON-NLS-1$
        if ("019".equals(attr.getProperty("080"))) { //$NON-NLS-1$
            tmpStrBfr.append(VAR_IN);
        } else {
            tmpStrBfr.append(OUT);
        }
        tmpStrBfr.append(TAG).append(attr.getName()).append("\"").append(')'); //$NON-NLS-1$
        return tmpStrBfr.toString();
    }

    /**
     * This method is used generate the get code for complex data type.
     * 
     * @param attr
     * @param valueCode
     * @return
     */
    public static String getTableLoopGetterCode(Attribute attr, String valueCode) {
        // Returns only the getter suffix: items gives .getItems().
        StringBuffer tmpStrBfr = new StringBuffer();
        tmpStrBfr.append(GETPREFIX); 
        tmpStrBfr
                .append(
                        getAttrNameInCamelCase(attr
                                .getName())).append("()"); 
        return tmpStrBfr.toString();
    }

    /**
     * @param srcAttrTableLoop
     * @return the generated class name of the parent attribute
     */
    public static String getTableLoopReturnType(Attribute srcAttrTableLoop) {
        // Returns the generated class name (property "393") of the parent recorded in property
        // "394"; the parent must be set.
        StringBuffer tmpStrBfr = new StringBuffer();
        Attribute parentAttr = (Attribute) srcAttrTableLoop.getProperty("394"); //$NON-NLS-1$
        tmpStrBfr.append(parentAttr.getProperty("393"));
        return tmpStrBfr.toString();
    }

    /**
     * This method is used generate the get code for complex data type.
     * 
     * @param attr
     * @param complexAttributePath
     * @param dataMapName
     * @return
     */
    public static String getComplexTypeObjectGetterCode(Attribute attr, String complexAttributePath, String dataMapName) {
        // Same walk as getComplexTypeGetterCode, but the root is read from a map variable as
        // dataMapName.get("name"), and the path drops only its first segment. For a single complex
        // segment without property "051", the map is read with the name's first letter in upper
        // case.
        StringBuffer tmpStrBfr = new StringBuffer();
        String generatedClassName = (String) attr.getProperty("393"); //$NON-NLS-1$
        boolean isCollection = false;
        // We need to find out that whether attr is a collection or not. Following logic
        // required to check that if attr is actual collection or hidden vector representing a
        // collection.
        if (attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1) {
            // this might be a hidden vector
            if (attr.isHidden() && null != attr.getProperty("394")) {
                String name = attr.getName();
                int index = name.lastIndexOf(":");
                if (index != -1) {
                    Attribute parentAttr = (Attribute) attr.getProperty("394");
                    Attribute tmpAttr = BPDUtil.getChildComplexAttribute(parentAttr, name.substring(index + 1));
                    if (tmpAttr.getMaxOccurs() > 1 || tmpAttr.getMaxOccurs() == -1) {
                        isCollection = true;
                    }
                }
            }
        } else {
            isCollection = true;
        }

        if (null != generatedClassName) {
            tmpStrBfr.append('(').append(generatedClassName).append((isCollection ? "[]" : "")).append(')');

        }
        tmpStrBfr.append(dataMapName + ".get(\"" + attr.getName() + "\"" + ')'); 
        String complexAttrPath = "";
        complexAttrPath = complexAttributePath;
        complexAttrPath = complexAttrPath.substring(complexAttrPath.indexOf(':') + 1);
        String[] tokens = complexAttrPath.split(":"); 

        for (String string : tokens) {
            if (null != attr) {
                attr = BPDUtil.getChildComplexAttribute(attr, attr.getName() + ":" + string); 
            }

            if (null != attr) {
                if (DataType.COMPLEX.equals(attr.getDataType())) {
                    if (tokens.length == 1 && null == attr.getProperty("051")) {
                        tmpStrBfr.setLength(0);
                        tmpStrBfr.append(('(') + generatedClassName + (isCollection ? "[]" : "") + (')') + dataMapName + (".get") + ("(\"")
                                + attr.getName().substring(0, 1).toUpperCase() + attr.getName().substring(1)).append("\"").append(')');
                    } else {
                        tmpStrBfr.insert(0, "(");
                        tmpStrBfr.append(").get" + getAttrNameInCamelCase(attr.getName()) + "()");
                    }

                } else {
                    if (attr.getProperty("009").equals(DataType.EXPRESSION)) { //$NON-NLS-1$
                        int lastIndex = complexAttributePath.lastIndexOf(':');
                        String tagName = complexAttributePath.substring(lastIndex + 1);
                        String aatrTagName = attr.getProperty("004").toString();
                        if (null != tagName && null != aatrTagName && !tagName.equals(aatrTagName)) {
                            tmpStrBfr.insert(0, "(");
                            tmpStrBfr.append(").get" + getAttrNameInCamelCase(attr.getName()) + "()");
                        }
                    } else {
                        tmpStrBfr.insert(0, "(");
                        tmpStrBfr.append(").get" + getAttrNameInCamelCase(attr.getName()) + "()");
                    }
                }
            }

        }

        return tmpStrBfr.toString();
    }

    /**
     * This method is used generate the get code for complex data type with a specified variable
     * name.
     * 
     * @param attr
     * @param valueCode
     * @return Complex object getter code.
     */
    public static String getComplexTypeGetterCodeForXML(Attribute attr, String valueCode, String cmplxObjName) {
        StringBuffer tmpStrBfr = new StringBuffer();

        // The root is a cast of an existing variable, ((Cls)obj). Complex segments append getters
        // without extra parentheses, because the root is already enclosed.
        tmpStrBfr.append("((" + attr.getProperty("393") + ")" + cmplxObjName + ")");
        String complexAttrPath = "";
        complexAttrPath = valueCode;
        String[] tokens = complexAttrPath.split(":");
        String[] token = new String[tokens.length - 3];
        System.arraycopy(tokens, 3, token, 0, token.length);
        for (String string : token) {
            if (null != attr) {
                attr = BPDUtil.getChildComplexAttribute(attr, attr.getName() + ":" + string);
            }
            if (attr != null) {
                if (DataType.COMPLEX.equals(attr.getDataType())) {
                    if (token.length != 1 || null != attr.getProperty("051")) {

                        tmpStrBfr.append(".get" + getAttrNameInCamelCase(attr.getName()) + "()");
                    }
                } else {
                    if (attr.getProperty("009").equals(DataType.EXPRESSION)) { //$NON-NLS-1$
                        int lastIndex = valueCode.lastIndexOf(':');
                        String tagName = valueCode.substring(lastIndex + 1);
                        String aatrTagName = attr.getProperty("004").toString();
                        if (null != tagName && null != aatrTagName && !tagName.equals(aatrTagName)) {
                            tmpStrBfr.insert(0, "(");
                            tmpStrBfr.append(").get" + getAttrNameInCamelCase(attr.getName()) + "()");
                        }
                    } else {
                        tmpStrBfr.insert(0, "(");
                        tmpStrBfr.append(").get" + getAttrNameInCamelCase(attr.getName()) + "()");
                    }
                }
            }
        }

        return tmpStrBfr.toString();
    }

    /**
     * Prepends run time cast to class names. This is so static structural prototypes are maintained
     * in the generated code.
     */
    public static String getRuntimeCast(Attribute attribute) {
        // Cast text with a trailing space, e.g. "(BigDecimal) " for a type whose initial value is
        // a BigDecimal.
        return "(" + getRuntimeType(attribute) + ") ";
    }

    /**
     * Given an <code>Attribute</code> determines the runtime type it should hold.
     * 
     * @param attr
     * @return the runtime class of this attribute
     */
    public static String getRuntimeType(Attribute attr) {
        // Complex attributes, and expressions that have a class name, use the generated class
        // (property "393"). Everything else uses the short class of the expressionless type's
        // initial value.
        String genClassName = (String) attr.getProperty("393");

        if (DataType.COMPLEX.equals(attr.getDataType())) {
            return genClassName;
        } else if (DataType.EXPRESSION.equals(attr.getDataType()) && null != genClassName) {
            return genClassName;
        } else {
            return getClassName(BPDUtil.getExpressionlessType(attr).getInitialValue());
        }
    }

    public static boolean isSameDataType(Attribute attr1, Attribute attr2) {
        return BPDUtil.getExpressionlessType(attr1).equals(BPDUtil.getExpressionlessType(attr2));
    }

    private static CodeGenerator getCodeGenPlugin(IExtension codeGenExt) {
        // Only the first configuration element is read. The class named by codegen_class is loaded
        // through the contributing plugin's bundle, so it resolves in that plugin's class loader.
        // It needs a public no-argument constructor, and the name attribute is passed to setName.
        // Load and construction failures are logged at debug level and give null.
        IConfigurationElement configElement = codeGenExt.getConfigurationElements()[0];

        if (configElement == null) {
            return null;
        }

        String codeGenClass = configElement.getAttribute("codegen_class");
        String codeGenName = configElement.getAttribute("name");
        Bundle pluginBundle = Platform.getBundle(codeGenExt.getNamespaceIdentifier());

        CodeGenerator codeGen = null;

        try {
            Class clazz = pluginBundle.loadClass(codeGenClass);
            codeGen = (CodeGenerator) clazz.newInstance();
            codeGen.setName(codeGenName);
        } catch (ClassNotFoundException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Class Not Found Exception occurred : " + e.getLocalizedMessage()); //$NON-NLS-1$
            }

        } catch (InstantiationException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Instantiation Exception occurred : " + e.getLocalizedMessage()); //$NON-NLS-1$
            }

        } catch (IllegalAccessException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Illegal Access Exception occurred : " + e.getLocalizedMessage()); //$NON-NLS-1$
            }

        }
        return codeGen;
    }

    public static List getCodeGenPlugins() {
        List plugins = new ArrayList();

        // Every extension of the code generation extension point is instantiated on each call.
        // Those that fail are skipped, so the list holds only the generators that were created, in
        // registry order.
        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("com.fennomex.framework.pde.codegen");
        IExtension[] extArray = point.getExtensions();
        IExtension ext = null;
        CodeGenerator codeGen = null;

        for (int i = 0; i < extArray.length; i++) {
            ext = extArray[i];
            codeGen = getCodeGenPlugin(ext);
            if (codeGen != null) {
                plugins.add(codeGen);
            }
        }
        return plugins;

    }

    /**
     * determine if this activity step uses paging. Paging is indicated by the presence of
     * an attribute named PAGINGSUPPORT. Returns <code>true</code> if paging is used.
     */

    public static boolean doesActivityStepContainPagingAttributes(Wrapper activityStep) {

        // The input tags in metadata "019" must exist. The loop stops at the first attribute whose
        // name ends with PAGINGSUPPORT, so Orders_PAGINGSUPPORT counts; with no such tag the
        // result is false.
        Hashtable inputTags = (Hashtable) activityStep.getMetaData().get("019");
        boolean foundVector = false;

        // Stop iterating if either the foundVector predicate has been satisfied OR there are
        //no further elements
        for (Iterator i = inputTags.values().iterator(); !foundVector && i.hasNext();) {

            Attribute attribute = (Attribute) i.next();
            foundVector = attribute.getName().endsWith("PAGINGSUPPORT");
        }
        return foundVector;

    }

    /**
     * determine if this activity step uses paging properly. Paging is indicated by the presence of
     * an attribute called PAGINGSUPPORT which is set to "Y".
     * Returns <code>true</code> if paging is used.
     */
    public static boolean doesActivityStepContainVectorWithPagingEnabled(Wrapper activityStep) {

        // Checks every attribute ending with PAGINGSUPPORT until one is enabled. The value is
        // property "010", or "011" when that is null or empty, and it must equal Y ignoring case.
        // A later tag can still give true after an earlier one gave false.
        Hashtable inputTags = (Hashtable) activityStep.getMetaData().get("019");
        boolean foundVector = false;

        // Stop iterating if either the foundVector predicate has been satisfied OR there are
        //no further elements
        for (Iterator i = inputTags.values().iterator(); !foundVector && i.hasNext();) {
            Attribute attribute = (Attribute) i.next();
            if (attribute.getName().endsWith("PAGINGSUPPORT")) { //$NON-NLS-1$
                String value = (String) attribute.getProperty("010"); // Get the value
                                                                      // of the paging support
                                                                      // tag

                if (value == null || "".equals(value)) {
                    value = (String) attribute.getProperty("011"); // Get the initial value of
                                                                   // the paging support tag
                }
                foundVector = value.equalsIgnoreCase("Y");

            }
        }
        return foundVector;

    }

    /**
     * Copies the expression attributes in property "113" into hash and, for complex ones, adds
     * synthesized entries for their nested children; a later entry with the same name replaces an
     * earlier one.
     */
    private static void getExpAttributesList(Attribute mainAttribute, Hashtable hash) {
        Hashtable attrList = (Hashtable) mainAttribute.getProperty("113");
        Enumeration enumeration = attrList.keys();

        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            Attribute value = (Attribute) attrList.get(key);
            hash.put(key, value);
            allPrntExpAtrList.add(key);

            if (value.getProperty("009").equals(DataType.COMPLEX)) {
                Hashtable complexAttributesList = new Hashtable();
                getComplextAttribtesList(value, complexAttributesList);
                hash.putAll(complexAttributesList);
            }

        }

    }

    /**
     * Synthesizes one attribute per child definition in property "431", recursing into complex
     * children. Each records that it is synthesized in "395", its top-level parent in "394" and
     * "397", and in "396" the getter chain from that parent: .getAddress(), then
     * .getAddress().getCity() one level down. replaceExpression uses these properties to emit
     * reads through the parent.
     */
    private static void getComplextAttribtesList(Attribute mainAttribute, Hashtable complexAttributesList) {
        ComplexDataAttributes complexAttribute = null;
        String complexAttributeType = null;
        String attributeTypeID = null;
        Attribute newAttribute = null;
        ArrayList attrs = null;
        attrs = (ArrayList) mainAttribute.getProperty("431");
        int attrSize = attrs != null ? attrs.size() : 0;

        for (int count = 0; count < attrSize; count++) {
            complexAttribute = (ComplexDataAttributes) attrs.get(count);
            // type without its namespace prefix
            complexAttributeType = complexAttribute.getType().substring(complexAttribute.getType().indexOf(":") + 1);
            // A type unknown to BPDHelper keeps its stripped type name as the type id.
            attributeTypeID = BPDHelper.getAttributeType(complexAttributeType);
            if ("UNKNOWN".equals(attributeTypeID)) {
                attributeTypeID = complexAttributeType;
            }
            String parentAttrName = mainAttribute.getProperty("018").toString();
            // The display name drops the parent's second-to-last character, then adds '_' and the
            // child name, so parent Order_1 and child Lines give Order1_Lines.
            String attrDisplayName = parentAttrName.substring(0, parentAttrName.length() - 2) + parentAttrName.substring(parentAttrName.length() - 1);
            String attrName = attrDisplayName + '_' + complexAttribute.getName(); // Attribute name

            String complexAttrName = complexAttribute.getName();
            String getterMethodName =
                    new StringBuffer().append(GETPREFIX).append(getAttrNameInCamelCase(complexAttrName)).append("()").toString();
            // Anonymous complex types become plain complex attributes that carry their nested
            // definitions in "431" for the recursion.
            if (complexAttribute.getIsComplexAnonymous()) {

                attributeTypeID = AttributeTypeFactory.ATTR_COMPLEX;
            }
            newAttribute = AttributeTypeFactory.getAttribute(attributeTypeID, attrName, attributeTypeID);

            newAttribute.setProperty("395", Boolean.TRUE);
            newAttribute.setProperty("397", BPDUtil.getSuperParentAttrName(mainAttribute));
            newAttribute.setProperty("394", BPDUtil.getSuperParentAttr(mainAttribute));
            newAttribute.setProperty("018", attrName);
            String methodChain = (String) mainAttribute.getProperty("396");
            if (null == methodChain) {
                newAttribute.setProperty("396", getterMethodName);
            } else {
                newAttribute.setProperty("396", methodChain + getterMethodName);
            }
            complexAttributesList.put(attrName, newAttribute);
            DataType type = ((DataType) newAttribute.getProperty("009"));

            if (type.equals(DataType.COMPLEX)) {
                if (complexAttribute.getIsComplexAnonymous()) {
                    newAttribute.setProperty("431", complexAttribute.getComplexDataAttributes());
                }
                getComplextAttribtesList(newAttribute, complexAttributesList);
            }
        }

    }

    /**
     * BOS Connector code
     * 
     * @param queryParameters
     * @param activityStepVarName
     * @return
     */
    public static StringBuffer getBOSConnectorCode(Vector queryParameters, String activityStepVarName) {
        // generating code for bos connector

        StringBuffer strTempBuff = new StringBuffer();
        // For each visible query parameter with a root data type, emits a statement that reads the
        // value along the parameter's qualified path from the top-level parent tag and stores it
        // in the tag named by that path:
        // step.setInTag("<path>",((Cls)step.getInTag("<parent>"))<getter chain>);
        Enumeration eParams = queryParameters.elements();
        while (eParams.hasMoreElements()) {
            // now to get the parameter's attribute

            Attribute attr = (Attribute) eParams.nextElement();
            if (!attr.isHidden() && attr.getRootDataType() != null) {
                Attribute superParent = BPDUtil.getSuperParentAttr(attr);
                strTempBuff.append(activityStepVarName + ".set"); //$NON-NLS-1$

                // appending the In or Out Tag
                String tagType;

                if ("019".equals(attr.getProperty("080"))) //$NON-NLS-1$
                {
                    tagType = VAR_IN;
                } else {
                    tagType = OUT;

                }
                strTempBuff
                        .append(tagType)
                        .append("Tag(\"").append(attr.getQualifiedPath(attr)).append('"').append(',').append("((").append(superParent.getProperty("393")).append(')').append(activityStepVarName).append(GETPREFIX).append(tagType).append(TAG).append(superParent.getName()).append("\"))").append(BPCodeGenHelper.getObjCode(attr.getQualifiedPath(attr)))
                        .append(");").append(LINESEP);

            }

        }
        return strTempBuff;
    }

    /**
     * Derives class name from package path
     * 
     * @param descriptor
     */
    @SuppressWarnings("nls")
    public static String deriveClassName(String descriptor) {
        // Drops the descriptors. package segment and the Descriptor suffix, so
        // com.x.descriptors.OrderDescriptor gives com.x.Order. Returns null when either marker is
        // missing or when Descriptor comes first.
        if (descriptor == null) {
            return null;
        }
        final int index1 = descriptor.indexOf(DESCRIPTORS);
        final int index2 = descriptor.indexOf(DESCRIPTOR);
        if (index1 != -1 && index2 != -1 && index2 >= index1) {
            return descriptor.substring(0, index1).concat(descriptor.substring(index1 + DESCRIPTORS.length(), index2));
        }

        return null;
    }

    /**
     * Fills the deep-cast template. replaceAll treats '$' and '\' in replacement text specially,
     * so source or type text containing them is not inserted literally.
     */
    private static String getDeepCastCode(String source, String type, String varSrc, String varTgt) {
        String replacedCode = DEEP_CAST_TEMPL.replaceAll("VAR_SRC", varSrc); //$NON-NLS-1$
        replacedCode = replacedCode.replaceAll("VAR_TGT", varTgt); //$NON-NLS-1$   
        replacedCode = replacedCode.replaceAll("SRC_CODE", source); //$NON-NLS-1$   
        return replacedCode.replaceAll("TGT_TYPE", type); //$NON-NLS-1$   
    }

    /**
     * The flag is static and stays set for later calls until it is changed.
     */
    public static void setHasExprMapping(boolean hasExprMapping) {

        CodeGenUtil.hasExprMapping = hasExprMapping;
    }

    /**
     * getScreenInputHiddenTag returns hidden tag name (In tag).
     * Assumption : input tag hidden vector structure and output tag hidden vector structure is same.
     * 
     * @param msgTagUKey
     * @param inputTags
     * @return
     */
    public static String getScreenInputHiddenTag(String msgTagUKey, Hashtable inputTags) {
        // Walks the key's segments: the third names the input tag and later ones name nested
        // children (property "006"). When the last segment is a complex child, its hidden tag name
        // (property "454") is returned, or _HiddenVector_<name> if the input tags contain that
        // key. For a:b:Orders:Lines where Lines carries "454", that value is returned. Any miss
        // returns "".
        String inputTagKeyArray[] = null;

        if (null != msgTagUKey) {
            inputTagKeyArray = msgTagUKey.split(":");
            Attribute inputTag = (Attribute) inputTags.get(inputTagKeyArray[2]);
            if (null != inputTag) {

                Attribute tempAttribute = new Attribute(inputTag);
                Attribute complexAttribute = null;
                for (int i = 3; i < inputTagKeyArray.length; i++) {

                    Hashtable prop_attributes = (Hashtable) tempAttribute.getProperty("006");
                    if (null != prop_attributes) {
                        complexAttribute = (Attribute) prop_attributes.get(inputTagKeyArray[i]);

                        if (null != complexAttribute && DataType.COMPLEX.equals(complexAttribute.getDataType())) {
                            if (complexAttribute.getName().equals(inputTagKeyArray[inputTagKeyArray.length - 1]) && (i == (inputTagKeyArray.length - 1))) {
                                if (null != complexAttribute.getProperty("454")) {
                                    return (String) complexAttribute.getProperty("454");
                                } else if (inputTags.containsKey("_HiddenVector_".concat(complexAttribute.getName()))) {
                                    return "_HiddenVector_".concat(complexAttribute.getName());
                                }
                            }
                        }
                        if (null == complexAttribute) {
                            return "";
                        }
                        tempAttribute = complexAttribute;

                    } else {
                        return "";
                    }

                }

            } else {

                return "";
            }

        } else {
            return "";
        }
        return "";
    }

    /**
     * getScreenInputHiddenTagFromMap Returns hidden tag name (In tag)
     * 
     * @param msgTagUKey
     * @param tagMappins
     * @param inputTags
     * @return 
     */
    public static String getScreenInputHiddenTagFromMap(String msgTagUKey, Hashtable tagMappins, Hashtable inputTags, boolean isHidden, HashMap<String, Object[]> mappingInfo) {
        // Finds the hidden collection tag that a mapped message tag belongs to. The key is reduced
        // with parseUniqueKey and split into a step prefix and a root segment. Mapped values under
        // each screen key are compared with both prefix forms, with and without " :". The first
        // key with a matching value and a resolvable collection wins, and paging information
        // recorded for a mapped value is copied to the hidden tag name.
        String stepId = msgTagUKey;
        msgTagUKey = BPDUtil.parseUniqueKey(msgTagUKey, "394"); //$NON-NLS-1$
        stepId = stepId.substring(0, stepId.indexOf(msgTagUKey));
        String msgTagRootKey = msgTagUKey.split(":")[0];

        String compareKey1 = null;
        String compareKey2 = null;
        compareKey1 = stepId + msgTagRootKey;
        compareKey2 = stepId + " :" + msgTagRootKey;

        Set<String> keys = tagMappins.keySet();
        ArrayList<String> mappingValues = null;
        String messageInputkey = null;
        String tagForPaging = null;
        int complexTagLength = 0;
        int tempLength = -1;
        Attribute collAttribute;
        String stepTag = null;
        String screenTag = null;
        String lastKeyMapped = null;
        boolean found = false;
        Attribute collectionAttribute = new Attribute();
        for (String htKey : keys) {
            mappingValues = (ArrayList<String>) tagMappins.get(htKey);

            for (String complexTag : mappingValues) {

                lastKeyMapped = null;
                // save paging ukey
                if (mappingInfo != null && mappingInfo.get(complexTag) != null) {
                    tagForPaging = complexTag;
                }
                // For non-hidden tags the full mapped value is compared; hidden tags are compared
                // only after reduction, a few lines below.
                if (!isHidden && !complexTag.startsWith(compareKey1) && !complexTag.startsWith(compareKey2)) {
                    // these don't match, continue
                    continue;
                }
                complexTag = BPDUtil.parseUniqueKey(complexTag, "394"); //$NON-NLS-1$

                if (isHidden && !complexTag.startsWith(compareKey1) && !complexTag.startsWith(compareKey2)) {
                    // these don't match, continue
                    continue;
                }
                screenTag = BPDUtil.parseUniqueKey(htKey, "394");
                stepTag = complexTag;
                if (complexTag.contains(":")) {
                    lastKeyMapped = complexTag.substring(complexTag.lastIndexOf(':') + 1);
                }

                // A value matches when it contains the root key and either has no ':' or has a
                // last segment that occurs in the message key; a match ends the inner loop.
                if (complexTag.contains(msgTagRootKey) && (lastKeyMapped == null || msgTagUKey.contains(lastKeyMapped))) {
                    if (tempLength == -1) {
                        messageInputkey = BPDUtil.parseUniqueKey(htKey, "394");
                        complexTagLength = complexTag.substring(complexTag.indexOf(msgTagRootKey) + msgTagRootKey.length(), complexTag.length()).length();
                        tempLength = complexTagLength;
                    } else {
                        complexTagLength = complexTag.substring(complexTag.indexOf(msgTagRootKey) + msgTagRootKey.length(), complexTag.length()).length();
                        if (complexTagLength < tempLength) {
                            messageInputkey = BPDUtil.parseUniqueKey(htKey, "394");
                            tempLength = complexTagLength;

                        }
                    }
                    found = true;
                    break;
                }
            }
            if (messageInputkey == null) {
                continue;
            }
            collAttribute = (Attribute) inputTags.get(messageInputkey);
            if (null == collAttribute && messageInputkey.contains(":")) {
                collAttribute = (Attribute) inputTags.get(messageInputkey.split(":")[0]);
            }
            String tempKeys = null;
            if (collAttribute != null) {
                // replaceFirst treats stepTag as a regular expression, so characters such as '.'
                // or '$' in it have pattern meaning.
                tempKeys = msgTagUKey.replaceFirst(stepTag, screenTag);
                tempKeys = tempKeys.substring(tempKeys.indexOf(":") + 1);
                collectionAttribute = getHiddenAttributeForCollection(collAttribute, tempKeys.split(":"));
            }

            // collectionAttribute starts as an empty Attribute, so after the first match the loop
            // also stops when no input tag was found; it continues only when the walk returns
            // null.
            if (found && collectionAttribute != null) {
                break;
            }
            tempLength = -1;
        }

        // Only a complex collection with a hidden tag name gives a result; otherwise the result is
        // "".
        if (collectionAttribute != null && DataType.COMPLEX.equals(collectionAttribute.getDataType()) && collectionAttribute.isCollection()) {
            if (collectionAttribute.getProperty("454") != null) {
                if (tagForPaging != null) {
                    mappingInfo.put((String) collectionAttribute.getProperty("454"), mappingInfo.get(tagForPaging));
                }
                return (String) collectionAttribute.getProperty("454");
            }
        }
        return "";
    }

    /**
     * getHiddenAttributeForCollection returns the hidden collection attribute found along the
     * given key path
     * 
     * @param tagAttribute
     * @param inputTagKeyArray
     * @return 
     */
    public static Attribute getHiddenAttributeForCollection(Attribute tagAttribute, String inputTagKeyArray[]) {
        // Follows the segments through child tables and returns the first complex collection whose
        // hidden tag name contains _HiddenVector_. A segment with no matching child leaves the
        // walk where it is, so later segments are looked up under the same parent. Returns null
        // when nothing matches.
        Attribute tempAttribute = tagAttribute;
        Attribute complexAttribute = null;

        for (String attrStr : inputTagKeyArray) {

            Hashtable prop_attributes = (Hashtable) tempAttribute.getProperty("006");
            if (null != prop_attributes) {
                if (null != prop_attributes.get(attrStr)) {
                    complexAttribute = (Attribute) prop_attributes.get(attrStr);
                    if (null != complexAttribute && DataType.COMPLEX.equals(complexAttribute.getDataType()) && complexAttribute.isCollection()) {
                        if (complexAttribute.getProperty("454") != null && ((String) complexAttribute.getProperty("454")).contains("_HiddenVector_")) {
                            return complexAttribute;
                        }
                    }
                    tempAttribute = complexAttribute;
                }
            }
        }
        return null;
    }

    /**
     * Common method to get method names from TableDescriptor column. In screen we use hidden tag
     * and corresponding complex type class and method names.
     * 
     * @param columnName
     * @return
     */
    public static String getMethodNameFromColumn(String columnName) {
        // Column names map to accessor suffixes: amount gives Amount, as in getAmount.
        return getAttrNameInCamelCase(columnName);
    }

    /**
     * When generating for getter/setter methods, upperCase the first letter of the attribute.
     * 
     * @return
     */
    private static String getAttrNameInCamelCase(String attrName) {
        // Only the first character is upper-cased, so accountNo gives AccountNo. An empty name
        // throws StringIndexOutOfBoundsException.
        return attrName.substring(0, 1).toUpperCase() + attrName.substring(1);
    }

    /**
     * isValidCollection method will check for the collection attribute. If the invalid collection
     * structure skip it.
     * 
     * @param attr
     * @return false if the collection attribute has to be ignored. true if the collection attribute
     *         has to be processed.
     */
    public static boolean isValidCollection(Attribute attr) {
        // Returns false when the parent's occurrence limits rule the attribute out, or when its
        // children contain no valid complex type. An attribute without children passes the second
        // test.
        if (BPDUtil.checkParentMinMaxOccurs(attr)) {
            return false;
        }
        Hashtable<String, Attribute> children = new Hashtable<String, Attribute>();
        children = (Hashtable) attr.getProperty("006");
        if (children != null && !BPDUtil.containsValidComplexType(children)) {
            return false;
        }
        return true;
    }

    /**
     * isComplex method will check for the DataType
     * 
     * @param attribute
     * @return true if complex data type. false if any other data type.
     */
    public static boolean isComplex(Attribute attribute) {
        return attribute.getDataType().equals(DataType.COMPLEX);
    }

    /**
     * These getters and setters let callers read and reset the numbering between generation runs;
     * each counter holds the suffix of the most recently generated helper method name.
     */
    public static int getVectToCollMethodCount() {
        return vectToCollCnt;
    }

    public static void setVectToCollMethodCount(int vectToCollMethodCount) {
        vectToCollCnt = vectToCollMethodCount;
    }

    /**
     * The map must be installed before convertVectorToCollection runs.
     */
    public static void setVectorToCollCodeList(HashMap vectorToCollCodeList) {
        vectToCollList = vectorToCollCodeList;
    }

    public static HashMap getVectorToCollCodeList() {
        return vectToCollList;
    }

    public static HashMap getVectorToCollCodeSubProcs() {
        return vectToCollSPCode;
    }

    public static void setVectorToCollCodeSubProcs(HashMap vectorToCollCodeSubProcs) {
        vectToCollSPCode = vectorToCollCodeSubProcs;
    }

    public static int getVectToCollMethodSubProcessCount() {
        return vectToCollSPCnt;
    }

    public static void setVectToCollMethodSubProcessCount(int vectToCollMethodSubProcessCount) {
        vectToCollSPCnt = vectToCollMethodSubProcessCount;
    }

    public static int getCollToVectMethodSubProcessCount() {
        return collToVectSPCnt;
    }

    public static void setCollToVectMethodSubProcessCount(int collToVectMethodSubProcessCount) {
        collToVectSPCnt = collToVectMethodSubProcessCount;
    }

    public static HashMap getCollToVectCodeSubProcessList() {
        return colToVecCodeSPMap;
    }

    public static void setCollToVectCodeSubProcessList(HashMap collToVectCodeSubProcessList) {
        colToVecCodeSPMap = collToVectCodeSubProcessList;
    }

    /**
     * Returns true for COMPLEX or UNKNOWN expressionless types and for any attribute under a
     * complex root.
     */
    public static boolean isValidComplexType(Attribute bpAttr) {
        DataType dataType = BPDUtil.getExpressionlessType(bpAttr);
        if (!DataType.COMPLEX.equals(dataType) && !DataType.UNKNOWN.equals(dataType) && !DataType.COMPLEX.equals(bpAttr.getRootDataType())) {
            return false;
        }
        return true;
    }

    /**
     * @param typeName
     * @param typeWrapperName
     * @param allowNull
     * @return
     */
    private static String getTypeName(String typeName, String typeWrapperName, boolean allowNull) {
        if (allowNull) {
            return typeWrapperName;
        }
        return typeName;
    }

    /**
     * This method generates the null check code for all the target child attribute parents.
     * 
     * @param attr
     * @param codeProvider
     * @param valueCode
     * @param activityStepName
     * @param fetchData
     * @return
     */
    public static Object generateComplexTypeNullCheckCode(Attribute attr, IStepCodeProvider codeProvider, String valueCode, String activityStepName, boolean supportDefaultDataTypeElements, boolean fetchData) {
        // Returns Java statements that create the missing optional parents of the target child
        // before it is set. With fetchData it returns a list of fragments split at each closing
        // brace instead, and with default-element support it returns "". The accessor depends on
        // the provider: user tags use getInTag("x"); tags of a ProcessableStepProvider that is not
        // a DynamicTagStepProvider use getInDataMap().get("x"); all others use
        // getInputTags().get("x"). Output tags use Out or Output instead.
        List<String> nullList = new ArrayList<String>();
        boolean isTagInActivityStep = !(codeProvider instanceof DynamicTagStepProvider) && codeProvider instanceof ProcessableStepProvider;
        if (supportDefaultDataTypeElements) {
            return "";
        }
        StringBuffer createObjectBfr = new StringBuffer();
        StringBuffer tmpStrBfr = new StringBuffer();
        String generatedClassName = (String) attr.getProperty("393"); //$NON-NLS-1$
        // Same collection test as getComplexTypeGetterCode; nothing is generated when the
        // attribute has no generated class.
        boolean isCollection = false;
        // We need to find out that whether attr is a collection or not. Following logic
        // required to check that if attr is actual collection or hidden vector representing a
        // collection.
        if (attr.getMaxOccurs() <= 1 && attr.getMaxOccurs() != -1) {
            // this might be a hidden vector
            if (attr.isHidden() && null != attr.getProperty("394")) {
                String name = attr.getName();
                int index = name.lastIndexOf(":");
                if (index != -1) {
                    Attribute parentAttr = (Attribute) attr.getProperty("394");
                    Attribute tmpAttr = BPDUtil.getChildComplexAttribute(parentAttr, name.substring(index + 1));
                    if (tmpAttr.getMaxOccurs() > 1 || tmpAttr.getMaxOccurs() == -1) {
                        isCollection = true;
                    }
                }
            }
        } else {
            isCollection = true;
        }

        if (null != generatedClassName) {
            createObjectBfr.append('(').append(generatedClassName).append(isCollection ? "[]" : "").append(')');
            createObjectBfr.append(activityStepName).append(GETPREFIX); //$NON-NLS-1$
            if ("019".equals(attr.getProperty("080"))) { //$NON-NLS-1$
                if (attr.isUser() || isTagInActivityStep) {
                    createObjectBfr.append(VAR_IN);
                } else {
                    createObjectBfr.append("Input");
                }
            } else {
                if (attr.isUser() || isTagInActivityStep) {
                    createObjectBfr.append(OUT);
                } else {
                    createObjectBfr.append("Output");
                }
            }
            if (attr.isUser()) {
                createObjectBfr.append(TAG);
            } else if (isTagInActivityStep) {
                createObjectBfr.append("DataMap().get").append("(\"");
            } else {
                createObjectBfr.append("Tags().get").append("(\"");
            }
            createObjectBfr.append(attr.getName()).append("\"").append(')'); //$NON-NLS-1$
            String complexAttrPath = "";
            complexAttrPath = valueCode;
            String[] tokens = complexAttrPath.split(":");
            // Segments from the fourth up to, but not including, the last are walked, so only the
            // target's parents are checked; the key needs at least four segments.
            String[] token = new String[tokens.length - 4];
            System.arraycopy(tokens, 3, token, 0, token.length);
            boolean isFlag = false;

            int tokenCount = 0;
            for (String string : token) {
                tokenCount++;
                if (null != attr) {
                    attr = BPDUtil.getLastChildAttribute(attr, attr.getName() + ":" + string);

                }
                if (null != attr) {
                    HashMap childMap = new HashMap();
                    StringBuffer newBfr = new StringBuffer();
                    putChildsIntoHashMap(attr, childMap);
                    // The segment's own attribute comes from a flattened name map of the current
                    // attribute, and it must exist once a complex parent is reached.
                    Attribute childAttribute = (Attribute) childMap.get(string);
                    if (DataType.COMPLEX.equals(attr.getDataType())) {
                        if (token.length == 1 && null == attr.getProperty("051")) {
                            createObjectBfr.setLength(0);
                            createObjectBfr.append('(').append(generatedClassName).append((isCollection ? "[]" : "")).append(')');
                            createObjectBfr.append(activityStepName).append(GETPREFIX); //$NON-NLS-1$
                            if ("019".equals(attr.getProperty("080"))) { //$NON-NLS-1$
                                createObjectBfr.append(VAR_IN);
                            } else {
                                createObjectBfr.append(OUT);
                            }
                            createObjectBfr.append(TAG).append(attr.getName()).append("\"").append(')'); //$NON-NLS-1$
                        } else {
                            // An optional child first closes any blocks still open, then opens if
                            // ( null == (<read>).getX()){ and counts that block in openCount.
                            if (childAttribute.isOptional()) {
                                while (openCount > 0) {
                                    tmpStrBfr.append('}');
                                    if (fetchData) {
                                        nullList.add(tmpStrBfr.toString());
                                        tmpStrBfr = new StringBuffer();
                                    }
                                    openCount--;
                                }
                                tmpStrBfr.append("if ( null == (");
                                tmpStrBfr.append(createObjectBfr);
                                tmpStrBfr.append(')').append(GETPREFIX) 
                                        .append(
                                                getAttrNameInCamelCase(childAttribute
                                                        .getName())).append("()"); 
                                tmpStrBfr.append("){");
                                openCount++;
                                tmpStrBfr.append("\n");

                                // For the last parent, the creation call is kept in
                                // createObjectBfr and written once at the end. Earlier parents
                                // write their creation statement now, and the read moves on to the
                                // new child. With optional parent Address the result is: if ( null
                                // == ((C)step.getInTag("Cust")).getAddress()){
                                // ((C)step.getInTag("Cust")).setAddress(( new AddrCls())); }
                                if (tokenCount == token.length) {
                                    createObjectBfr.append(").set" + (getAttrNameInCamelCase(childAttribute.getName())) + "(( new ").append((String) childAttribute.getProperty("393")).append("())");
                                } else {
                                    createObjectBfr.insert(0, "(");
                                    tmpStrBfr.append(createObjectBfr);
                                    tmpStrBfr.append(").set" + (getAttrNameInCamelCase(childAttribute.getName())) + "(( new "
                                            + (String) childAttribute.getProperty("393")).append("()));");
                                    tmpStrBfr.append("\n");
                                    newBfr.append(createObjectBfr).append(')').append(GETPREFIX)
                                            .append(
                                                    getAttrNameInCamelCase(childAttribute
                                                            .getName())).append("()"); 
                                    createObjectBfr = newBfr;
                                }
                                isFlag = true;
                            } else {
                                createObjectBfr.insert(0, "(");
                                createObjectBfr.append(')').append(GETPREFIX)
                                        .append(
                                                getAttrNameInCamelCase(childAttribute
                                                        .getName())).append("()"); 

                            }
                        }
                    }
                }
            }
            // Only when an optional parent was found is the final creation statement written and
            // every open block closed.
            if (isFlag) {
                tmpStrBfr.append('(').append(createObjectBfr);
                tmpStrBfr.append(')');
                tmpStrBfr.append(";");
                while (openCount > 0) {
                    tmpStrBfr.append("\n").append('}');
                    if (fetchData) {
                        nullList.add(tmpStrBfr.toString());
                        tmpStrBfr = new StringBuffer();
                    }
                    openCount--;
                }
            }
        }
        // The Object return type carries either the String or the fragment list, so callers cast
        // according to the fetchData they passed.
        if (fetchData) {
            return nullList;
        } else {
            return tmpStrBfr.toString();
        }

    }

    /**
     * Puts the attribute and all its (nested) child attributes into the map, keyed by name.
     * 
     * @param attr
     * @param childMap
     */
    private static void putChildsIntoHashMap(Attribute attr, HashMap childMap) {
        // Flattens the attribute and all of its nested children into one map keyed by name. A
        // later child with the same name replaces an earlier one, and Hashtable order decides
        // which one that is.
        Hashtable childElements;
        Object key = null;
        Attribute childAttribute = null;
        childElements = (Hashtable) attr.getProperty("006");
        childMap.put(attr.getName(), attr);
        if (childElements != null && !childElements.isEmpty()) {
            Enumeration attrKeys = childElements.keys();

            while (attrKeys.hasMoreElements()) {
                key = attrKeys.nextElement();
                childAttribute = (Attribute) childElements.get(key);
                childMap.put(key, childAttribute);
                if (DataType.COMPLEX.equals(childAttribute.getDataType())) {
                    putChildsIntoHashMap(childAttribute, childMap);
                }
            }
        }
    }

    public static String generateFieldNameForTag(Attribute attr) {

        // Output tags (property "080" equal to "020") get OUT_ and every other tag gets IN_, so
        // output tag Net Amount gives OUT_NetAmount.
        boolean isOutputTag = "020".equals(attr.getProperty("080"));

        String statFldName = (isOutputTag ? "OUT_" : "IN_") + attr.getName();

        statFldName = rectifyVarName(statFldName);
        return statFldName;
    }

    /**
     * Affects getRuleHelper only.
     */
    public static void setRuleExecutorClass(String ruleExecutor) {
        ruleExecutorClass = ruleExecutor;

    }

    /**
     * Sends a messaging command with empty parameters. When the reply is an ArrayList it is cached
     * under a fixed key; any other reply is dropped without notice.
     */
    public static void populateUDFEnabledBOs() {
        HashMap commandParameters = new HashMap();
        CommandHelper commandHelper = new CommandHelper(200);
        commandHelper.setData(commandParameters);
        Object returnedObject = MessagingManager.getInstance().executeCommandSync(commandHelper);

        if (returnedObject instanceof ArrayList<?>) {
            List<String> udfEnabledBOList = (ArrayList) returnedObject;
            BPDCacheFactoryImpl.getInstance().cachePut("GetAllUDFEnabledCacheKey", "GetAllUDFEnabledCacheKey", udfEnabledBOList);
            return;
        }
    }
}
