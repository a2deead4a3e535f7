package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class deals with functions that are used in different classes associated to the BP code generation.
 * 
 */
public class BPCodeGenHelper {
    public static final String cvsRevision = "$Revision: 1.4 $";

    static {
        Tracer.register(cvsRevision);
    }

    /**
     * This method returns qualified path of attributes in form of array list
     * 
     * @param attr
     * @return
     */
    public static ArrayList getArlAttrPaths(Attribute attr) {
        // The path to process
        String parent = "";
        // Does Attribute Contain Complex Type Attribute
        if (attr.getProperty("394") != null) {
            // Get the path to Complex Type attr
            parent = AttributeTypeFactory.getComplexAttributeName(attr, "");
        }
        // Hidden attributes contribute only the last ':'-separated segment of their ID; others use
        // the full ID. Either is appended directly after any complex-type parent path.
        String strChild = "";
        if (attr.isHidden()) {
            strChild = getAttributeName(attr.getID());
        } else {
            strChild = attr.getID();
        }
        // Calling The Function to Handle Complex Type Attribute

        ArrayList arlPaths = addLastChildAttr(attr, new ArrayList(), parent + strChild);

        // The unique key is always appended last, after every path from addLastChildAttr.
        arlPaths.add(attr.getUniqueKey());

        return arlPaths;
    }

    /**
     * This method extracts attribute name from attribut full qualified path
     * 
     * @param key
     * @return
     */
    private static String getAttributeName(String key) {
        // Returns the text after the last ':', e.g. "a:b:c" gives "c". A key without ':' is
        // returned whole, and an empty key or one of only colons gives "".
        String attrName = "";
        StringTokenizer st = new StringTokenizer(key, ":");
        while (st.hasMoreTokens()) {
            attrName = st.nextToken();
        }
        return attrName;
    }

    /**
     * This is recursive method to handle Complex Type Attributes
     * 
     * @param attr
     * @param arlMappingKeys
     * @param qualifiedPath
     * @return
     */
    private static ArrayList addLastChildAttr(Attribute attr, ArrayList arlMappingKeys, String qualifiedPath) {
        Hashtable hmpChildAttrs = null;
        Enumeration enuChildAttrs = null;
        Attribute subChildAttr = null;
        String path = qualifiedPath;
        // Pre-order walk: a child with property "431" has its own path added before its
        // descendants' paths. A top-level attribute without "431" adds only qualifiedPath; one
        // with it adds only its children. For example, "P" with leaf child a, and child b (with
        // "431") holding leaf c, gives "P:a", "P:b", "P:b:c". Children come in Hashtable
        // enumeration order, which is unspecified. The passed list is filled and returned.
        Object objSubChild = attr.getProperty("431");
        // If attr is itself Complex Type Attribute then
        // Get the Children of it
        if (null != objSubChild) {
            hmpChildAttrs = (Hashtable) attr.getProperty("006");
            enuChildAttrs = hmpChildAttrs.keys();

            // Loops over Every Child and Handles it accordingly
            while (enuChildAttrs.hasMoreElements()) {
                subChildAttr = (Attribute) hmpChildAttrs.get(enuChildAttrs.nextElement());
                path = qualifiedPath + ":" + subChildAttr.getID();
                objSubChild = subChildAttr.getProperty("431");
                // If Children of Complex Type Attribut is also Complex Type
                // Then handle it by recursion
                if (null != objSubChild) {
                    arlMappingKeys.add(path);
                    arlMappingKeys = addLastChildAttr(subChildAttr, arlMappingKeys, path);
                } else {
                    arlMappingKeys.add(path);
                }
            }
        } else {
            arlMappingKeys.add(qualifiedPath);
        }
        return arlMappingKeys;
    }

