/*
 * Generates Java source that rebuilds one business-process step by comparing the step's wrapper
 * with the published step or feature wrapper and emitting statements only for what differs.
 * detectDelta sets the per-step state (resource ID, code provider, variable names), adds plugin
 * code, then runs recursiveDetect. recursiveDetect walks hashtables, lists, vectors, arrays,
 * queries and meta data side by side, pushing statements onto codeStack and variable declarations
 * onto declCodeStack. Collections met a second time are caught by identity through doneMap and
 * AlreadyProcessedNodeException, so the existing variable is reused and its declaration is pulled
 * up by declareUndeclaredVars and recursiveMoveUp. Attribute tag properties go to tagPropertyStack
 * inside a cache read/store block, and every stack and map can be read or replaced through
 * accessors.
 */
package com.fennomex.bpm.codegeneration;

import com.oblatro.bankfusion.common.exception.BankFusionException;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.IBpdesignerPluginServerConnection;
import com.fennomex.bankfusion.bpdesigner.IProductHelper;
import com.fennomex.bankfusion.bpdesigner.ProductHelperImpl;
import com.fennomex.bankfusion.bpdesigner.syncutils.FeatureWrapperFactory;
import com.fennomex.bankfusion.bpdesigner.util.ActivityStepFactory;
import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.bpdesigner.util.IResourceNamesHelper;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaData;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.querybuilder.Query;
import com.fennomex.bankfusion.querybuilder.QueryLine;
import com.fennomex.bankfusion.utils.Utils;
import com.fennomex.bankfusion.validator.ValidatorHelper;
import com.fennomex.bpm.codegeneration.providers.IStepCodeProvider;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * An instance carries state between calls: uniqueNumber, undeclaredMap and the code, declaration
 * and tag-property stacks are reset only in init, so a second detectDelta call on the same
 * instance keeps appending to them and continues the numbering.
 */
public class StepDelta {

  private static final transient Log LOG = LogFactory.getLog(StepDelta.class.getName());

  /**
   * Published reference wrapper for the current step, set in detectDelta and used as the base of
   * the root comparison; its "019" table is also read when StartFatom entries are filtered.
   */
  private Wrapper classWrapper;

  /**
   * Supplies init, create and set code for the step; detectDelta picks it per call, with kind
   * "Feature" in product mode and "Step" otherwise.
   */
  private IStepCodeProvider codeProvider;

  /**
   * Generated variable names for the step and its ActivityStep; the part of varActivityStepName
   * from its last '_' onward also names the tag-property cache map and cache key.
   */
  private String varStepName, varActivityStepName;

  /**
   * Result of the root recursiveDetect in the last successful detectDelta call.
   */
  private boolean hasDelta;

  /**
   * Collections already traversed, keyed by identity through ObjectWrapper; a second visit raises
   * AlreadyProcessedNodeException carrying the variable and delta flag recorded on the first
   * visit.
   */
  private Hashtable<ObjectWrapper, ObjectWrapper> doneMap = new Hashtable<ObjectWrapper, ObjectWrapper>();

  /**
   * Only the keys matter, every value is null. detectDelta adds or removes "061" and "047" per
   * step, so the set can differ from one call to the next.
   */
  private HashMap ignoredMetaKeys;

  /**
   * Suffix counter that keeps generated variable names distinct; plugins receive it and return the
   * new value, so plugin code and diff code share one numbering.
   */
  private long uniqueNumber;

  /**
   * Value of the step wrapper's "300" property; it selects the published step in company mode and
   * the StartFatom, EndFatom and ExternalInteractionStep special cases.
   */
  private String resourceID;

  /**
   * Path of descriptions from the step name down to the current key; the top supplies the key for
   * puts in handleDelta and handleMissing and the path appears in error logs.
   */
  private Stack<String> descStack = new Stack<String>(); // Just strings

  /**
   * Collections currently being descended into; the top is the container of the value being
   * compared, which handleDelta and handleMissing inspect to choose the statement form.
   */
  private Stack objectStack;

  /**
   * Assignment and mutation statements, one string per push; plugin code is pushed here before the
   * diff statements.
   */
  private Stack<String> codeStack;

  /**
   * Holds both plain strings and Declaration objects; recursiveMoveUp looks entries up with a
   * Declaration that carries only the variable name.
   */
  private Stack declCodeStack;

  // Set of properties set via ActivityStep.setInTagProperty instead of
  // stuffing in meta-data
  private Stack<String> tagPropertyStack;

  /**
   * Business process class name, used to build the tag-property cache key.
   */
  private String className;

  // we use a separate bit of caching to determine if we should be reading from
  // cache or storing to cache
  private boolean inTagCacheRead;

  /**
   * Handed to each plugin generator, which may add entries to it.
   */
  private Map imports;

  /**
   * Declarations of collection variables whose contents matched the base and so were not declared,
   * kept by name in case a later shared reference needs the variable.
   */
  private HashMap<String, Declaration> undeclaredMap;

  /**
   * Fixed at construction; chooses the ignored-key set, how the reference wrapper is found, which
   * create code is emitted and how delta flags are stored.
   */
  private final boolean productMode;

  /**
   * True only when resourceID is "StartFatom"; enables skipping of "010" entries for attributes
   * listed in the reference wrapper's "019" table.
   */
  private boolean startFatom;

  /**
   * True for StartFatom, EndFatom and ExternalInteractionStep; enables the setMessageDescriptors
   * form for key "101".
   */
  private boolean eisFatom;

  /**
   * Checked and, if needed, reconnected at the start of each detectDelta call.
   */
  private final IBpdesignerPluginServerConnection serverConnection;

  private final IProductHelper productHelper;

  /**
   * Source of the plugin generators run by addCodeFromPlugins.
   */
  private final CodeGenPluginsProvider codeGenPluginsProvider;

  /**
   * Appended verbatim inside setExtensionPoint(...), so it must already be a Java expression; used
   * only in company mode and only when non-empty.
   */
  private String extensionPoint;

  /**
   * Fragments reused while building generated statements; NEWLINE carries a trailing space after
   * the line break.
   */
  private static final String QUOTES_AND_CLOSEBRACKET_SEMICOLON = "\");";

  private static final String GET_WITH_OPEN_BRACKETS = ".get(";

  private static final String EQUALS_WITH_CLOSE_BRACKETS = " = (";

  private static final String DOT_WITH_PUT_OPENBRACKET = ".put(";

  private static final String SQUARE_BRACKETCLOSE_WITH_EQUALS = "] = ";

  private static final String DOT_WITH_SET_OPEN_BRACKET = ".set(";

  private static final String COMMA = " , ";

  private static final String EQUALS = " = ";

  private static final String NEWLINE = "\n ";

  /**
   * Accepts the concrete ProductHelperImpl and an explicit mode; the other constructor takes any
   * IProductHelper and always uses company mode.
   */
  public StepDelta(boolean productMode, IBpdesignerPluginServerConnection serverConnection, ProductHelperImpl productHelper,
      CodeGenPluginsProvider codeGenPluginsProvider) {
    this.productMode = productMode;
    this.serverConnection = serverConnection;
    this.productHelper = productHelper;
    this.codeGenPluginsProvider = codeGenPluginsProvider;
    init();
  }

  public StepDelta(IBpdesignerPluginServerConnection serverConnection, IProductHelper productHelper,
      CodeGenPluginsProvider codeGenPluginsProvider) {
    this.serverConnection = serverConnection;
    this.productMode = false;
    this.productHelper = productHelper;
    this.codeGenPluginsProvider = codeGenPluginsProvider;
    init();
  }

