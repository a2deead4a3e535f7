package com.fennomex.framework.pde.util;

import com.oblatro.bankfusion.applicationdetail.ApplicationCategoriesProfile;
import com.oblatro.bankfusion.applicationdetail.ApplicationProfile;
import com.oblatro.bankfusion.common.runtimeworkbench.ArtefactDT;
import com.oblatro.bankfusion.common.util.BankFusionCastorSupport;
import com.oblatro.bankfusion.common.util.BankFusionResourceSupport;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOConfig;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.BOExtensionVO;
import com.oblatro.bankfusion.subsystem.persistence.common.impl.ColumnEntry;
import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.bpm.codegeneration.BOInfo;
import com.fennomex.bpm.codegeneration.IBOMetaModelCodeGenerator;
import com.fennomex.bpm.codegeneration.factory.TypeFactory;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.support.tools.pma.ConfigurationProperties;
import com.fennomex.support.tools.team.BankFusionTeamAPIProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Publishes a BO or feature XML descriptor. It reads and normalises the descriptor, collects the
 * generated class and HBM bytes, and sends everything in one map through a synchronous messaging
 * command. Results are reported as the RETURN_CODE_* values. In auto publish, paths are resolved
 * on the file system under classFilesPath; otherwise they are resolved in the workspace projects
 * named by the plugin preferences.
 */
public class XMLDescriptorPublish {

    /**
     * The cvsRevision relates to the Revision tag that is returned via cvs.
     */
    public static final String CVSREVISION = "$Revision: 1.24 $";

    static {
        Tracer.register(CVSREVISION);
    }

    private static final transient Log LOG = LogFactory.getLog(XMLDescriptorPublish.class);

    public static final int RETURN_CODE_PUBLISHED = 0;

    public static final int RETURN_CODE_EXISTS = 1;

    public static final int RETURN_CODE_FAILED = 2;

    public static final int RETURN_CODE_LOGINEXPIRED = 3;

    public static final int RETURN_CODE_INVALIDXML = 4;

    public static final int RETURN_CODE_ALREADY_PUBLISHED = 5;

    public static final int RETURN_CODE_OVERRIDE_PUBLISH_BLOCK = 6;

    /**
     * publishXML maps 0 to XML_BO_RESOURCE_TYPE and any other value to XML_FEATURE_RESOURCE_TYPE.
     */
    public static final int PUBLISH_AS_BO = 0;

    public static final int PUBLISH_AS_FEATURE = 1;

    /**
     * Read from the root of the reference project. Keys are BO names whose sources should be
     * copied there, and "PATH" gives the destination folder.
     */
    public static final String REFPROPSFILE = "referencedBOs.properties";

    public static final int XML_BO_RESOURCE_TYPE = 3;

    public static final int XML_FEATURE_RESOURCE_TYPE = 4;

    private boolean autoPublish;

    private ConfigurationProperties configurationProperties;

    private static final String CODE_GENERATION_SRC = File.separator + "src";

    protected String boPackageName;

    protected String boPackagePath;

    private String classFilesPath;

    protected IJavaProject javaProject;

    /**
     * Sent as "LASTCALL" with every publish command; set it through setLastCall before publishing.
     */
    private boolean lastCall = false;

    private IJavaProject refJavaProj;
    private Properties refProps;

    /**
     * Class names queued by buildCodeArray and copied by copyToRefProj after a successful publish.
     * The list is cleared at the start of each publishXML call.
     */
    protected ArrayList srcFiles;

    /**
     * Holds the descriptor parsed by the current publishXML call. checkAndUnpublishExtensionBO,
     * buildCodeArray and addExtensionBOParameters all read it, so they must run only after the
     * parse step has set it.
     */
    private BOConfig boConfig;

    private static final String EXCEPTION_MESSAGE = "Generated Code has errors.Please check the errors on code "
            + "generation project. Refer Problems View for more Info.";

    private static final String HBM_NOT_FOUND_EXCEPTION_MESSAGE = "HBM File Not Found";

    private String applicationId;

    private String applicationVersion;

    private String boDisplayName;

    private String[] applicationCategories;

    private static final String CONFIRM_EXTENSION_BO_UNPUBLISH_TITLE = "Confirm Unpublish";

    private static final String CONFIRM_EXTENSION_BO_UNPUBLISH_MESSAGE = "An extension BO exists corresponding to the BO being published. If you continue it will get unpublished. Is it Ok to continue?";

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getBoDisplayName() {
        return boDisplayName;
    }

    public void setBoDisplayName(String boDisplayName) {
        this.boDisplayName = boDisplayName;
    }

    public String[] getApplicationCategories() {
        return applicationCategories;
    }

    public void setApplicationCategories(String[] applicationCategories) {
        this.applicationCategories = applicationCategories;
    }

    /**
     * Serialises the supplied object into a byte array and the returns that array.
     * 
     * @param obj to serialise.
     * @return <code>byte[]</code>
     * @throws IOException
     */
    private byte[] getSerialisedObject(Object obj) throws IOException {
        ObjectOutputStream oOut = null;

        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            oOut = new ObjectOutputStream(bOut);
            oOut.writeObject(obj);
            return bOut.toByteArray();
        } catch (IOException e) {
            throw e;
        }