    /**
     * This method checks compatibility among Complex Type Properties
     * 
     * @param attrMapped
     * @param attrMappedTo
     */
    public static boolean compareComplexAttr(Attribute attrMapped, Attribute attrMappedTo) {

        // Only attrMapped's type decides entry; if it is neither complex nor rooted in a complex
        // type, the result is false. Data types must match exactly before any property "393" is
        // compared.
        if (DataType.COMPLEX.equals(attrMapped.getDataType()) || DataType.COMPLEX.equals(attrMapped.getRootDataType())) {
            if (attrMapped.getDataType().equals(attrMappedTo.getDataType())) {
                // When both carry property "393", equal values mean compatible. Otherwise the
                // comparison moves to the super-parent attributes returned by BPDUtil.
                if (null != attrMapped.getProperty("393") && null != attrMappedTo.getProperty("393")) {
                    if (attrMapped.getProperty("393").equals(attrMappedTo.getProperty("393"))) {
                        return true;
                    }
                } else {
                    Attribute attrMappedParent = null;
                    Attribute attrMappedToParent = null;
                    attrMappedParent = BPDUtil.getSuperParentAttr(attrMapped);
                    attrMappedToParent = BPDUtil.getSuperParentAttr(attrMappedTo);
                    if (attrMappedParent.getProperty("393").equals(attrMappedToParent.getProperty("393"))) {
                        if (DataType.COMPLEX.equals(attrMapped.getDataType())
                                || attrMapped.getID().equals(attrMappedTo.getID())) {
                            if (DataType.COMPLEX.equals(attrMapped.getDataType())
                                    && attrMapped.getID().equals(attrMappedTo.getID())
                                    || ((Attribute) attrMapped.getProperty("394")).getID().equals(
                                            ((Attribute) attrMappedTo.getProperty("394")).getID())) {
                                return true;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        // Different super-parents still match if one holds, at any depth, a
                        // complex child with the other's "393" value and the two attribute IDs are
                        // equal.
                        if (hasComplexChild(attrMappedParent)
                                && checkComplexChildAttr(attrMappedParent, attrMappedToParent)) {
                            return attrMapped.getID().equals(attrMappedTo.getID());
                        }
                        if (hasComplexChild(attrMappedToParent)
                                && checkComplexChildAttr(attrMappedToParent, attrMappedParent)) {
                            return attrMapped.getID().equals(attrMappedTo.getID());
                        }

                    }
                }
            }
        } else if (DataType.COMPLEX.equals(attrMappedTo.getDataType())
                || DataType.COMPLEX.equals(attrMappedTo.getRootDataType())) {

        }
        return false;
    }

    /**
     * This method checks whether the attribute has complex child attribute
     * 
     * @param attr
     * @return
     */
    public static boolean hasComplexChild(Attribute attr) {
        Attribute childAttr = null;
        Object key = null;
        // Checks direct children only; an attribute without property "006" has none.
        Hashtable childAttributes = (Hashtable) attr.getProperty("006");
        if (childAttributes != null) {
            for (Enumeration attrKeys = childAttributes.keys(); attrKeys.hasMoreElements();) {
                key = attrKeys.nextElement();
                childAttr = (Attribute) childAttributes.get(key);
                if (DataType.COMPLEX.equals(childAttr.getDataType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This method checks whether a complex child attribute, at any depth, has
     * the same complex type as the given attribute
     * 
     * @param complexChildAttr
     * @param complexAttr
     * @return
     */
    public static boolean checkComplexChildAttr(Attribute complexChildAttr, Attribute complexAttr) {
        Attribute childAttr = null;
        Object key = null;
        // Depth-first over complex children only; stops at the first one whose property "393"
        // equals complexAttr's.
        Hashtable childAttributes = (Hashtable) complexChildAttr.getProperty("006");
        if (childAttributes != null) {
            for (Enumeration attrKeys = childAttributes.keys(); attrKeys.hasMoreElements();) {
                key = attrKeys.nextElement();
                childAttr = (Attribute) childAttributes.get(key);
                if (DataType.COMPLEX.equals(childAttr.getDataType())) {
                    if (childAttr.getProperty("393").equals(complexAttr.getProperty("393"))) {
                        return true;
                    } else {
                        if (checkComplexChildAttr(childAttr, complexAttr)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * This method gets parent class/attribute from mapping path
     * 
     * @param mappingKey
     * @return
     */
    public static String getParentAttrName(Object mappingKey) {
        String returnVal = mappingKey.toString();
        if (null != mappingKey) {
            String[] strAttrs = ((String) mappingKey).split(":");
            if (strAttrs != null) {
                // Every pass overwrites returnVal, so only i == 3 decides it: the camel-cased part
                // 2, or part 3 when part 2 is blank. For example, "a:b:c:d:e" gives "C" and
                // "a:b::d" gives "D". A key with fewer than four parts comes back unchanged.
                for (int i = strAttrs.length - 1; i > 2; i--) {
                    String strAttr = strAttrs[i];
                    if (strAttrs[i - 1].trim().length() == 0) {
                        returnVal = getAttrNameInCamelCase(strAttr);
                    } else {
                        returnVal = getAttrNameInCamelCase(strAttrs[i - 1]);
                    }
                }
            }
        }
        return returnVal;
    }

    /**
     * This method does filteration on Target Attribute according to the relation
     * 
     * @param attr
     * @param mappedAttr
     * @return
     */
    public static ArrayList getOnlyMappedList(Attribute attr, Attribute mappedAttr) {
        ArrayList arlMappingPath = new ArrayList();
        // A complex mapped attribute with the same "393" value takes all of attr's complex-type
        // paths. Otherwise the matching child is located first, and its unique key precedes its
        // paths; with no matching child the list stays empty.
        if (DataType.COMPLEX.equals(mappedAttr.getDataType()) || DataType.COMPLEX.equals(mappedAttr.getRootDataType())) {
            if (mappedAttr.getProperty("393") != null && attr.getProperty("393").equals(mappedAttr.getProperty("393"))) {
                BPDUtil.getAllComplexTypePath(arlMappingPath, attr);
            } else {
                if (attr.getProperty("431") != null) {
                    attr = getMappedChildAttribute(attr, mappedAttr);
                    if (attr == null) {
                        return arlMappingPath;
                    }
                    if (attr.getProperty("431") != null) {
                        arlMappingPath.add(attr.getUniqueKey());
                    } else {
                        arlMappingPath.add(attr.getUniqueKey());
                    }
                    BPDUtil.getAllComplexTypePath(arlMappingPath, attr);
                } else {
                    arlMappingPath.add(attr.getUniqueKey());
                }
            }
        } else {
            attr = getMappedChildAttribute(attr, mappedAttr);
            if (attr == null) {
                return arlMappingPath;
            }
            BPDUtil.getAllComplexTypePath(arlMappingPath, attr);
        }

        return arlMappingPath;
    }

    /**
     * This method gets child attribute mapped to mappedTo attribute
     * 
     * @param attr
     * @param mappedAttr
     * @return
     */
    public static Attribute getMappedChildAttribute(Attribute attr, Attribute mappedAttr) {
        Object objSubChild = attr.getProperty("431");
        Enumeration enuChildAttrs = null;
        Attribute returnAttr = null;
        // Returns null when attr has no property "431" or no child matches. Paths are compared
        // from their first ':' on, so the leading segment is ignored. Complex children match on
        // equal "393" values or through recursion, and the first hit in Hashtable order wins.
        if (null != objSubChild) {
            String strMappedAttrPath = mappedAttr.getQualifiedPath(mappedAttr);
            if (strMappedAttrPath.indexOf(":") != -1) {
                strMappedAttrPath = strMappedAttrPath.substring(strMappedAttrPath.indexOf(":"));
            }
            Hashtable hstChildAttrs = (Hashtable) attr.getProperty("006");
            enuChildAttrs = hstChildAttrs.keys();
            while (enuChildAttrs.hasMoreElements()) {
                Attribute subChildAttr = (Attribute) hstChildAttrs.get(enuChildAttrs.nextElement());
                if (DataType.COMPLEX.equals(subChildAttr.getDataType())) {
                    if (mappedAttr.getProperty("393") != null
                            && subChildAttr.getProperty("393").equals(mappedAttr.getProperty("393"))) {
                        returnAttr = subChildAttr;
                        break;
                    } else {
                        returnAttr = getMappedChildAttribute(subChildAttr, mappedAttr);
                        if (null != returnAttr) {
                            break;
                        }
                    }
                } else {
                    String strAttrPath = subChildAttr.getQualifiedPath(subChildAttr);
                    if (strAttrPath.indexOf(":") != -1) {
                        strAttrPath = strAttrPath.substring(strAttrPath.indexOf(":"));
                    }
                    if (strAttrPath.equals(strMappedAttrPath)) {
                        returnAttr = subChildAttr;
                        break;
                    }
                }
            }
        }
        return returnAttr;
    }

    /**
     * Appends code that assigns the mapped value to the complex attribute
     * variable along the mapping path.
     * 
     * @param codeBlock
     * @param mappingKey
     * @param cpxAttrVar
     * @return
     */
    public static StringBuffer genCodeAssignCpxAttrValtoObj(StringBuffer codeBlock, String mappingKey, String cpxAttrVar) {
        StringBuffer sbCode = new StringBuffer();
        // Only parts from index 3 on produce code: each inner non-blank part a getter, and the
        // last a setter reading dataMap. For example, "a:b:c:d:e" with cpxAttrVar "obj" gives
        // obj.getD().setE(dataMap.get("a:b:c:d:e")==null? null:(String)dataMap.get("a:b:c:d:e"));
        // With three parts or fewer, nothing is appended.
        if (null != mappingKey) {
            String[] strAttrs = mappingKey.split(":");
            if (strAttrs != null) {
                // The variable prefix is written only when part 2 is non-blank.
                if (strAttrs.length > 3) {
                    if (strAttrs[2].trim().length() != 0) {
                        sbCode.append(cpxAttrVar);
                    }
                }
                for (int l = 3; l < strAttrs.length; l++) {
                    String strAttr = strAttrs[l];
                    if (l != strAttrs.length - 1) {
                        if (strAttr.trim().length() != 0 && l < strAttrs.length - 1) {
                            sbCode.append(".get" + getAttrNameInCamelCase(strAttr) + "()");
                        }
                    } else {
                        // mappingKey is placed verbatim inside a Java string literal in the
                        // generated code, so it must not contain quotes or backslashes.
                        sbCode.append(".set" + getAttrNameInCamelCase(strAttr)
                                + "(dataMap.get(\"" + mappingKey + "\")==null? null:"
                                + "(String)dataMap.get(\"" + mappingKey + "\"));");
                    }
                }
            }
        }
        // The code goes into the caller's buffer, which is also the return value.
        return codeBlock.append(sbCode.toString());
    }

    /**
     * Returns the index of the character following the second colon, or -1.
     * 
     * @param attrPath
     * @return
     */
    public static int getSecondColonPos(String attrPath) {
        int len = attrPath.length();
        int secondColonIndex = 0;
        for (int i = 0; i < len; i++) {
            char c = attrPath.charAt(i);
            // The check runs before the current character is examined, so the returned index is
            // the one just after the second ':', e.g. 4 for "a:b:c". A path whose second ':' is
            // its last character, or which has fewer than two, gives -1.
            if (secondColonIndex == 2) {
                return i;
            }
            if (c == ':') {
                secondColonIndex++;
            }
        }
        return -1;
    }

    /**
     * Returns the part of the path after the second colon.
     * 
     * @param attrPath
     * @return
     */
    public static String getAttrOnlyPath(String attrPath) {
        int secondColonIndex = -1;
        if (null != attrPath && attrPath.contains(":")) {
            secondColonIndex = getSecondColonPos(attrPath);
            // For example, "x:y:z" becomes "z"; a path without a second ':' is returned unchanged.
            if (secondColonIndex != -1) {
                attrPath = attrPath.substring(secondColonIndex);
            }
        }
        return attrPath;
    }

    /**
     * This method return object populate code from mapping path
     * 
     * @param path
     * @return
     */
    public static String getObjPouplateCode(String path) {
        String[] strParts = path.split(":");
        String returnStr = "";
        String modifiedPart;
        boolean first = false;
        for (int i = 0; i < strParts.length; i++) {
            String part = strParts[i];
            part = part.trim();
            // A blank segment discards everything built so far, and the next segment starts a
            // fresh head written as Name() with no getter prefix. For example, "x::a:b:c" gives
            // "A().getB().setC". The setter is left without parentheses for the caller to
            // complete.
            if (part.length() == 0) {
                first = true;
            }
            if (first) {
                returnStr = part;
                first = false;
            } else {
                modifiedPart = BPCodeGenHelper.getAttrNameInCamelCase(part);
                if (i == strParts.length - 1) {
                    if (returnStr.trim().length() > 0) {
                        returnStr += ".set" + modifiedPart;
                    } else {
                        returnStr = modifiedPart + "()";
                    }
                } else {
                    if (returnStr.trim().length() > 0) {
                        returnStr += ".get" + modifiedPart + "()";
                    } else {
                        returnStr = modifiedPart + "()";
                    }
                }
            }
        }
        return returnStr;
    }

    /**
     * Builds a getter chain expression from the mapping path.
     * 
     * @param strPath
     * @return
     */
    public static String getGetObjCode(String strPath) {
        String[] strParts = strPath.split(":");
        String returnStr = "";
        String modifiedPart;
        boolean first = false;
        for (int i = 0; i < strParts.length; i++) {
            String part = strParts[i];
            part = part.trim();
            // Same walk as getObjPouplateCode, except the last segment is a getter too: "x::a:b"
            // gives "A().getB()".
            if (part.length() == 0) {
                first = true;
            }
            if (first) {
                returnStr = part;
                first = false;
            } else {
                modifiedPart = BPCodeGenHelper.getAttrNameInCamelCase(part);
                if (returnStr.trim().length() > 0) {
                    returnStr += ".get" + modifiedPart + "()";
                } else {
                    returnStr = modifiedPart + "()";
                }
            }
        }
        return returnStr;
    }

    /**
     * Returns the getter chain of the mapping path from its first '.' onwards.
     * 
     * @param strPath
     * @return
     */
    public static String getObjCode(String strPath) {
        String codeLine = getGetObjCode(strPath);
        if (codeLine.trim().length() > 0) {
            // Drops the head up to its first '.', so "A().getB()" becomes ".getB()". A chain with
            // no '.' is returned whole.
            if (codeLine.indexOf('.') > 0) {
                codeLine = codeLine.substring(codeLine.indexOf('.'));
            }
        }
        return codeLine;
    }

    /**
     * Builds a getter chain expression from the mapping path, with the leading
     * part in lower case.
     * 
     * @param strPath
     * @return
     */
    public static String getCustomizeGetObjCode(String strPath) {
        String[] strParts = strPath.split(":");
        String returnStr = "";
        String modifiedPart;
        boolean first = false;
        for (int i = 0; i < strParts.length; i++) {
            String part = strParts[i];
            part = part.trim();
            if (part.length() == 0) {
                first = true;
            }
            if (first) {
                returnStr = part;
                first = false;
            } else {
                modifiedPart = BPCodeGenHelper.getAttrNameInCamelCase(part);
                if (returnStr.trim().length() > 0) {
                    returnStr += ".get" + modifiedPart + "()";
                } else {
                    // The head is lower-cased entirely, not just its first letter, and gets no
                    // parentheses: "x::aB:c" gives "ab.getC()".
                    returnStr = modifiedPart.toLowerCase();
                }
            }
        }
        return returnStr;
    }

    /**
     * This methods converts the first letter of the attribute name to upper case
     * 
     * @param attrName
     * @return
     */
    private static String getAttrNameInCamelCase(String attrName) {
        // Upper-cases only the first character, e.g. "name" gives "Name"; the name must be
        // non-empty.
        return attrName.substring(0, 1).toUpperCase() + attrName.substring(1);
    }

    /**
     * Strips the containers of collection parents from the child attribute
     * name, walking up through the parent attributes
     * 
     * @param srcChildAttr
     * @param fullChildAttrName
     * @param secondColon
     * @return
     */
    public static String getModifiedChildAttributeName(Attribute srcChildAttr, String fullChildAttrName, int secondColon) {
        Attribute parentAttr = (Attribute) srcChildAttr.getMetaData().get("394");
        String attrContainer = null;

        // Recursion ends at the first attribute without metadata "394" and returns the name as
        // rewritten so far.
        if (parentAttr == null) {
            return fullChildAttrName;
        }
        if (parentAttr != null) {
            attrContainer = (String) parentAttr.getMetaData().get("051");
        }
        Attribute attrContainerAttr = (Attribute) parentAttr.getMetaData().get("394");
        if (attrContainerAttr != null) {
            // When the attribute under the parent's own "394" is a collection and the name starts
            // with the parent's "051" value, everything up to the first ':' is dropped, e.g.
            // "cont:x:y" becomes "x:y".
            if (attrContainerAttr.isCollection() && fullChildAttrName.startsWith(attrContainer)) {
                // remove attribute container from
                // full attribute to preapare a relative
                // attribute
                secondColon = fullChildAttrName.indexOf(':');
                fullChildAttrName = fullChildAttrName.substring(secondColon + 1);
            }
        }
        return getModifiedChildAttributeName(parentAttr, fullChildAttrName, secondColon);

    }
    
    
    public static boolean checkParentForUDFMarkedAnyType (Attribute destAttr){
    	boolean isUdfMarked =false;
        Attribute parentAttr = BPDUtil.getSuperParentAttr(destAttr);
        if (parentAttr != null) {
            // True only when the super-parent exists and has a non-null metadata "519" entry.
            String attrUniqueKey = (String) parentAttr.getMetaData().get("519");
            if (attrUniqueKey != null) {	            	  
            	isUdfMarked =true;
            }
        }
        
    	
    	return isUdfMarked;
    }
}