  /**
   * Builds the mode's ignored-key set and fresh stacks, maps and counter; the capacity arguments
   * are only sizing hints for the underlying vectors and maps.
   */
  private void init() {
    if (!productMode) {
      ignoredMetaKeys = new HashMap<String, Object>(40);
      // following keys are ignored
      ignoredMetaKeys.put("047", null);
      ignoredMetaKeys.put("003", null);
      ignoredMetaKeys.put("018", null);
      ignoredMetaKeys.put("027", null);
      ignoredMetaKeys.put("046", null);
      ignoredMetaKeys.put("013", null);
      ignoredMetaKeys.put("062", null);
      ignoredMetaKeys.put("011", null);
      ignoredMetaKeys.put("017", null);
      ignoredMetaKeys.put("031", null);
      ignoredMetaKeys.put("033", null);
      ignoredMetaKeys.put("034", null);
      ignoredMetaKeys.put("032", null);
      ignoredMetaKeys.put("035", null);
      ignoredMetaKeys.put("039", null);
      ignoredMetaKeys.put("012", null);
      ignoredMetaKeys.put("016", null);
      ignoredMetaKeys.put("115", null);
      ignoredMetaKeys.put("022", null);
      ignoredMetaKeys.put("064", null);
      ignoredMetaKeys.put("065", null);
      ignoredMetaKeys.put("086", null);
      ignoredMetaKeys.put("112", null);
      ignoredMetaKeys.put("094", null);
      ignoredMetaKeys.put("093", null);
      ignoredMetaKeys.put("209", null);
      ignoredMetaKeys.put("080", null);
      ignoredMetaKeys.put("004", null);
      ignoredMetaKeys.put("113", null);
      // Non-numeric keys are matched exactly like the numeric ones, as plain string keys of the
      // meta tables.
      ignoredMetaKeys.put("ExpressionBuilderArrayList", null);
      ignoredMetaKeys.put("RuleTag", null);
      ignoredMetaKeys.put("006", null);
      ignoredMetaKeys.put("226", null);
      ignoredMetaKeys.put("111", null);
      ignoredMetaKeys.put("088", null);
      ignoredMetaKeys.put("087", null);
      ignoredMetaKeys.put("021", null);
      ignoredMetaKeys.put("043", null);
      ignoredMetaKeys.put("026", null);
      ignoredMetaKeys.put("303", null);
      ignoredMetaKeys.put("301", null);
      ignoredMetaKeys.put("304", null);
      ignoredMetaKeys.put("084", null);
      ignoredMetaKeys.put("305", null);
      ignoredMetaKeys.put("101", null);
      ignoredMetaKeys.put("265", null);
      ignoredMetaKeys.put("302", null);
      ignoredMetaKeys.put("110", null);
      ignoredMetaKeys.put("369", null);
      ignoredMetaKeys.put("431", null);
      ignoredMetaKeys.put("001", null);
      ignoredMetaKeys.put("386", null);
      ignoredMetaKeys.put("387", null);
      ignoredMetaKeys.put("487", null);
      ignoredMetaKeys.put("488", null);
      ignoredMetaKeys.put("489", null);
      ignoredMetaKeys.put("493", null);
      ignoredMetaKeys.put("486", null);

    } else {
      // Product mode ignores a much smaller set, so most entries there reach the comparison.
      ignoredMetaKeys = new HashMap<String, Object>();
      ignoredMetaKeys.put("300", null);
      ignoredMetaKeys.put("001", null);
      ignoredMetaKeys.put("019", null);
      ignoredMetaKeys.put("020", null);
      ignoredMetaKeys.put("004", null);
    }

    // Raw Stack instances are assigned to the typed fields; this also replaces the descStack
    // created by its field initializer.
    codeStack = new Stack();
    descStack = new Stack();
    objectStack = new Stack();
    tagPropertyStack = new Stack<String>();
    codeStack.ensureCapacity(20000);
    tagPropertyStack.ensureCapacity(20000);
    declCodeStack = new Stack();
    declCodeStack.ensureCapacity(20000);

    imports = new HashMap();
    // Replaces the field-initialized map with a presized one, so any map passed to setDoneMap
    // earlier would be dropped if init ran again.
    doneMap = new Hashtable<ObjectWrapper, ObjectWrapper>(200);
    descStack.ensureCapacity(50);
    objectStack.ensureCapacity(50);

    undeclaredMap = new HashMap<String, Declaration>(100);
    uniqueNumber = 0;

  }