        finally {
            if (oOut != null) {
                try {
                    oOut.close();
                } catch (IOException e) {
                    if (LOG.isErrorEnabled()) {
                        LOG.error(e);
                    }
                }
            }
        }
    }

    /**
     * Default constructor
     */
    public XMLDescriptorPublish() {
        // CODE_GEN_PROJECT names the workspace project holding the generated sources and class
        // files.
        String projectName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PROJECT");

        boPackageName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString("CODE_GEN_PKG_BO");
        // For example "a.b.bo" gives "a/b/bo", used when building file and workspace paths.
        boPackagePath = boPackageName.replace('.', '/');

        javaProject = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));

        String refProjName = FennomexPDEPlugin.getDefault().getPreferenceStore().getString(
                "REF_CLASSES_PROJECT");

        // An empty preference means no reference project. Load errors are only logged, leaving
        // refProps empty, so no BO matches and nothing is copied.
        if (refProjName.length() > 0){
            refJavaProj = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(refProjName));
            IFile file = refJavaProj.getProject().getFile(REFPROPSFILE);
            refProps = new Properties();
            InputStream propsStream = null;
            try {
                propsStream = file.getContents();
                refProps.load(propsStream);
            } catch (IOException e) {
                LOG.error(e.getMessage());
            } catch (CoreException e) {
                LOG.error(e.getMessage());
            } finally {
                if (propsStream != null) {
                    try {
                        propsStream.close();
                    } catch (IOException e) {
                        LOG.error(e.getMessage());
                    }
                }
            }
        } else {
            refJavaProj = null;
        }
        srcFiles = new ArrayList();
    }

    /**
     * The auto publish constructor leaves javaProject, refJavaProj and refProps null. The caller
     * must call setBoPackageName and setClassFilesPath before publishXML, because the HBM and
     * class file paths are built from boPackagePath and classFilesPath.
     */
    public XMLDescriptorPublish(boolean autoPublish, ConfigurationProperties configurationProperties) {
        this.autoPublish = autoPublish;
        this.configurationProperties = configurationProperties;

        srcFiles = new ArrayList();
    }

    /**
     * @param xmlFileName
     * @param updateMode
     * @param publishMode, 0 = publish as BO, 1 = publish as Feature
     * @param dispName - derived from the file name if this is null
     * @param categoryIdList
     * @return <code>int</code>
     * @throws Exception
     */

    public int publishXML(String xmlFileName, boolean updateMode, int publishMode, String dispName, ArrayList categoryIdList,
            Object file, IProgressMonitor progressMonitor) throws Exception {

        // get numeric type
        int type = (publishMode == PUBLISH_AS_BO) ? XML_BO_RESOURCE_TYPE : XML_FEATURE_RESOURCE_TYPE;

        Object classFileObject = null;
        String xmlfileAsString = null;

        BufferedReader reader = null;
        InputStreamReader isr = null;
        ByteArrayInputStream bais = null;

        // Drop source files collected by a previous publish
        srcFiles.clear();

        InputStream inputStream = null;
        try {
            // The source must be a java.io.File or an IFile; anything else fails with a
            // ClassCastException.
            if (file instanceof File) {
                inputStream = new FileInputStream((File) file);
            } else {
                inputStream = ((IFile) file).getContents(false);
            }
            char[] buffer = new char[2048];

            isr = new InputStreamReader(inputStream);
            reader = new BufferedReader(isr);

            StringBuffer stringBuffer = new StringBuffer();

            while (reader.ready()) {
                int readLen = reader.read(buffer, 0, 2048);
                stringBuffer.append(new String(buffer, 0, readLen));
            }

            xmlfileAsString = stringBuffer.toString();

            // The text is parsed again from a byte copy, and both conversions use the platform
            // default charset.
            bais = new ByteArrayInputStream(xmlfileAsString.getBytes());
            isr = new InputStreamReader(bais);

            // Parsing the xml file and assigning the contents to BOConfig object.
            boConfig = BOConfig.getBOConfig(isr);
            // If the auto publish flag is true, then set the BO file name as display name, also check
            // whether the display name is "" or null
            if (autoPublish && (null == boConfig.getBoDisplayName() || null != boConfig.getBoDisplayName()
                    && boConfig.getBoDisplayName().equals(""))) {
                // Auto publish fills in the display name only when the descriptor has none or an
                // empty one. Interactive publishing always replaces it with the value given to
                // setBoDisplayName, even if that is null.
                String defaultDisplayName = getDefaultDisplayNameForAutoPublish(file);
                boConfig.setBoDisplayName(defaultDisplayName);
            } else if (!autoPublish) {
                boConfig.setBoDisplayName(getBoDisplayName());
            }
            // Get string representation of BOConfig and store it in string content same way above
            xmlfileAsString = BOConfig.getBOConfig(boConfig);
            // Only interactive publishing of a workspace file writes the normalised descriptor
            // back. A java.io.File source is never rewritten.
            if (!autoPublish) {
                if (file instanceof IFile) {
                    // assigning the BOConfig string content to source xml file same way above and saving XML file
                    ((IFile) file).setContents(new ByteArrayInputStream(xmlfileAsString.getBytes()), true, false, progressMonitor);
                }
            }

        } catch (IOException ioe) {
            LOG.error("Error Reading File", ioe);
            throw new Exception("Could not read from file : " + xmlFileName);
        } finally {
            try {
                inputStream.close();
                if (reader != null) {
                    reader.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (bais != null) {
                    bais.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                LOG.error("", e);
            }

        }
        // Verify the namespace of the BO is the same as the current namespace
        if (BpdesignerPlugin.isArtefactScopeEnabled()) {
            // A descriptor without a namespace always passes. Otherwise its namespace must equal
            // the current one, ignoring case, or the call returns RETURN_CODE_ALREADY_PUBLISHED
            // without sending anything.
            String currNmspc = (boConfig.getNamespace() != null) ? boConfig.getNamespace() : "";
            if (!currNmspc.equals("") && !currNmspc.equalsIgnoreCase(BpdesignerPlugin.getCurrentNameSpace())) {
                return RETURN_CODE_ALREADY_PUBLISHED;
            }
        }
        // Takes the text after the last dot, e.g. "a.b.Customer" gives "Customer". With no dot,
        // lastIndexOf is -1, the index becomes 0, and the whole name is used.
        if (dispName == null) {
            int lastIndex = xmlFileName.lastIndexOf('.');
            lastIndex++;
            dispName = xmlFileName.substring(lastIndex, xmlFileName.length());
        }

        // retrieve source control information
        String sourceLocation = "";
        // Source control details exist only for workspace files; a File source, or a null answer,
        // is sent as "".
        if (file instanceof IFile) {
            sourceLocation = BankFusionTeamAPIProvider.getSourceLocation((IFile) file, progressMonitor);
        }

        String sourceVersionNumber = "";
        if (file instanceof IFile) {
            sourceVersionNumber = BankFusionTeamAPIProvider.getVersionNumberWithModificationCheck((IFile) file, progressMonitor);
        }

        if (sourceLocation == null) {
            sourceLocation = "";
        }
        if (sourceVersionNumber == null) {
            sourceVersionNumber = "";
        }

        // If there is an extension BO corresponding to the current BO, ask for confirmation
        // from the user.
        if (updateMode) {
            // Runs only in update mode, and it can open a confirmation dialog in auto publish mode
            // as well. If the user declines, nothing has been sent and publishing stops with
            // RETURN_CODE_FAILED.
            boolean isExtensionBOUnPublished = checkAndUnpublishExtensionBO(xmlFileName);
            if (!isExtensionBOUnPublished) {
                return RETURN_CODE_FAILED;
            }
        }

        HashMap publishWrapper = new HashMap();

        boolean flag = false;

        HashMap extensionSchmeaMap = new HashMap();

        BOExtensionVO boExtensionVO = new BOExtensionVO();

        // Null descriptor fields are sent as "" so these three VO fields never carry null.
        if (null != boConfig.getRootComplexType()) {
            boExtensionVO.setBaseXSD(boConfig.getRootComplexType());
        } else {
            boExtensionVO.setBaseXSD("");
        }

        if (null != boConfig.getUdfEnabledAnyType()) {
            boExtensionVO.setUdfEnabledAnyType(boConfig.getUdfEnabledAnyType());
        } else {
            boExtensionVO.setUdfEnabledAnyType("");
        }

        if (null != boConfig.getBoDisplayName()) {
            boExtensionVO.setDisplayName(boConfig.getBoDisplayName());
        } else {
            boExtensionVO.setDisplayName("");
        }

        boExtensionVO.setBoName(xmlFileName);

        // Each attribute with a non empty anyType complex type adds an element name to Attribute
        // entry. A later attribute with the same element name replaces the earlier entry.
        Iterator iterator = boConfig.getAttributes().keySet().iterator();

        // chekcing the anyType attribute then make the flag true and setting the AnyType Attribute element
        // name and complex type name to Map individually

        while (iterator.hasNext()) {

            String key = (String) iterator.next();
            ColumnEntry column = (ColumnEntry) boConfig.getAttributes().get(key);
            if (column.getAnyTypeComplexType() != null && !column.getAnyTypeComplexType().equals("")) {
                flag = true;

                Attribute extAttributeComplexType = AttributeTypeFactory.getAttribute(column.getAnyTypeComplexType());
                extensionSchmeaMap.put(column.getAnyTypeElementName(), extAttributeComplexType);
            }
        }

        boExtensionVO.setUDFEnabled(Boolean.valueOf(boConfig.isUDFEnabledFlag()));
        boExtensionVO.setApplicationId(getApplicationId());
        // With no anyType attribute the map is sent as null rather than empty.
        if (flag) {

            // setting the anyType flag to true
            boExtensionVO.setAnyTypeFlag(true);

            // setting the Attribute Map.
            boExtensionVO.setAnyTypeExtMap(extensionSchmeaMap);
        } else {
            boExtensionVO.setAnyTypeFlag(false);
            boExtensionVO.setAnyTypeExtMap(null);
        }
        // "BOConfig" carries the serialised BOExtensionVO, not the descriptor. The descriptor text
        // itself goes under "RESOURCEDATA" as a serialised String.
        publishWrapper.put("BOConfig", getSerialisedObject(boExtensionVO));
        publishWrapper.put("BOID", xmlFileName);
        publishWrapper.put("DATA", boPackageName);
        publishWrapper.put("TYPE", new Integer(type));
        publishWrapper.put("ENABLED", new Integer(0)); // initially they will be all disabled

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream ois = new ObjectOutputStream(bos);
        ois.writeObject(xmlfileAsString);
        publishWrapper.put("RESOURCEDATA", bos.toByteArray());

        publishWrapper.put("DISPLAYNAME", dispName);
        publishWrapper.put("SCMLOCATION", sourceLocation);
        publishWrapper.put("SCMVERSION", sourceVersionNumber);
        publishWrapper.put("LASTPUBLISHED", new java.util.Date());

        publishWrapper.put("CATEGORYLIST", categoryIdList);
        
        // In non Eclipse or silent runs, the application id, version and categories come from
        // ApplicationDetails.xml under the AutoPublishConfLocation system property. Any failure is
        // only logged: keys put before the failure stay in the map and the rest are absent.
        if (BpdesignerPlugin.isNonEclipse() || BpdesignerPlugin.getDefault().isSilent()) {
            try {
                InputStream applicationDetailsStream;
                InputStream applicationDetailsMappingStream;
                applicationDetailsStream = BankFusionResourceSupport.getResourceLoader().getInputStreamResource(
                        System.getProperty("AutoPublishConfLocation") + "/configuration/conf/ApplicationDetails.xml");
                applicationDetailsMappingStream = BankFusionResourceSupport.getResourceLoader().getInputStreamResource(
                        System.getProperty("AutoPublishConfLocation") + "/configuration/conf/ApplicationDetailsMapping.xml");
                ApplicationProfile application = null;
                application = (ApplicationProfile) BankFusionCastorSupport.loadProfile(applicationDetailsMappingStream,
                        applicationDetailsStream);
                publishWrapper.put("APPLICATIONID", application.getApplicationId());
                publishWrapper.put("APPLICATIONVERSION", application.getApplicationVersion());
                ApplicationCategoriesProfile categoriesVector = application.getCategories();
                Vector categoryVector = categoriesVector.getCategory();
                // Copies the category Vector into a String array; each element must be a String or
                // a ClassCastException ends this block.
                String[] selectedCategories = new String[categoryVector.size()];
                Iterator categoryIterator = categoryVector.iterator();
                int categoryIndex = 0;
                while (categoryIterator.hasNext()) {
                    selectedCategories[categoryIndex] = (String) categoryIterator.next();
                    categoryIndex++;
                }
                publishWrapper.put("APPLICATIONCATEGORIES", selectedCategories);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error(e);
                }
            }
        } else {
            publishWrapper.put("APPLICATIONID", getApplicationId());
            publishWrapper.put("APPLICATIONVERSION", getApplicationVersion());
            publishWrapper.put("APPLICATIONCATEGORIES", getApplicationCategories());
        }
        // only add artf attributes if we are publishing as a business object
        if (type == XML_BO_RESOURCE_TYPE) {
            publishWrapper.put("ARTFNAMESPACE", boConfig.getNamespace());
            publishWrapper.put("ARTFACCESSMODIFIER", boConfig.getAccessModifier());
            publishWrapper.put("ARTFDEPRECATEDFLAG", boConfig.getDeprecated());
        }
        // A null or empty binding leaves BOGLOBAL out of the map. Exactly "Zonal" (case sensitive)
        // sends 1; any other value sends 0.
        if (boConfig.getBoBindingGlobalZonal() != null && !boConfig.getBoBindingGlobalZonal().equalsIgnoreCase("")) {
            if (boConfig.getBoBindingGlobalZonal().equals("Zonal")) {
                publishWrapper.put("BOGLOBAL", 1);
            } else {
                publishWrapper.put("BOGLOBAL", 0);
            }
        }
        // check to see if file is modified locally
        if (file instanceof IFile && BankFusionTeamAPIProvider.isFileModifiedLocally((IFile) file, progressMonitor)) {
            publishWrapper.put("MODIFIEDLOCALLY", Boolean.TRUE.toString());
        } else {
            publishWrapper.put("MODIFIEDLOCALLY", Boolean.FALSE.toString());
        }
        if (boConfig.getExtendingBO() != null) {
            publishWrapper.put("DESCRIPTION", boConfig.getExtendingBO());
        }

        // On failure an error dialog opens on the current display, then an exception naming the BO
        // is thrown. The two streams holding RESOURCEDATA are closed in either case.
        try {
            publishWrapper.put("CLASSDATA", buildCodeArray(xmlFileName));
            // If the BO is a composite BO or BO is configured as an UDF BO, then need to send the HBM string as
            // resource data run time. This is to support the runtime UDF.
            if (boConfig.isComposite() || boConfig.isUDFEnabledFlag()) {
                classFileObject = getHBMFile(xmlFileName);
                publishWrapper.put("RESOURCEDATARUNTIME", getByteArray(classFileObject));
            } else {
                publishWrapper.put("RESOURCEDATARUNTIME", null);
            }
        } catch (Exception e1) {
            LOG.error(e1.getMessage());
            validationMappingErrorsConsolidation(e1.getMessage());
            throw new Exception("Error getting generated code " + xmlFileName + e1.getMessage());
        } finally {
            bos.close();
            ois.close();
        }

        // Adding the parameters related to extension BO in the case that this BO is configured
        // as an UDF enabled BO.
        addExtensionBOParameters(publishWrapper, xmlFileName);

        // call the appropriate command
        CommandHelper cmdHpr = null;
        if (updateMode) {
            cmdHpr = new CommandHelper(25); // update resource meta data
        } else {
            cmdHpr = new CommandHelper(24); // upload resource meta data
        }

        // The flag is always sent, whether or not setLastCall was called.
        publishWrapper.put("LASTCALL", lastCall);
        cmdHpr.setData(publishWrapper);

        try {
            Object obj = MessagingManager.getInstance().executeCommandSync(cmdHpr);
            // Only Boolean.TRUE counts as success. The sources are then copied to the reference
            // project and the artefact is added to its categories. If either step throws, the
            // server has already accepted the publish, yet the caller still receives the wrapped
            // exception below.
            if (obj instanceof Boolean && ((Boolean) obj).booleanValue()) {
                copyToRefProj();
                CategoryManager.getInstance().addArtefactToCategories(new ArtefactDT(dispName, xmlFileName, type), categoryIdList);
                return RETURN_CODE_PUBLISHED;
            } else if (obj instanceof BankFusionException) {
                BankFusionException bfe = (BankFusionException) obj;
                // For this message number, silent mode logs the message and returns FAILED.
                // Otherwise a warning dialog is shown and the checks below run, which also end in
                // RETURN_CODE_FAILED for this number.
                if (bfe.getMessageNumber() == 10500005) {
                    if (BpdesignerPlugin.getDefault().isSilent()) {
                        LOG.error(bfe.getLocalisedMessage());
                        return RETURN_CODE_FAILED;
                    } else {
                        String[] buttons = { "Ok" };
                        MessageDialog warning = new MessageDialog(Display.getCurrent().getActiveShell(), "Publish", null,
                                bfe.getLocalisedMessage(), MessageDialog.WARNING, buttons, 0);
                        warning.open();
                    }

                }
                if (bfe.getMessageNumber() == 10500003) {
                    return RETURN_CODE_EXISTS;

                } else if (bfe.getMessageNumber() == 10500033) {
                    return RETURN_CODE_OVERRIDE_PUBLISH_BLOCK;

                } else if (bfe.getMessageNumber() == 10500029) {
                    // This exception is caught by the BankFusionException clause below and reaches
                    // the caller unchanged rather than wrapped.
                    throw (bfe);
                } else {
                    return RETURN_CODE_FAILED;
                }

            }
        } catch (BankFusionException bfe) {
            throw (bfe);
        } catch (Exception e) {
            LOG.error("Error publishing BO XML " + e.getMessage(), e);
            throw new Exception("Error publishing BO XML " + xmlFileName + e.getMessage());
        }

        // Reached when the command returns anything other than TRUE or a BankFusionException, for
        // example FALSE or null.
        return RETURN_CODE_FAILED;
    }

    /**
     * For example, "Customer.xml" gives "Customer" and "Customer" stays "Customer". A leading dot,
     * as in ".bo", is not treated as an extension. An IFile gives "", so the descriptor keeps an
     * empty display name.
     */
    private String getDefaultDisplayNameForAutoPublish(final Object file) {
        String defaultDisplayName = "";
        if (file instanceof File) {
            String fileName = ((File) file).getName();
            String fileExtension = ((fileName.lastIndexOf('.') > 0) ? fileName.substring(fileName.lastIndexOf('.') + 1, fileName
                    .length()) : "");
            if (fileExtension.length() > 0) {
                defaultDisplayName = fileName.substring(0, fileName.length() - fileExtension.length() - 1);
            } else {
                defaultDisplayName = fileName;
            }
        }
        return defaultDisplayName;
    }

    /**
     * Adds the necessary parameters related to extension BO to the supplied publishWrapper.
     * 
     * @param publishWrapper
     *            the map to which the params need to be added for publishing.
     * @param parentBOName
     *            the parent BO name. Used for fetching the generated code
     * @throws Exception
     */
    private void addExtensionBOParameters(HashMap publishWrapper, String parentBOName) throws Exception {
        // Acts only for UDF enabled BOs whose name does not already start with "UDFEXT". The
        // extension BO is named by prefixing, e.g. "Customer" gives "UDFEXTCustomer". Its
        // generated classes and "BOUDFEXTCustomer.hbm.xml" must already exist, otherwise an error
        // dialog opens and an exception is thrown.
        boolean isUDFEnabledFlag = this.boConfig.isUDFEnabledFlag();

        /*
         * If the "Enable UDF" flag is checked then need to generate another extension BO. The extension BO will be used for persistence purpose.
         */
        if (isUDFEnabledFlag && !parentBOName.startsWith("UDFEXT")) {
            String extensionBOName = "UDFEXT" + parentBOName;
            BOConfig extensionBOconfig = UDFExtensionBOConfigGenerator.generateExtensionBOConfig(this.boConfig);
            byte[] resourceData = getResourceDataForBOConfig(extensionBOconfig);
            publishWrapper.put("udfExtensionBOResourceData", resourceData);
            try {
                publishWrapper.put("udfExtensionBOClassData", buildCodeArray(extensionBOName));
                Object classFileObject = getHBMFile(extensionBOName);
                publishWrapper.put("udfExtensionBOResourceDataRuntime", getByteArray(classFileObject));
            } catch (Exception e1) {
                LOG.error(e1.getMessage());
                validationMappingErrorsConsolidation(e1.getMessage());
                throw new Exception("Error getting generated code " + extensionBOName + e1.getMessage());
            }
        }
    }

    /**
     * In the case the BO file is not configured as an UDF enabled one, checks if an extension BO has already been published using the same bo
     * name. This can happen when the user had published the BO with the check on "Enable UDF" and then removed this check and wants the published BO to be
     * updated. In this case, it checks for the existence of the extension BO and displays a popup seeking user's confirmation. If yes then unpublishes the
     * extension BO and returns. If no is clicked returns.
     * 
     * @param parentBOName
     *            the name of the BO that has been selected for browsing.
     * @return false if the user has clicked the cancel button of the ext unpublish confirmation dialog. true otherwise.
     */
    private boolean checkAndUnpublishExtensionBO(String parentBOName) {
        // For a UDF enabled BO nothing is asked or changed and true is returned. For any other BO,
        // the server is first asked whether "UDFEXT" + name is published, and the dialog appears
        // only when it answers TRUE.
        boolean isUDFEnabled = this.boConfig.isUDFEnabledFlag();

        if (!isUDFEnabled) {

            String extensionBOName = "UDFEXT" + parentBOName;

            HashMap commandParameters = new HashMap();
            commandParameters.put("BOID", extensionBOName);

            // asks whether the extension BO is already published
            CommandHelper commandHelper = new CommandHelper(198);

            commandHelper.setData(commandParameters);
            Object returnedObject = MessagingManager.getInstance().executeCommandSync(commandHelper);

            if (returnedObject instanceof Boolean && ((Boolean) returnedObject).booleanValue()) {
                Display display = Display.getCurrent();
                if (display == null) {
                    LOG.error("Extension BO " + extensionBOName + " is published and no display is available to confirm its unpublish.");
                    return false;
                }
                boolean isConfirmed = MessageDialog.openConfirm(display.getActiveShell(),
                        CONFIRM_EXTENSION_BO_UNPUBLISH_TITLE, CONFIRM_EXTENSION_BO_UNPUBLISH_MESSAGE);

                if (isConfirmed) {
                    // The extension BO is unpublished before the new publish command is sent, so
                    // if that publish later fails, the extension BO stays unpublished.
                    ExtensionBOUnPublisher extensionBOUnpublisher = new ExtensionBOUnPublisher(extensionBOName, this.boPackageName,
                            this.autoPublish);
                    extensionBOUnpublisher.unPublishExtensionBO();
                    return true;
                } else {
                    return false;
                }

            }

        }
        return true;
    }

    /**
     * Returns the byte array that needs to be set as resouce data for the supplied BO Config object.
     * 
     * @param boConfig
     *            the object for which the byte array needs to be returned.
     * @return Byte array representing the supplied boConfig
     * @throws Exception
     */
    private byte[] getResourceDataForBOConfig(BOConfig boConfig) throws Exception {

        // Produces the same format as "RESOURCEDATA": the descriptor text written as a serialised
        // String.
        String strBOConfig;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream ois = null;
        try {
            strBOConfig = BOConfig.getBOConfig(boConfig);

            bos = new ByteArrayOutputStream();
            ois = new ObjectOutputStream(bos);
            ois.writeObject(strBOConfig);

        } catch (IOException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(e);
            }
        } finally {
            ois.flush();
            bos.flush();
            ois.close();
            bos.close();
        }
        return bos.toByteArray();
    }

    /**
     * Returns the HBM file of the supplied BO.
     * 
     * @param extensionBOName
     *            name of the BO whose HBM file needs to be returned.
     * @return Object either File or IFILE
     * @throws Exception
     */
    private Object getHBMFile(String extensionBOName) throws Exception {
        // Expects "BO<name>.hbm.xml" in the BO package folder, e.g. "Customer" gives
        // "BOCustomer.hbm.xml". Auto publish looks under classFilesPath; otherwise it looks under
        // the code generation project's src folder. A missing file throws
        // HBM_NOT_FOUND_EXCEPTION_MESSAGE.
        boolean fileExists = false;
        Object classFileObject = null;
        if (autoPublish) {
            classFileObject = new File(classFilesPath + "/" + boPackagePath + "/BO" + extensionBOName + ".hbm.xml");
            fileExists = ((File) classFileObject).exists();
        } else {
            IPath classPath = javaProject.getPath().append(CODE_GENERATION_SRC).append(File.separator).append(boPackagePath);

            IFile classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(classPath.append("BO" + extensionBOName + ".hbm.xml"));
            fileExists = classFile.exists();
            classFileObject = classFile;
        }

        if (!fileExists) {
            throw new Exception(HBM_NOT_FOUND_EXCEPTION_MESSAGE);
        }

        return classFileObject;
    }

    /**
     * Build the map using the class file name and byte array passed here
     * 
     * @param boName
     * @return HashMap
     * @throws Exception
     */
    private HashMap buildCodeArray(String boName) throws Exception {

        // Builds a map from fully qualified class name to class bytes. It always includes
        // IBO<name>. It adds BO<name>Impl unless the BO extends another. It then adds either the
        // code generator classes (plain BOs) or <name>ID (composite BOs). Any missing or failing
        // class throws, and in auto publish the message starts with the class file path.
        HashMap codeMap = new HashMap();
        IPath classPath = null;
        IFile classFile = null;
        Object classFileObject = null;
        String autoClassFilePath = null;
        // In auto publish, "compile" only means the class file exists; in the workspace it means
        // the type exists and has no error markers.
        boolean compile = false; // if autopublish and new generation, class files will not be compiled yet
        // Get the class (project) path
        if (autoPublish) {
            autoClassFilePath = classFilesPath + "/" + boPackagePath + "/IBO" + boName + ".class";
            classFileObject = new File(autoClassFilePath);
            compile = ((File) classFileObject).exists();
        } else {
            // Class files are read from the project output location, while HBM files are read from
            // its src folder.
            classPath = javaProject.getOutputLocation().append(boPackagePath);
            classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(classPath.append("IBO" + boName + ".class"));
            classFileObject = classFile;
            compile = checkForErrors(classFile, boName);
        }

        if (compile) {
            codeMap.put(this.boPackageName + ".IBO" + boName, getByteArray(classFileObject));

            boolean copyAll = false;

            if (refJavaProj != null) {
                String method = refProps.getProperty(boName);
                if (method != null) {
                    srcFiles.add(this.boPackageName + ".IBO" + boName);
                    // A BO listed in refProps always has its IBO source queued for copying. The
                    // value "A" (any case) also queues the Impl, generator and ID classes.
                    copyAll = method.equalsIgnoreCase("A"); // all or API (both managed by same method)
                }
            }

            /*
             * Checks whether the current BO is an extension or not. In the case of an extension
             * BO, the BOXXXImpl files are not created. So the code for creating them needs to be encapsulated in the if clause
             */
            if (boConfig.getExtendingBO() == null || boConfig.getExtendingBO().trim().length() == 0) {
                if (autoPublish) {
                    autoClassFilePath = classFilesPath + "/" + boPackagePath + "/BO" + boName + "Impl.class";
                    classFileObject = new File(autoClassFilePath);
                    compile = ((File) classFileObject).exists();
                } else {
                    classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(classPath.append("BO" + boName + "Impl.class"));
                    classFileObject = classFile;

                    compile = checkForErrors(classFile, boName);
                }
                if (compile) {
                    codeMap.put(new StringBuilder().append(boPackageName).append(".").append("BO").append(boName).append("Impl")
                            .toString(), getByteArray(classFileObject));
                    if (copyAll) {
                        srcFiles.add(this.boPackageName + ".BO" + boName + "Impl");
                    }
                } else {
                    // autoClassFilePath is set only in auto publish, so only there does the
                    // message start with the file path.
                    if (autoClassFilePath == null) {
                        throw new Exception(EXCEPTION_MESSAGE);
                    } else {
                        throw new Exception(autoClassFilePath + EXCEPTION_MESSAGE);
                    }
                }
            }
            // for BOs that are neither composite nor UDF enabled, get all generated code from meta model interface impls
            if (!boConfig.isComposite() && !boConfig.isUDFEnabledFlag()) {
                IBOMetaModelCodeGenerator[] codeGens = null;
                BOInfo boInfo = new BOInfo();

                if (autoPublish) {
                    codeGens = loadCodeGens();
                    boInfo.setAutoPublish(autoPublish);
                    boInfo.setBoPackagePath(boPackagePath);
                    boInfo.setClassFilesPath(classFilesPath);
                } else {
                    codeGens = FennomexPDEPlugin.getDefault().getProviders();
                    boInfo.setBoPkg(TypeFactory.getDefaultValue().getBopkg());
                }

                boInfo.setName(boName);
                boInfo.setCodeGeneratePkg(this.boPackageName);
                boInfo.setBoConfig(boConfig);

                Map map = null;
                Iterator itr = null;
                Object key = null;

                for (int i = 0; i < codeGens.length; ++i) {
                    map = codeGens[i].getClasses(boInfo);
                    itr = map.keySet().iterator();
                    while (itr.hasNext()) {
                        key = itr.next();
                        classFileObject = map.get(key);
                        if (autoPublish || checkForErrors((IFile) classFileObject, boName)) {
                            codeMap.put(key, getByteArray(classFileObject));
                            if (copyAll) {
                                srcFiles.add(key);
                            }
                        } else {
                            throw new Exception(EXCEPTION_MESSAGE);
                        }
                    }
                }
            } else if (boConfig.isComposite()) { // composite BOs also carry an ID class
                if (autoPublish) {
                    autoClassFilePath = classFilesPath + "/" + boPackagePath + "/" + boName + "ID.class";
                    classFileObject = new File(autoClassFilePath);
                    compile = ((File) classFileObject).exists();
                } else {
                    classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(classPath.append(boName + "ID.class"));
                    classFileObject = classFile;
                    compile = checkForErrors(classFile, boName);
                }
                if (compile) {
                    codeMap.put(this.boPackageName + "." + boName + "ID", getByteArray(classFileObject));
                    if (copyAll) {
                        srcFiles.add(this.boPackageName + "." + boName + "ID");
                    }
                } else {
                    if (autoClassFilePath == null) {
                        throw new Exception(EXCEPTION_MESSAGE);
                    } else {
                        throw new Exception(autoClassFilePath + EXCEPTION_MESSAGE);
                    }
                }
            }
        } else {
            if (autoClassFilePath == null) {
                throw new Exception(EXCEPTION_MESSAGE);
            } else {
                throw new Exception(autoClassFilePath + EXCEPTION_MESSAGE);
            }
        }

        return codeMap;
    }

    /**
     * ret array of bytes representing the contents of the file or IFile
     * 
     * @param classFile
     * @return
     * @throws Exception
     */
    private byte[] getByteArray(Object classFile) throws Exception {

        byte[] classData = null;
        InputStream inputStream = null;
        if (classFile instanceof File) {
            inputStream = new FileInputStream((File) classFile);
        } else if (classFile instanceof IFile) {
            inputStream = ((IFile) classFile).getContents(false);
        }
        classData = inputStream.readAllBytes();
        inputStream.close();
        return classData;
    }

    /**
     * Returns false when either file is missing or their bytes differ; copyToRefProj then writes
     * the file.
     */
    private boolean simpleCompare(IFile file1, IFile file2) {
        if (!file1.exists() || !file2.exists()) {
            return false;
        }
        byte[] file1Data = null;
        byte[] file2Data = null;
        try {

            file1Data = getByteArray(file1);
            file2Data = getByteArray(file2);
            if (file1Data.length != file2Data.length) {
                return false;
            }

            for (int i = 0; i < file1Data.length; i++) {
                if (file1Data[i] != file2Data[i]) {
                    return false;
                }
            }
        } catch (Exception e) {
            LOG.error(e.getMessage());
            return false;
        }
        return true; // if we make it here, they're equal
    }

    /**
     * get error markers from class file
     * 
     * @param classFile
     * @param boName
     * @return
     * @throws Exception
     */
    private boolean checkForErrors(IFile classFile, String boName) throws Exception {

        // The type name is the file name minus ".class" (six characters), e.g. "IBOCustomer.class"
        // gives "IBOCustomer". A missing type throws, asking the user to generate code; a
        // CoreException returns false. Only markers on the compilation unit itself are read. If it
        // has none, the project's own markers are used. A marker without a severity counts as
        // info.
        IMarker[] markers = null;
        try {
            if (javaProject.findType(this.boPackageName + "." + classFile.getName().substring(0, classFile.getName().length() - 6)) == null) {
                throw new Exception("Error while Publishing " + boName
                        + ". Please Generate the Code and then try to publish.");
            }
            markers = javaProject.findType(
                    this.boPackageName + "." + classFile.getName().substring(0, classFile.getName().length() - 6))
                    .getCompilationUnit().getCorrespondingResource().findMarkers(null, false, IResource.DEPTH_ZERO);
            if (markers.length == 0) {
                markers = javaProject.getCorrespondingResource().findMarkers(null, false, IResource.DEPTH_ZERO);
            }
        } catch (CoreException e) {
            LOG.error(e.getMessage());
            return false;
        }
        for (int i = 0; i < markers.length; i++) {
            IMarker marker = markers[i];
            int severity = marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
            if (severity == IMarker.SEVERITY_ERROR) {
                return false;
            }
        }
        return true;
    }

    /**
     * copy to reference project if publish successful and option selected.
     * 
     */
    private void copyToRefProj() throws Exception {
        // srcFiles only has entries when a reference project is configured. Each class name maps
        // to a path under the PATH property, e.g. "a.b.IBOX" gives "<PATH>/a/b/IBOX.java".
        // Identical files are skipped; an existing destination is overwritten, otherwise the
        // source is copied.
        Iterator itr = srcFiles.iterator();
        String className = null;
        IFile javaFile = null;
        IFile destFile = null;

        while (itr.hasNext()) {
            className = itr.next().toString();
            // get name of file + /
            String temp = className.replace('.', '/') + ".java";
            // get path from properties file
            String fullPath = (String) refProps.get("PATH");
            javaFile = (IFile) javaProject.findType(className).getCompilationUnit().getCorrespondingResource();
            destFile = refJavaProj.getProject().getFile(new Path(fullPath).append(temp));
            if (!simpleCompare(javaFile, destFile)) {
                if (destFile.exists()) {
                    destFile.setContents(javaFile.getContents(), true, false, null); // force, no history, no monitor
                } else {
                    javaFile.copy(destFile.getFullPath(), true, null); // force = true
                }
            }
        }

    }

    // Loads the meta model code generator class configured for auto publish.
    private IBOMetaModelCodeGenerator[] loadCodeGens() {

        // The class name comes from configurationProperties and needs a public no argument
        // constructor. Without a class name there is no generator; load failures are only logged,
        // leaving a single null entry in the returned array.
        IBOMetaModelCodeGenerator codeGenClass = null;
        String className = configurationProperties.getMetaModelCodeGenClass();
        if (className == null || className.length() == 0) {
            return new IBOMetaModelCodeGenerator[0];
        }

        try {
            codeGenClass = (IBOMetaModelCodeGenerator) getClass().getClassLoader().loadClass(className).newInstance();
        } catch (InstantiationException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(e);
            }
        } catch (IllegalAccessException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(e);
            }
        } catch (ClassNotFoundException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(e);
            }
        }
        return new IBOMetaModelCodeGenerator[] { codeGenClass };
    }

    public boolean isLastCall() {
        return this.lastCall;
    }

    public void setLastCall(boolean lastCall) {
        this.lastCall = lastCall;
    }

    public String getBoPackageName() {
        return boPackageName;
    }

    /**
     * Recomputes boPackagePath so both fields refer to the same package.
     */
    public void setBoPackageName(String boPackageName) {
        this.boPackageName = boPackageName;
        this.boPackagePath = boPackageName.replace('.', '/');
    }

    public String getBoPackagePath() {
        return boPackagePath;
    }

    public void setBoPackagePath(String boPackagePath) {
        this.boPackagePath = boPackagePath;
    }

    public String getClassFilesPath() {
        return classFilesPath;
    }

    public void setClassFilesPath(String classFilesPath) {
        this.classFilesPath = classFilesPath;
    }

    /**
     * Opens a popup displaying the supplied error message.
     */
    private void validationMappingErrorsConsolidation(String errorMsg) {

        // Uses Display.getCurrent(), so it must be called on the SWT UI thread; auto publish has no
        // UI and only throws the error.
        if (autoPublish) {
            return;
        }
        StringBuffer messageString = new StringBuffer();
        String message = errorMsg + "\n";
        messageString.append(message);

        Shell shell = Display.getCurrent().getActiveShell();

        MessageDialog messageDialog = new MessageDialog(shell, "Error Message Details", null, messageString.toString(),
                MessageDialog.NONE, new String[] { "OK" }, 0);
        messageDialog.open();
    }

}
