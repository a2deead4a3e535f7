/*
 * Helpers for BankFusion artefacts: converting a string into a value of a given DataType, warning
 * when a supported artefact file has no namespace, and clearing problem markers from a file. Each
 * helper logs failures and returns or continues instead of throwing.
 */
package com.fennomex.framework.utils;

import com.fennomex.bankfusion.core.DataType;
import com.fennomex.support.tools.bpd.actions.publishing.FeedbackProvider;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class FrameworkUtils {

    private static final transient Log LOG = LogFactory.getLog(FrameworkUtils.class.getName());
	/**
	 * Extensions, compared case-insensitively, of files that count as artefacts carrying a
	 * namespace scope.
	 */
	public static final String[] BF_ARTEFACT_SCOPE_FILE_EXTENSIONS = { "bfm", "bfg", "exd", "asd", "pfd", "bxm", "bsm",
            "bpc", "bfws", "bod", "xml" };

    public static final String DEFAULTDATEFORMAT = "dd-MM-yyyy";

    /**
     * This method will convert string to different data types
     * @param dataType
     * @param arg
     * @return
     */
    public static final Object convertStringToDataType(DataType dataType, String arg) {
        Object retVal = null;
        if (LOG.isDebugEnabled()) {
            LOG.debug("Covert String to Datatype Arg == " + arg);
        }
        if (arg == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Arg == null");
            }
            return null;
        }
        try {
            if (dataType.equals(DataType.BIGDECIMAL) || dataType.equals(DataType.CURRENCY)) {

                // For example "12.50" gives a BigDecimal of scale 2; "abc" throws
                // NumberFormatException and the method returns null.
                retVal = new BigDecimal(arg);
            }

            else if (dataType.equals(DataType.CHAR)) {
                String tmp = arg;
                // An empty string becomes the '\0' character; otherwise only the first character
                // is kept, so "abc" gives 'a'.
                if (tmp.length() == 0) {
                    retVal = new Character('\0');
                } else {
                    retVal = new Character(arg.charAt(0));
                }
            }

            else if (dataType.equals(DataType.DATE) || DataType.STATIC_DATE.equals(dataType)) {
                // Expects day-month-year with dashes; the parsed instant becomes a java.sql.Date,
                // and unparseable text returns null through the catch.
                SimpleDateFormat formatter = new SimpleDateFormat(DEFAULTDATEFORMAT);
                retVal = new java.sql.Date((formatter.parse(arg)).getTime());
            }

            else if (dataType.equals(DataType.DOUBLE)) {
                retVal = new Double(arg);
            }

            else if (dataType.equals(DataType.FLOAT)) {
                retVal = new Float(arg);
            }

            else if (dataType.equals(DataType.INTEGER)) {
                retVal = new Integer(arg);
            }

            else if (dataType.equals(DataType.OBJECT) || dataType.equals(DataType.STRING)) {
                // Object and String types are returned unchanged, so the result is the same String
                // instance.
                retVal = arg;
            }

            else if (dataType.equals(DataType.BOOLEAN)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Data type boolean");
                }
                // Never throws: only "true" in any letter case gives TRUE, and every other string,
                // including "yes" or "1", gives FALSE.
                retVal = Boolean.valueOf(arg);
            }

            else if (dataType.equals(DataType.ARRAYLIST) || dataType.equals(DataType.EXPRESSION)
                    || dataType.equals(DataType.QUERY) || dataType.equals(DataType.VECTOR)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("This know DataType can not be converted !");
                }
                // Collection, expression and query types are recognised but cannot be built from a
                // string, so null is returned on purpose.
                return null;
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Data type is not known to ! ");
                }
                return null;
            }

        } catch (Exception e) {
            LOG.error("", e);
            return null;
        }

        return retVal;
    }
    public static void nonAssignedNSWarning(String namespace, String name, String MESSAGE_TITLE,
            FeedbackProvider feedbackProvider) {

        // Warns only when the name has a supported extension and the namespace is null or empty;
        // "a.bfg" with "" warns, "a.txt" never does.
        if (isArtefactScopeSupports(name) && (null == namespace || (namespace != null && namespace.equals("")))) {
            String message = "Artifact \"" + name
                    + "\" not mapped to namespace,To update follow Open -> Save -> publish \"";
            feedbackProvider.provideWarningMessage(MESSAGE_TITLE, message);
        }

    }

    public static boolean isArtefactScopeSupports(String fileName) {

        // Names without a dot have no extension, so they are never supported.
        if (fileName == null || fileName.equals("") || fileName.indexOf('.') < 0) {
            return false;
        }

        // The extension is everything after the first dot, so "x.bfm" matches but "x.v1.bfm"
        // yields "v1.bfm" and does not.
        String fileExtension = fileName.substring(fileName.indexOf('.') + 1, fileName.length());
        
        for (String bfArtefactScopeExtension : BF_ARTEFACT_SCOPE_FILE_EXTENSIONS) {

            if (fileExtension.equalsIgnoreCase(bfArtefactScopeExtension)) {
                return true;
            }
        }
        return false;

    }

    public static void deleteMarkers(IFile file) {

        try {
            // Removes problem markers and all their subtypes (the true flag) on the file;
            // DEPTH_INFINITE has no children to reach for a file. Failures are logged, not
            // rethrown.
            file.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
        } catch (CoreException e) {
            LOG.error("Error in deleting marker." + e.getMessage());
        }

    }

}