  /** generates delta code for the Step BusinessProcess object. */
  public boolean detectDelta(Wrapper stepWrapper, IResourceNamesHelper resourceNamesHelper,
      boolean supportDefaultDataTypeElements, String bpClassName) throws Exception {

    // Include Break Fatom in EI in Company mode.
    if (!productMode) {
      // In company mode "061" and "047" are ignored unless the step is an EI containing a break
      // fatom; because the set itself is changed, the choice holds until the next call.
      if (!BPDUtil.isEIWithBreakFatom(stepWrapper)) {
        ignoredMetaKeys.put("061", null);
        ignoredMetaKeys.put("047", null);
      } else {
        ignoredMetaKeys.remove("061");
        ignoredMetaKeys.remove("047");
      }
    } else {
      // Product mode always ignores "047", whatever the step.
      ignoredMetaKeys.put("047", null);
    }

    // This will set the resourceID and init other fields that will be used in
    // the code geneation process.
    resourceID = (String) stepWrapper.getProperty("300");
    // Recomputed on every call, so flags from a previous step never leak into this one.
    if ("StartFatom".equals(resourceID)) {
      startFatom = true;
    } else {
      startFatom = false;
    }
    // A step can be both startFatom and eisFatom; only startFatom turns on the "010" filtering.
    if ("StartFatom".equals(resourceID) || "EndFatom".equals(resourceID)
        || "ExternalInteractionStep".equals(resourceID)) {
      eisFatom = true;
    } else {
      eisFatom = false;
    }

    // Tries to connect once; if that fails the call throws before any stack or reference wrapper
    // is touched.
    if (!serverConnection.isConnected()) {
      serverConnection.connectToServer(false);
      if (!serverConnection.isConnected()) {
        throw new Exception("Could not login to the server");
      }
    }

    // get a copy of the wrapper the corresponds to this step.
    if (productMode) {
      // Product mode looks the published feature up by step name, company mode the published step
      // by resource ID; either missing aborts with error code -2633.
      classWrapper = FeatureWrapperFactory.getFeatureWrapper(stepWrapper.getName());
      if (classWrapper == null) {
        throw new BankFusionException(-2633, "Feature: " + stepWrapper.getName() + " not published!");
      }
      // The code provider provides the code for the
      // for setting / static definition of activity steps.
      codeProvider = CodeGenUtil.getCodeProvider(stepWrapper, "Feature", resourceNamesHelper);

    } else {
      classWrapper = ActivityStepFactory.getStepWrapper(resourceID, productHelper);
      if (classWrapper == null) {
        throw new BankFusionException(-2633, "Step: " + resourceID + " not published!");
      }
      codeProvider = CodeGenUtil.getCodeProvider(stepWrapper, "Step", resourceNamesHelper);
    }

    // The diff runs on the wrapper returned by removeLegacyMeta, while plugins and the code
    // provider still receive the original stepWrapper.
    Wrapper newStepWrapper = removeLegacyMeta(stepWrapper);
    try {
      // Only the description and object stacks are reset here; code, declaration and tag-property
      // stacks keep what earlier calls pushed.
      descStack.clear();
      objectStack.clear();
      // The step name becomes the root of the description path used in error logs.
      descStack.push(stepWrapper.getName());

      varStepName = CodeGenUtil.createVarName("step", stepWrapper, productMode);
      varActivityStepName = CodeGenUtil.createVarName("activityStep", stepWrapper, productMode);
      this.className = bpClassName;
      // Plugin code goes onto codeStack before any diff statement and consumes uniqueNumber values
      // before the traversal does.
      addCodeFromPlugins(stepWrapper, supportDefaultDataTypeElements);
      // Root comparison: the reference wrapper is the base and varStepName is the access
      // expression every generated statement starts from.
      hasDelta = recursiveDetect(classWrapper, newStepWrapper, varStepName, supportDefaultDataTypeElements);
      // Pushes the cache header only if saveAttrProps opened a cache block during the traversal;
      // otherwise nothing is added.
      insertChacheReadingCode();
      if (productMode) {

        // Product mode passes no ActivityStep variable to the init code and a single type code "4"
        // to the create code.
        String initCode = codeProvider.getInitCode(stepWrapper, null, varStepName);
        if (initCode != null) {
          declCodeStack.push("\n " + initCode);
        }

        // Pushed after the init code, so on the stack the step's creation lies above the init
        // code; the same last-pushed-on-top layout is used for the cache blocks and alias
        // declarations.
        declCodeStack.push("\n " + varStepName + " = "
            + codeProvider.getCreateCode(stepWrapper, Integer.toString(4)));

      } else {
        String initCode = codeProvider.getInitCode(stepWrapper, varActivityStepName, varStepName);
        if (initCode != null) {
          declCodeStack.push(initCode);
        }
        // Wraps the step in an ActivityStep, embedding resourceID and the step name as string
        // literals.
        declCodeStack.push("\n " + varActivityStepName + " = new ActivityStep(\"" + resourceID + "\", " + varStepName
            + ", \"" + stepWrapper.getName() + "\");");
        if ((extensionPoint != null) && (!extensionPoint.equals(""))) {
          declCodeStack.push("\n " + varStepName + ".setExtensionPoint(" + extensionPoint + ");");
        }
        // Company mode passes the type codes "2" and "4" to the create code, as strings.
        ArrayList<String> types = new ArrayList<String>();
        types.add(Integer.toString(2));
        types.add(Integer.toString(4));
        declCodeStack.push("\n " + varStepName + " = " + codeProvider.getCreateCode(stepWrapper, types));

      }
      // Balances the push of the step name; reached only when no exception escaped.
      descStack.pop();

      return hasDelta;
    } catch (AlreadyProcessedNodeException e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Already Processed " + e.getVariableRef());
      }
    } catch (Exception e) {
      String message = "An error occurred while generating code for \"" + stepWrapper.getName();
      if (BpdesignerPlugin.isNonEclipse() || BpdesignerPlugin.getDefault().isSilent()) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Error at " + getDescFromStack());
        }
        BPDUtil.logEclipseWarning(message, e, LOG);
      } else {
        // Needs a current SWT display with an active shell, which is why this path is skipped
        // outside Eclipse or in silent mode.
        MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "An error occurred while generating code for \"" + stepWrapper.getName() + "\"");
        if (LOG.isDebugEnabled()) {
          LOG.debug(getDescFromStack());
        }
      }
    }

    // Reached only through one of the catch blocks.
    return false;
  }

  /**
   * This method removes only ActivityStep legacy meta data. It is used only during code generation, the states of the wrapper in memory are not modified.
   */
  private Wrapper removeLegacyMeta(Wrapper stepWrapper) {
    // The three keys are removed from the copy's meta table, and only when all three are present;
    // a wrapper holding just one or two of them keeps them.
    Wrapper newWrapper = new MetaDataWrapper(stepWrapper);
    Hashtable hash = newWrapper.getMetaData();
    if (hash.containsKey("383") && hash.containsKey("382") && hash.containsKey("384")) {
      hash.remove("383");
      hash.remove("382");
      hash.remove("384");
    }
    return newWrapper;
  }

  /** Getting the code from code generator plugins. */
  private void addCodeFromPlugins(Wrapper stepWrapper, boolean supportDefaultDataTypeElements) throws CoreException {
    // Plugins run in the order the provider lists them, each writing into its own buffer.
    List<CodeGenerator> plugins = codeGenPluginsProvider.getCodeGenPlugins();
    Iterator<CodeGenerator> itrPlugins = plugins.iterator();
    CodeGenerator codeGen = null;
    StringBuffer pluginCode = null;
    while (itrPlugins.hasNext()) {
      codeGen = itrPlugins.next();
      pluginCode = new StringBuffer();
      pluginCode.append(CodeGenerator.LINESEP);
      pluginCode.append(CodeGenerator.LINESEP);
      pluginCode.append("//START CODE GEN BY PLUGIN \"").append(codeGen.getName()).append('\"');

      StringBuffer initCode = new StringBuffer();
      // The counter is threaded through each plugin: it receives the current value and its return
      // value becomes the new counter, even when it writes no code.
      uniqueNumber = codeGen.generateInitCode(stepWrapper, this.varActivityStepName, this.varStepName, initCode, imports,
          uniqueNumber, supportDefaultDataTypeElements);
      // A plugin that writes nothing is skipped, so no empty START/END markers reach codeStack.
      if (initCode.length() < 1) {
        continue;
      }
      pluginCode.append(initCode);
      pluginCode.append(CodeGenerator.LINESEP);
      pluginCode.append("//END CODE GEN BY PLUGIN \"").append(codeGen.getName()).append('\"');
      // One string per plugin, wrapped in START and END comments that carry the plugin name.
      codeStack.add(pluginCode.toString());
    }

  }

  // parentVariableAccess = a reference to the parent node as opposed to the
  // parentVariable
  protected boolean recursiveDetect(Object baseObject, Object bpObject, String parentVariableAccess,
      boolean supportDefaultDataTypeElements) throws Exception {

    // The idea here is to perform an object traversal and detect differences
    // from the baseObject to the bpObject
    // but we gotta be careful around that edge case that suggests we have
    // processed the object graph this far.
    boolean retValue = false;
    // A null bpObject emits nothing; through the final check it still returns true when baseObject
    // is null too, and false otherwise.
    if (bpObject != null) {

      // Mismatched types count as a delta without emitting code; bpObject's class must accept
      // baseObject, so a Vector base against an ArrayList value returns true here.
      if ((baseObject != null) && (!bpObject.getClass().isInstance(baseObject))) {
        return true;
      }

      // A COMPLEX attribute compared against an attribute is reported as changed without
      // descending and without emitting code.
      if (bpObject instanceof Attribute && baseObject instanceof Attribute) {
        Attribute attr = (Attribute) bpObject;
        if (attr.getDataType().equals(DataType.COMPLEX)) {
          return true;
        }
      }

      // Leaves: a missing base emits through handleMissing and an unequal one through handleDelta,
      // both returning true; equal leaves fall through to return false.
      if (!isCollection(bpObject)) {
        if (baseObject == null) {
          return handleMissing(bpObject, parentVariableAccess);
        }
        if (!baseObject.equals(bpObject)) {
          return handleDelta(bpObject, parentVariableAccess);
        }

      } else {
        // Collections are tracked by identity, so two equal but distinct tables are each traversed
        // on their own.
        ObjectWrapper objWrapper = new ObjectWrapper(bpObject);
        // A second visit throws so the caller can reuse the variable from the first visit instead
        // of building the collection again.
        if (doneMap.containsKey(objWrapper)) {
          ObjectWrapper owproc = doneMap.get(objWrapper);
          throw new AlreadyProcessedNodeException(owproc.parentVar, owproc.delta);
        }
        doneMap.put(objWrapper, objWrapper);
        // Key and value in doneMap are the same wrapper, so setting parentVar here and the delta
        // flag later still updates the stored entry.
        objWrapper.parentVar = parentVariableAccess;

        if (!bpObject.equals(baseObject)) {
          // Makes bpObject the container that handleDelta and handleMissing see for its leaf
          // children; popped once the type branch below finishes.
          objectStack.push(bpObject);
          if (bpObject instanceof Hashtable) {

            Hashtable hashBP = (Hashtable) bpObject;
            Hashtable hash = null;
            // With no base, an empty table makes every entry a missing-base comparison.
            if (baseObject != null) {
              hash = (Hashtable) baseObject;
            } else {
              hash = new Hashtable();
            }
            Enumeration enumeration = hashBP.keys();
            // Leaf entries write into the table through the parent's access expression; collection
            // entries get their own variable below.
            String varName = parentVariableAccess;
            boolean hashDelta = false;
            while (enumeration.hasMoreElements()) {
              Object key = enumeration.nextElement();
              Object bpValue = hashBP.get(key);

              // Checked before the key's description is pushed, so ignoreMetaData sees the table's
              // own description on descStack.
              if (ignoreMetaData(key, bpValue, hashBP)) {
                continue;
              }

              // objectStack holds the attribute below its meta table, so size()-2 is the
              // attribute; its "010" entry is skipped when the reference wrapper's "019" table has
              // that attribute name.
              if (startFatom && key.equals("010")) {
                String name = ((Attribute) objectStack.get(objectStack.size() - 2)).getName();
                if (((Hashtable) classWrapper.getProperty("019")).containsKey(name)) {

                  continue;
                }
              }
              // Product mode never diffs Vector values under "010" or "011".
              if (productMode
                  && (key.equals("010") || key.equals("011"))
                  && bpValue instanceof Vector) {
                continue;
              }

              Object value = hash.get(key);
              String childVar = varName;
              boolean colFlag = false;

              // A collection value gets its own variable built from the key description and the
              // counter, for example a description rectifying to "Foo" with counter 7 gives
              // "varFoo7".
              if (isCollection(bpValue)) {
                colFlag = true;
                childVar = "var" + CodeGenUtil.rectifyVarName(getMetaDesc(key.toString())) + uniqueNumber++;
              }

              // Lets handleDelta and handleMissing use this key, and error paths show it.
              descStack.push(getMetaDesc(key.toString()));

              boolean entryDelta = false;

              try {
                entryDelta = recursiveDetect(value, bpValue, childVar, supportDefaultDataTypeElements);

                // Only changed collection entries need code here; changed leaf entries already
                // pushed their put inside the recursive call.
                if (colFlag && entryDelta) {
                  // A base entry exists, so the bp value is an in-place change: an Attribute gets
                  // a setter call, any other collection a local fetched from the table, except
                  // under keys "019" and "020".
                  if (value != null) {
                    if (bpValue instanceof Attribute) {
                      Attribute bpAttribute = (Attribute) bpValue;

                      // Attributes whose meta table holds the value "PAGENUMBER" are set from
                      // their default value wrapped in new Integer(...) instead of their raw
                      // value.
                      if (bpAttribute.getMetaData().containsValue("PAGENUMBER")) {
                        String valueString = "new Integer(" + bpAttribute.getDefaultValue() + ")";
                        codeStack.push("\n"
                            + CodeGenUtil.getSetCode(bpAttribute, codeProvider, valueString, true, true, varActivityStepName, varStepName, supportDefaultDataTypeElements)
                            + ";");
                      } else {
                        String valueString = CodeGenUtil.getStringRepresentaion(bpAttribute.getUnmanupulatedValue());
                        String code = CodeGenUtil.getSetCode(bpAttribute, codeProvider, valueString, true, true, varActivityStepName, varStepName,
                            supportDefaultDataTypeElements);
                        // The semicolon is appended only to a non-null, non-empty setter string.
                        if (code != null && !code.equals("")) {
                          code = code.concat(";");
                        }
                        codeStack.push("\n" + code);
                      }

                    } else if (!"019".equals(key) && !"020".equals(key)) {
                      declCodeStack.push(new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue) + " "
                          + childVar + " = (" + CodeGenUtil.getClassName(bpValue) + ")" + varName + GET_WITH_OPEN_BRACKETS
                          + getStaticRef(getMetaDesc(key.toString())) + ");", varName));
                    }
                  } else {
                    // No base entry, so the whole value is new: attributes are set from their raw
                    // value, other collections are declared from their literal and put into the
                    // table.
                    if (bpValue instanceof Attribute) {
                      String valueString;
                      Attribute bpAttribute = (Attribute) bpValue;
                      // attributes with 'query' as DataType are left out of the generated code.
                      if (!DataType.QUERY.equals(bpAttribute.getDataType())) {
                        // For BIGDECIMAL, FLOAT and INTEGER an empty raw value passes null to
                        // getSetCode instead of an empty literal.
                        if (createNotEmptyDataTypeLst().contains(bpAttribute.getDataType())
                            && (bpAttribute.getUnmanupulatedValue().equals(""))) {
                          valueString = null;
                        } else {
                          valueString = CodeGenUtil.getStringRepresentaion(bpAttribute.getUnmanupulatedValue());
                        }
                        codeStack.push("\n"
                            + CodeGenUtil.getSetCode(bpAttribute, codeProvider, valueString, true, true, varActivityStepName, varStepName, supportDefaultDataTypeElements)
                            + ";");
                      }
                      // Runs for every new attribute, including QUERY attributes whose setter was
                      // left out.
                      saveAttrProps(bpAttribute);
                    } else {
                      // For StartFatom, EndFatom and ExternalInteractionStep the new "101"
                      // collection is attached with setMessageDescriptors instead of a put.
                      if (entryDelta && eisFatom && key.equals("101")) {
                        codeStack.push("\n" + varStepName + ".setMessageDescriptors(" + childVar + ");");
                      } else {
                        codeStack.push("\n" + varName + DOT_WITH_PUT_OPENBRACKET + getStaticRef(getMetaDesc(key.toString())) + "," + childVar + ");");
                      }
                      // The declaration records varName as its parent so recursiveMoveUp can lift
                      // the parent above it later.
                      declCodeStack.push(new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue) + " " + childVar + EQUALS
                          + CodeGenUtil.getStringRepresentaion(bpValue) + ";", varName));
                    }

                  }
                } else {
                  // Unchanged collections are not declared; the declaration is parked in
                  // undeclaredMap for a later shared reference, except for getter expressions
                  // containing "()".
                  if (childVar.indexOf("()") == -1) {
                    undeclaredMap.put(childVar, new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue)
                        + " " + childVar + " = (" + CodeGenUtil.getClassName(bpValue) + ")" + varName
                        + ".get(" + getStaticRef(getMetaDesc(key.toString())) + ");", varName));
                  }

                }

              } catch (AlreadyProcessedNodeException apne) {
                // The entry shares a collection seen earlier; if that one was flagged changed, its
                // variable is put into this table (except under "394") and its declaration chain
                // is brought in.
                if (apne.isDelta()) {
                  if (!"394".equals(key)) {
                    codeStack.push("\n" + varName + DOT_WITH_PUT_OPENBRACKET + getStaticRef(getMetaDesc(key.toString())) + ","
                        + apne.getVariableRef() + ");");
                  }
                  declareUndeclaredVars(apne.getVariableRef());
                  entryDelta = true;
                }
              }

              descStack.pop();
              // Any changed entry marks the whole table as changed.
              hashDelta = hashDelta || entryDelta;

            }
            // end of hashtable loop
            retValue = retValue || hashDelta;

          } else if (bpObject instanceof ArrayList) {

            // A missing base is replaced by Utils.newInitialisedArrayList(listBP.size()); indexes
            // beyond the base list's size are written with add, the rest with set.
            ArrayList list = null;
            ArrayList listBP = (ArrayList) bpObject;
            if (baseObject != null) {
              list = (ArrayList) baseObject;
            } else {
              list = Utils.newInitialisedArrayList(listBP.size());
            }
            String varName = parentVariableAccess;
            // A getter access such as "x.getMetaData()" is replaced by a local alias named from
            // the current description, e.g. description "Params" with counter 3 gives "alParams3".
            if (parentVariableAccess.indexOf('(') > -1) {
              varName =
                  "al" + getMetaDesc(descStack.peek().toString()) + uniqueNumber++;
            }
            boolean listDelta = false, elemDelta = false;
            boolean useAdd = false;

            for (int i = 0; i < listBP.size(); i++) {
              String key = "[" + i + "]";
              Object bpValue = listBP.get(i);
              Object value = null;
              boolean colFlag = false;

              String childVar = varName;

              // Collection elements get their own variable, e.g. index 2 with counter 9 gives
              // "alEle2_9"; leaf elements are written through the list variable.
              if (isCollection(bpValue)) {
                colFlag = true;
                childVar = "alEle" + i + "_" + uniqueNumber++;
              }

              if (i < list.size()) {
                useAdd = false;
                value = list.get(i);
              } else {
                useAdd = true;
              }

              descStack.push(key);
              try {
                elemDelta = recursiveDetect(value, bpValue, childVar, supportDefaultDataTypeElements);

                // A changed collection element with a base counterpart is fetched into a local by
                // index; one without is declared from its literal and added or set; a changed leaf
                // is written directly.
                if (elemDelta) {
                  if (colFlag) {
                    if (value != null) {
                      declCodeStack.push(new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue) + " "
                          + childVar + " = (" + CodeGenUtil.getClassName(bpValue) + ")" + varName + GET_WITH_OPEN_BRACKETS + i + ");",
                          varName));
                    } else {
                      if (useAdd) {
                        codeStack.push("\n" + varName + ".add(" + childVar + ");");
                      } else {
                        codeStack.push("\n" + varName + DOT_WITH_SET_OPEN_BRACKET + i + COMMA + childVar + ");");
                      }
                      declCodeStack.push(new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue) + " "
                          + childVar + EQUALS + CodeGenUtil.getStringRepresentaion(bpValue) + ";", varName));
                    }

                  } else {
                    if (useAdd) {
                      codeStack.push("\n" + varName + ".add("
                          + CodeGenUtil.getStringRepresentaion(bpValue) + ");");
                    } else {
                      codeStack.push("\n" + varName + DOT_WITH_SET_OPEN_BRACKET + i + COMMA
                          + CodeGenUtil.getStringRepresentaion(bpValue) + ");");
                    }
                  }

                } else {
                  // Unchanged collection elements are parked with an empty parent, since their
                  // declaration is built from a literal.
                  if (childVar.indexOf("()") == -1) {
                    undeclaredMap.put(childVar, new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue)
                        + " " + childVar + EQUALS + CodeGenUtil.getStringRepresentaion(bpValue) + ";", ""));
                  }
                }

              } catch (AlreadyProcessedNodeException apne) {
                // Reuses the variable of the shared collection when it was flagged changed, with
                // add or set depending on the index.
                if (apne.isDelta()) {
                  if (useAdd) {
                    codeStack.push("\n" + varName + ".add(" + apne.getVariableRef() + ");");

                  } else {
                    codeStack.push("\n" + varName + DOT_WITH_SET_OPEN_BRACKET + i + COMMA + apne.getVariableRef()
                        + ");");
                  }
                  declareUndeclaredVars(apne.getVariableRef());
                  elemDelta = true;
                }
              }

              descStack.pop();
              listDelta = listDelta || elemDelta;

            }

            // Declares the alias only when it exists and something changed; pushed last, it lies
            // above the statements that use it.
            if (listDelta && !varName.equals(parentVariableAccess)) {
              codeStack.push("\nArrayList " + varName + " = " + parentVariableAccess
                  + ";");
            }

            retValue = retValue || listDelta;
          } else if (bpObject instanceof Vector) {

            Vector vect = null;
            if (baseObject != null) {
              vect = (Vector) baseObject;
            } else {
              // A missing base is an empty vector, so every element compares against null.
              vect = new Vector();

            }
            Vector vectBP = (Vector) bpObject;
            String varName = parentVariableAccess;
            // Same aliasing rule as for lists, with the prefix "vect".
            if (parentVariableAccess.indexOf('(') > -1) {
              varName = "vect" + getMetaDesc(descStack.peek().toString()) + uniqueNumber++;
            }

            boolean vectDelta = false, elemDelta = false;
            // Unlike the list branch, elements are always written with set, never add.
            for (int i = 0; i < vectBP.size(); i++) {
              String key = "[" + i + "]";
              Object bpValue = vectBP.get(i);
              Object value = null;
              boolean colFlag = false;
              String childVar = varName;
              if (isCollection(bpValue)) {
                colFlag = true;
                childVar = "vectEle" + i + "_" + uniqueNumber++;
              }
              if (i < vect.size()) {
                value = vect.get(i);

              }

              descStack.push(key);
              try {
                elemDelta = recursiveDetect(value, bpValue, childVar, supportDefaultDataTypeElements);
                if (colFlag && elemDelta) {
                  if (value != null) {
                    declCodeStack.push(new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue) + " "
                        + childVar + " = (" + CodeGenUtil.getClassName(bpValue) + ")" + varName + ".get(" + i + ");",
                        varName));

                  } else {

                    // New nested collections are declared from their literal and set at their
                    // index.
                    codeStack.push("\n" + varName + DOT_WITH_SET_OPEN_BRACKET + i + COMMA + childVar + ");");
                    declCodeStack.push(new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue) + " "
                        + childVar + EQUALS + CodeGenUtil.getStringRepresentaion(bpValue) + ";", varName));

                  }

                } else if (elemDelta) {
                  codeStack.push("\n" + varName + DOT_WITH_SET_OPEN_BRACKET + i + COMMA
                      + CodeGenUtil.getStringRepresentaion(bpValue) + ");");
                } else {
                  if (childVar.indexOf("()") == -1) {
                    undeclaredMap.put(childVar, new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue)
                        + " " + childVar + EQUALS + CodeGenUtil.getStringRepresentaion(bpValue) + ";", ""));
                  }
                }

              } catch (AlreadyProcessedNodeException apne) {

                if (apne.isDelta()) {
                  codeStack.push("\n" + varName + DOT_WITH_SET_OPEN_BRACKET + i + COMMA + apne.getVariableRef() + ");");
                  declareUndeclaredVars(apne.getVariableRef());
                  elemDelta = true;
                }
              }

              descStack.pop();
              vectDelta = vectDelta || elemDelta;

            }

            // Pushed after the element sets, so the stack order from the top is alias declaration,
            // setSize, then the set calls.
            if (vectDelta) {
              codeStack.push("\n" + varName + ".setSize(" + vectBP.size() + ");");
              if (!varName.equals(parentVariableAccess)) {
                codeStack.push("\nVector " + varName + " = " + parentVariableAccess + ";");
              }
            }
            retValue = retValue || vectDelta;
          } else if (bpObject instanceof Query) {
            // Queries always count as changed: parameters, BO list and order are rebuilt from
            // their literals into fresh variables and set back, and the query string is always
            // emitted.
            Query queryBP = (Query) bpObject;
            String varName = parentVariableAccess + ".getQueryParameters()";
            descStack.push("qryParams");
            String childVar = "varQryParams" + uniqueNumber++;
            try {
              // A null base makes every parameter compare as new; the boolean result is not used
              // because the setter is pushed regardless.
              recursiveDetect(null, queryBP.getQueryParameters(), childVar, supportDefaultDataTypeElements);
              codeStack.push("\n" + parentVariableAccess + ".setQueryParameters(" + childVar + ");");
              // The recorded parent is a getter expression, which recursiveMoveUp splits on '.'
              // and lifts only the first part of.
              declCodeStack.push(new Declaration(childVar, "\n Vector " + childVar + " = "
                  + CodeGenUtil.getStringRepresentaion(queryBP.getQueryParameters()) + ";", varName));
            } catch (AlreadyProcessedNodeException apne) {
              if (apne.isDelta()) {
                codeStack.push("\n" + parentVariableAccess + ".setQueryParameters(" + apne.getVariableRef() + ");");
                declareUndeclaredVars(apne.getVariableRef());
              }
            }

            descStack.pop();
            // BO list and order are emitted only when present; the parameters always are.
            if (queryBP.getBOList() != null) {
              varName = parentVariableAccess + ".getBOList()";
              descStack.push("qryBOList");
              childVar = "varQryBOList" + uniqueNumber++;
              try {

                recursiveDetect(null, queryBP.getBOList(), childVar, supportDefaultDataTypeElements);
                codeStack.push("\n" + parentVariableAccess + ".setBOList(" + childVar + ");");
                declCodeStack.push(new Declaration(childVar, "\n ArrayList " + childVar + " = "
                    + CodeGenUtil.getStringRepresentaion(queryBP.getBOList()) + ";", varName));

              } catch (AlreadyProcessedNodeException apne) {
                if (apne.isDelta()) {
                  codeStack.push("\n" + parentVariableAccess + ".setBOList(" + apne.getVariableRef() + ");");
                  declareUndeclaredVars(apne.getVariableRef());
                }
              }

              descStack.pop();
            }

            if (queryBP.getOrder() != null) {
              varName = parentVariableAccess + ".getOrder()";
              descStack.push("qryOrdList");
              childVar = "varQryOrdList" + uniqueNumber++;
              try {
                recursiveDetect(null, queryBP.getOrder(), childVar, supportDefaultDataTypeElements);
                codeStack.push("\n" + parentVariableAccess + ".setOrder(" + childVar + ");");
                declCodeStack.push(new Declaration(childVar, "\n ArrayList " + childVar + " = "
                    + CodeGenUtil.getStringRepresentaion(queryBP.getOrder()) + ";", varName));
              } catch (AlreadyProcessedNodeException apne) {
                if (apne.isDelta()) {
                  codeStack.push("\n" + parentVariableAccess + ".setOrder(" + apne.getVariableRef() + ");");
                  declareUndeclaredVars(apne.getVariableRef());
                }

              }
              descStack.pop();

            }

            codeStack.push("\n" + parentVariableAccess + ".setQueryString(" + CodeGenUtil.getStringRepresentaion(queryBP.getQueryString())
                + ");");
            // The select string is emitted only when non-null.
            if (queryBP.getSelectQueryString() != null) {
              codeStack.push("\n" + parentVariableAccess + ".setSelectQueryString("
                  + CodeGenUtil.getStringRepresentaion(queryBP.getSelectQueryString()) + ");");
            }
            retValue = true;
          } else if (bpObject instanceof QueryLine) {
            // QueryLine counts as a collection but nothing is compared or emitted for it.
            if (LOG.isDebugEnabled())
              LOG.debug("Ignoring when bpObject is QueryLine object");

          } else if (bpObject.getClass().isArray()) {

            boolean arrDelta = false;
            // Only byte, int and boolean component types emit code; other primitive arrays leave
            // arrDelta false.
            if (bpObject.getClass().getComponentType().isPrimitive()) {
              // only byte, int and boolean arrays are compared element by element
              Class clazz = bpObject.getClass().getComponentType();
              // A missing or shorter base is replaced by a zeroed array of the bp length, so only
              // non-zero bytes are written.
              if (clazz == Byte.TYPE) {
                byte[] bpValues = (byte[]) bpObject;
                byte[] baseValues = (byte[]) baseObject;
                if (baseValues == null) {
                  baseValues = new byte[bpValues.length];
                } else if (baseValues.length < bpValues.length) {
                  baseValues = new byte[bpValues.length];
                }
                for (int i = 0; i < bpValues.length; i++) {
                  byte bpByte = bpValues[i];
                  byte baseByte = baseValues[i];
                  if ((baseByte) != bpByte) {
                    codeStack.push(new StringBuilder().append(NEWLINE).append(parentVariableAccess).append("[").append(i).append("] = Byte.parseByte(\"").append(
                        "").append(bpByte).append(QUOTES_AND_CLOSEBRACKET_SEMICOLON).toString());
                    arrDelta = true;

                  }
                }

              } else if (clazz == Integer.TYPE) {
                // A shorter base is replaced entirely, so equal prefix values are written too: bp
                // {3,7} against base {3} compares with {0,0} and emits both x[0] = 3 and x[1] = 7.
                int[] bpValues = (int[]) bpObject;
                int[] baseValues = (int[]) baseObject;
                if (baseValues == null) {
                  baseValues = new int[bpValues.length];
                } else if (baseValues.length < bpValues.length) {
                  baseValues = new int[bpValues.length];
                }
                for (int i = 0; i < bpValues.length; i++) {
                  int bpInt = bpValues[i];
                  int baseInt = baseValues[i];
                  if (baseInt != bpInt) {
                    codeStack.push(NEWLINE + parentVariableAccess + "["
                        + i + SQUARE_BRACKETCLOSE_WITH_EQUALS + bpInt + ";");
                    arrDelta = true;

                  }
                }
              } else if (clazz == Boolean.TYPE) {
                // Same rule as for int arrays, with false as the replacement value.
                boolean[] bpValues = (boolean[]) bpObject;
                boolean[] baseValues = (boolean[]) baseObject;
                if (baseValues == null) {
                  baseValues = new boolean[bpValues.length];
                } else if (baseValues.length < bpValues.length) {
                  baseValues = new boolean[bpValues.length];
                }
                for (int i = 0; i < bpValues.length; i++) {
                  boolean bpBool = bpValues[i];
                  boolean baseBool = baseValues[i];
                  if (baseBool != bpBool) {
                    codeStack.push(NEWLINE + parentVariableAccess + "["
                        + i + SQUARE_BRACKETCLOSE_WITH_EQUALS + bpBool + ";");
                    arrDelta = true;

                  }
                }

              }

            } else {
              // Object arrays: a missing base is an all-null array of the bp length, so every
              // element compares as new.
              Object[] objectsBP = (Object[]) bpObject;
              Object[] objects = null;
              if (baseObject != null) {
                objects = (Object[]) baseObject;
              } else {
                objects = new Object[objectsBP.length];
              }

              String varName = parentVariableAccess;
              // A getter access is replaced by an alias "arr" plus the counter, declared after the
              // loop as an Object array.
              if (parentVariableAccess.indexOf('(') > -1) {
                varName = "arr" + uniqueNumber++;
              }

              boolean elemDelta = false;
              for (int i = 0; i < objectsBP.length; i++) {
                String key = "[" + i + "]";
                Object bpValue = objectsBP[i];
                // Indexes past the end of a shorter base compare against null.
                Object value = i < objects.length ? objects[i] : null;
                boolean colFlag = false;
                // Leaf elements use "varName[i]" as their access, which handleMissing turns into
                // an array assignment.
                String childVar = varName + key;
                if (isCollection(bpValue)) {
                  colFlag = true;
                  childVar = "arEle" + i + "_" + uniqueNumber++;
                }
                descStack.push(key);
                try {
                  elemDelta = recursiveDetect(value, objectsBP[i], childVar, supportDefaultDataTypeElements);

                  if (colFlag && elemDelta) {
                    if (value != null) {
                      declCodeStack.push(new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue) + " "
                          + childVar + " = (" + CodeGenUtil.getClassName(bpValue) + ")" + varName + "[" + i + "];",
                          varName));
                    } else {
                      codeStack.push("\n" + varName + "["
                          + i + SQUARE_BRACKETCLOSE_WITH_EQUALS + childVar + ";");
                      declCodeStack.push(new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue) + " "
                          + childVar + EQUALS + CodeGenUtil.getStringRepresentaion(bpValue) + ";", varName));
                    }

                  } else {
                    if (childVar.indexOf("()") == -1) {
                      undeclaredMap.put(childVar, new Declaration(childVar, "\n" + CodeGenUtil.getClassName(bpValue)
                          + " " + childVar + EQUALS + CodeGenUtil.getStringRepresentaion(bpValue) + ";", ""));
                    }
                  }

                } catch (AlreadyProcessedNodeException apne) {

                  if (apne.isDelta()) {
                    codeStack.push("\n" + varName + "["
                        + i + SQUARE_BRACKETCLOSE_WITH_EQUALS + apne.getVariableRef() + ";");
                    declareUndeclaredVars(apne.getVariableRef());

                    elemDelta = true;
                  }
                }
                descStack.pop();
                arrDelta = arrDelta || elemDelta;

              }
              if (arrDelta && !varName.equals(parentVariableAccess)) {
                // Pushed after the element assignments, so on the stack the alias lies above them.
                codeStack.push("\nObject " + varName + "[] = " + parentVariableAccess + ";");
              }

            }

            retValue = retValue || arrDelta;
          } else if (bpObject instanceof MetaData) {
            Object baseMeta = null;
            // Without a base, only an Attribute gets a substitute base; any other MetaData
            // compares its table against null.
            if (baseObject != null) {
              baseMeta = (MetaData) baseObject;
            } else if (bpObject instanceof Attribute) {
              Attribute bpAttr = (Attribute) bpObject;
              DataType dataType = (DataType) bpAttr.getProperty("009");
              // An UNKNOWN data type is built as COMPLEX.
              if (dataType.equals(DataType.UNKNOWN)) {
                dataType = DataType.COMPLEX;
              }

              // a fresh attribute of the same type serves as the base, so
              // obsolete properties of the bp attribute show up as delta
              baseMeta = AttributeTypeFactory.newAttribute(dataType, bpAttr.getName(), CodeGenUtil
                  .getInitialisedValue(bpAttr.getValue()));
            }
            MetaData metaDataBP = (MetaData) bpObject;
            // remove empty legacy children
            if (baseMeta instanceof Attribute) {
              boolean del = true;
              Hashtable hashParams = (Hashtable) metaDataBP.getProperty("058");
              if (hashParams != null) {
                ArrayList alVal = (ArrayList) hashParams.get("110");
                if (alVal != null) {
                  if (!alVal.isEmpty()) {
                    del = false;
                  } else {
                    hashParams.remove("110");
                  }
                }
                alVal = (ArrayList) hashParams.get("109");
                if (alVal != null) {
                  if (alVal.isEmpty()) {
                    if (del) {
                      metaDataBP.getMetaData().remove("058");
                    } else {
                      hashParams.remove("109");
                    }
                  }
                } else {
                  if (del) {
                    metaDataBP.getMetaData().remove("058");
                  }
                }
              }
            }
            // The meta table is reached through getMetaData() on the parent, so nested collections
            // under it get aliases because the access contains '('.
            String varName = parentVariableAccess + ".getMetaData()";
            boolean metaDelta = false;
            descStack.push(((MetaData) bpObject).getName() + "meta");
            try {
              metaDelta = recursiveDetect(baseMeta != null ? ((MetaData) baseMeta).getMetaData() : null,
                  metaDataBP.getMetaData(), varName, supportDefaultDataTypeElements);
            } catch (AlreadyProcessedNodeException apne) {
              if (apne.isDelta()) {
                // A shared meta table flagged changed is set by reference to the variable from its
                // first visit.
                codeStack.push("\n" + parentVariableAccess + ".setMetaData(" + apne.getVariableRef() + ");");
                declareUndeclaredVars(apne.getVariableRef());
                metaDelta = true;
              }
            }
            descStack.pop();

            retValue = retValue || metaDelta;
          }
          // Balances the push before the type dispatch, for every collection type.
          objectStack.pop();

        } else { // this is a bug if we hit ths situation!
          LOG.error("Unexpected object equality @ " + getDescFromStack());
        }

        // Product mode flags the collection as changed only when it had no base or a delta was
        // found; company mode always flags it, so later shared references always reuse its
        // variable.
        if (this.productMode) {
          if (baseObject == null) {
            objWrapper.setDelta(true);
          } else {
            objWrapper.setDelta(retValue);
          }

        } else {
          objWrapper.setDelta(true);
        }
      }

    }

    // A missing base always counts as a delta, even for an empty collection or a null bp value.
    if (baseObject == null) {
      return true;
    }
    return retValue;

  }

  /** Returns not empty data types types. */
  private ArrayList<DataType> createNotEmptyDataTypeLst() {
    // Builds a new list on each call; used only to decide when an empty raw value becomes null.
    ArrayList<DataType> notEmptyDataTypeLst = new ArrayList<DataType>();
    notEmptyDataTypeLst.add(DataType.BIGDECIMAL);
    notEmptyDataTypeLst.add(DataType.FLOAT);
    notEmptyDataTypeLst.add(DataType.INTEGER);
    return notEmptyDataTypeLst;
  }

  /**
   * Most keys in ignoredMetaKeys are skipped outright; "012", "013", "064", "046" and "011" are
   * skipped only under a condition. These conditions apply only while the key is in the set, so in
   * product mode, where they are absent, they are never skipped.
   */
  private boolean ignoreMetaData(Object key, Object bpValue, Hashtable hashBP) {
    if (ignoredMetaKeys.containsKey(key)) {
      if (key.equals("012")) {
        // "012" is skipped when false; "013" and "064" below are skipped when true.
        if (!(Boolean) bpValue) {
          return true;
        }

      } else if (key.equals("013") || key.equals("064")) {

        if (((Boolean) bpValue).booleanValue()) {
          return true;
        }
      } else if (key.equals("046")) {
        // "046" is kept only when the same table also holds "057".
        if (!hashBP.containsKey("057")) {
          return true;
        }
      } else if (key.equals("011")) {

        // descStack still holds the table's own description here, since the key is pushed only
        // after this check.
        if (!descStack.peek().toString().startsWith("ExpressionBuilderArrayList")) {
          return true;
        }
      } else {
        // ignored meta data.
        return true;
      }

    } else if (key.equals("061")) {
      // Reaches here only when "061" is not in the set, i.e. for an EI with a break fatom in
      // company mode; an empty value is still skipped.
      if (bpValue.toString().length() == 0)
        return true;
    } else {
      if (bpValue instanceof Attribute) {
        // A COMPLEX attribute under "394" is never diffed.
        if (((Attribute) bpValue).getDataType().equals(DataType.COMPLEX) && "394".equals(key)) {
          return true;
        }
      }
      // Value "ACTIVITYSTEP" under "411" is skipped, compared without regard to case.
      if (bpValue.toString().toUpperCase().equals("ACTIVITYSTEP") && key.equals("411")) {
        return true;
      }
    }
    return false;

  }

  private void saveAttrProps(Attribute attribute) {
    // Common prefix of every tag-property statement; each push below completes it with a property
    // and value.
    String setCode = "\n" + varActivityStepName + ".setInTagProperty(\"" + attribute.getName() + "\", ";

    // Each property push is preceded by insertChacheInsertingCode, which opens the cache block
    // only once per step.
    if (attribute.isHidden()) {
      // generate just once
      insertChacheInsertingCode();
      tagPropertyStack.push(setCode + "MetaDataEnum.PROP_HIDDEN_TAG, Boolean.TRUE);");
    }

    // we need to know if its an amount/currency attr, and if so we need to
    // store the ID attrId
    DataType attrType = BPDUtil.getExpressionlessType(attribute);

    // Only currency attributes with a "117" property record a currency attribute ID.
    if (DataType.CURRENCY.equals(attrType)) {
      Object currAttrId = attribute.getProperty("117");
      if (currAttrId != null) {
        // generate just once
        insertChacheInsertingCode();
        if (attribute.isHidden()) {
          // hidden attributes get the name prefix (up to the last ':') in
          // front of the currency attribute id
          String name = attribute.getName();
          // The prefix is the name up to and including the last ':', e.g. "a:b:amt" gives "a:b:";
          // a name without ':' gives an empty prefix.
          String prefix = name.substring(0, name.lastIndexOf(':') + 1);
          tagPropertyStack
              .push(setCode + "MetaDataEnum.PROP_CURRENCY_ATTR_ID, \"" + prefix + currAttrId + "\");");
        } else {
          tagPropertyStack.push(setCode + "MetaDataEnum.PROP_CURRENCY_ATTR_ID, \"" + currAttrId + "\");");
        }
      }
    }

    // The remaining properties apply only to StartFatom and EndFatom steps.
    if (!"StartFatom".equals(resourceID) && !"EndFatom".equals(resourceID)) {
      // do nothing more for other atom types
      return;
    }
    // "080" must equal "019", the attribute must not be hidden, and it must be a user attribute or
    // carry "344".
    if (!"019".equals(attribute.getProperty("080"))) {
      return;
    }
    // for hidden attrs we don't need more
    if (attribute.isHidden()) {
      return;
    }
    if (!(attribute.isUser() || (attribute.getProperty("344") != null))) {
      return;
    }

    // visibility, datatype and uiType are added
    Boolean isVisible = (Boolean) attribute.getProperty("013");
    // generate just once
    insertChacheInsertingCode();
    // Visibility is written only when "013" is set; data type and UI display type always are.
    if (isVisible != null) {
      tagPropertyStack.push(setCode + "MetaDataEnum.PROP_VISIBLE, "
          + (isVisible.booleanValue() ? "Boolean.TRUE" : "Boolean.FALSE") + ");");
    }

    // The data type and the "047" property are printed into enum constant references.
    tagPropertyStack.push(setCode + "MetaDataEnum.PROP_DATATYPE, DataType." + attrType + ");");
    tagPropertyStack.push(setCode + "MetaDataEnum.PROP_UIDISPLAY_TYPE, UIDisplayType."
        + (attribute.getProperty("047")) + ");");
  }

  /**
   * Pushed before the step's first tag property, so it lies below them and holds the end of an
   * if/else: store the in-properties in the cache, or else apply the cached map. For a name like
   * "activityStep_3" the map is "inTagPropMap_3" and the key className + "InMap_3".
   */
  private void insertChacheInsertingCode() {
    if (!inTagCacheRead) {
      // stores the tag properties in the cache, or reads them from it when present
      StringBuilder code = new StringBuilder();
      String mapName = "inTagPropMap"
          + varActivityStepName.substring(varActivityStepName.lastIndexOf('_'));

      code.append(NEWLINE);
      code.append("putTagPropsToCache(\"").append(className).append("InMap").append(varActivityStepName.substring(varActivityStepName.lastIndexOf('_'))).append("\", ").append(varActivityStepName).append(".getInProps()").append(");");
      code.append(NEWLINE).append("} else {").append(NEWLINE);
      code.append(varActivityStepName).append(".setInTagProps(").append(mapName).append(");");
      code.append(NEWLINE).append('}').append(NEWLINE);

      tagPropertyStack.push(code.toString());
      // Later calls for the same step push nothing until insertChacheReadingCode resets the flag.
      inTagCacheRead = true;
    }
  }

  /**
   * Pushes the header that fetches the cached map and opens the if-branch; pushed last, it lies
   * above the tag properties and the store block.
   */
  private void insertChacheReadingCode() {
    if (inTagCacheRead) {
      StringBuilder code = new StringBuilder();
      String mapName = "inTagPropMap"
          + varActivityStepName.substring(varActivityStepName.lastIndexOf('_'));

      code.append(NEWLINE).append("Map ").append(mapName).append(" = (Map) getTagPropsFromCache(\"").append(className).append("InMap").append(varActivityStepName.substring(varActivityStepName.lastIndexOf('_'))).append("\");");
      code.append(NEWLINE).append("if (").append(mapName).append(" == null) {");
      code.append(NEWLINE);
      // Reset so the next step opens its own block.
      inTagCacheRead = false;

      tagPropertyStack.push(code.toString());
    }
  }

  /**
   * A table holding "009", "080" and "027" together is treated as attribute meta data, and leaf
   * changes inside it emit no put.
   */
  private boolean isAttributeMeta(Map meta) {
    return ((meta.containsKey("009") && meta.containsKey("080") && meta.containsKey("027")));
  }

  /**
   * Emits a put keyed by the current description only when the container is a non-attribute table;
   * in every case the leaf counts as changed.
   */
  private boolean handleDelta(Object bpObject, String parentVariableAccess) {

    if (objectStack.peek() instanceof Hashtable) {
      Hashtable meta = (Hashtable) objectStack.peek();
      if (!isAttributeMeta(meta)) {
        codeStack.push("\n" + parentVariableAccess + ".put("
            + getStaticRef(descStack.peek().toString()) + " , " + CodeGenUtil.getStringRepresentaion(bpObject) + ");");
      }
    }
    return true;
  }

  /**
   * Like handleDelta, and also writes an assignment when the container is an array, whose access
   * already ends in "[i]".
   */
  private boolean handleMissing(Object bpObject, String parentVariableAccess) {

    if (objectStack.peek() instanceof Hashtable) {
      Hashtable meta = (Hashtable) objectStack.peek();
      if (!isAttributeMeta(meta)) {
        codeStack.push("\n" + parentVariableAccess + ".put("
            + getStaticRef(descStack.peek().toString()) + " , " + CodeGenUtil.getStringRepresentaion(bpObject) + ");");
      }
    } else if (objectStack.peek().getClass().isArray()) {
      codeStack.push("\n" + parentVariableAccess + EQUALS
          + CodeGenUtil.getStringRepresentaion(bpObject) + ";");
    }

    return true;
  }

  /**
   * When getMetaDataID returns the key unchanged it becomes a quoted literal; otherwise a
   * MetaDataEnum constant named by its description is referenced.
   */
  private String getStaticRef(String key) {
    return MetaDataEnum.getMetaDataID(key).equals(key) ? "\"" + key + "\""
        : "MetaDataEnum." + getMetaDesc(key);
  }

  /**
   * Identity key for doneMap: equals compares the wrapped objects with ==, while hashCode comes
   * from the wrapped object itself.
   */
  static class ObjectWrapper implements Comparable {

    private final Object obj;

    /**
     * Starts true and is overwritten at the end of the collection's traversal.
     */
    private boolean delta = true;

    /**
     * Access expression of the first visit, handed to later visitors through
     * AlreadyProcessedNodeException.
     */
    private String parentVar;

    ObjectWrapper(Object obj) {
      this.obj = obj;
    }

    public boolean equals(Object obj) {
      ObjectWrapper objWrapper = (ObjectWrapper) obj;
      if (this.obj == objWrapper.obj) {
        return true;
      }
      return false;
    }

    public String toString() {
      return obj.toString();
    }

    public int compareTo(Object object) {
      return 1;
    }

    public int hashCode() {
      return obj.hashCode();
    }

    public void setDelta(boolean delta) {
      this.delta = delta;
    }
  }

  /**
   * Joins the path with "->", e.g. "Step1->Params->[0]", for log messages.
   */
  private String getDescFromStack() {
    Iterator<String> itr = this.descStack.iterator();
    StringBuffer descStack = new StringBuffer();
    while (itr.hasNext()) {
      descStack.append(itr.next());
      if (itr.hasNext()) {
        descStack.append("->");
      }
    }
    return descStack.toString();
  }

  /**
   * Exposes the identity map so a caller can hand it to another instance.
   */
  public Hashtable<ObjectWrapper, ObjectWrapper> getDoneMap() {
    return doneMap;
  }

  /**
   * Besides real collections, MetaData, ValidatorHelper, Query and QueryLine count, as do arrays
   * other than byte[]; byte[] values are compared as leaves, and since array equals is identity,
   * any byte[] that is not the base's very array differs.
   */
  private boolean isCollection(Object baseObject) {
    return (baseObject instanceof Hashtable || baseObject instanceof ArrayList || baseObject instanceof Vector
        || baseObject instanceof MetaData || baseObject instanceof ValidatorHelper || baseObject instanceof Query
        || baseObject instanceof QueryLine || (baseObject.getClass().isArray() && !baseObject.getClass()
        .getCanonicalName().equals("byte[]")));
  }

  /**
   * Lets several instances share one identity map, so a collection shared across steps is
   * traversed only once.
   */
  public void setDoneMap(Hashtable<ObjectWrapper, ObjectWrapper> hashtable) {
    this.doneMap = hashtable;
  }

  /**
   * Falls back to the raw key when MetaDataEnum returns "UNKNOWN".
   */
  private String getMetaDesc(final String key) {
    String retStr = MetaDataEnum.getMetaDataDesc(key);
    if (retStr.equals("UNKNOWN")) {
      retStr = key;
    }
    return retStr;
  }

  /**
   * The stacks are read by callers after detectDelta; the setters let a caller substitute or share
   * them.
   */
  public Stack<String> getTagPropertyStack() {
    return tagPropertyStack;
  }

  public void setTagPropertyStack(Stack<String> tagPropertyStack) {
    this.tagPropertyStack = tagPropertyStack;
  }

  public Stack<String> getCodeStack() {
    return codeStack;
  }

  public Stack getDeclCodeStack() {
    return declCodeStack;
  }

  public void setCodeStack(Stack<String> stack) {
    codeStack = stack;
  }

  public void setDeclCodeStack(Stack stack) {
    declCodeStack = stack;
  }

  /**
   * A parked declaration moves from undeclaredMap onto declCodeStack and its parent is handled the
   * same way; a dotted getter expression such as "varA3.getMetaData()" is split on '.' and each
   * part handled; any other name is lifted by recursiveMoveUp.
   */
  private void declareUndeclaredVars(String variableRef) {

    if (undeclaredMap.containsKey(variableRef)) {
      Declaration decl = undeclaredMap.remove(variableRef);
      String varDecl = decl.getDeclarationStatement();
      String parent = decl.getParentVariable();
      declCodeStack.push(new Declaration(variableRef, varDecl, parent));
      // Parked element declarations built from literals carry an empty parent, which ends the
      // chain.
      if (!parent.equals("")) {
        declareUndeclaredVars(parent);
      }

    } else {
      if ((variableRef.indexOf('(') > -1) && (variableRef.indexOf('.') > -1)) {
        StringTokenizer tokenizer = new StringTokenizer(variableRef, ".");
        while (tokenizer.hasMoreTokens()) {
          String var = tokenizer.nextToken();
          if (!var.equals("")) {
            declareUndeclaredVars(var);
          }

        }

      } else {
        recursiveMoveUp(variableRef);
      }

    }

  }

  private void recursiveMoveUp(String variableRef) {

    int ptr = -1;

    // Stack.search returns a 1-based distance from the top or -1, so size() - ptr is the index:
    // size 5 with ptr 2 gives index 3.
    ptr = declCodeStack.search(new Declaration(variableRef, "", ""));
    if (ptr > -1) {
      // Moving the declaration to the top and then lifting its parent leaves the parent above the
      // child.
      Declaration declObj = (Declaration) declCodeStack.remove(declCodeStack.size() - ptr);
      declCodeStack.push(declObj);
      String parent = declObj.getParentVariable();
      if (parent.length() > 0) {
        // Only the first part of a dotted getter parent is lifted, unlike declareUndeclaredVars,
        // which handles every part.
        if ((parent.indexOf('(') > -1) && (parent.indexOf('.') > -1)) {
          StringTokenizer tokenizer = new StringTokenizer(parent, ".");
          if (tokenizer.hasMoreTokens()) {
            String var = tokenizer.nextToken();
            if (!var.equals("")) {
              recursiveMoveUp(var);
            }
          }
        } else {
          recursiveMoveUp(parent);
        }
      }
    }
  }

  /**
   * @return Returns the imports.
   */
  public Map getImports() {
    // Also holds any imports the plugin generators added.
    return imports;
  }

  /**
   * @param imports The imports to set.
   */
  public void setImports(Map imports) {
    this.imports = imports;
  }

  /**
   * Must be called before detectDelta to take effect, and only company mode emits it.
   */
  public void setExtensionPoint(String extensionPoint) {
    this.extensionPoint = extensionPoint;

  }

}
