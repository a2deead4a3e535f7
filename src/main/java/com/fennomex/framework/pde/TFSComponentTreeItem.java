package com.fennomex.framework.pde;

import com.fennomex.bankfusion.utils.Tracer;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;

/**
 * A node of the BankFusion component tree: a project node (type 8), a category node (type 9) or
 * a component, a Java type of one of the component types 0 to 7. Project and category nodes carry
 * only their text; their string form is that text, which the content provider uses as a key.
 */
public class TFSComponentTreeItem {

    public static final String cvsRevision = "$Revision: 1.1 $";
    static {
        Tracer.register(cvsRevision);
    }

    /** Descriptions of the component types 0 to 7, the texts of the category nodes. */
    private static final String[] COMP_TYPE_DESC = { "Fatoms", "Events", "Event Listeners", "Features",
            "Business Processes", "Business Objects", "Extension Adapters", "Extension Points" };

    private final IType type;

    private final String text;

    private final int compType;

    private TFSComponentTreeItem parent;

    private boolean hasChildren;

    /**
     * A component node for a Java type.
     *
     * @param type the component's type
     * @param compType its component type, 0 to 7
     */
    public TFSComponentTreeItem(IType type, int compType) {
        this.type = type;
        this.text = type.getElementName();
        this.compType = compType;
    }

    /**
     * A project node (type 8, text = project name) or a category node (type 9, text = the
     * description of its component type).
     */
    public TFSComponentTreeItem(String text, int compType) {
        this.type = null;
        this.text = text;
        this.compType = compType;
    }

    /**
     * @param compType 0 to 7
     * @return the description of the component type, "" for any other number
     */
    public static String getCompTypeDesc(int compType) {
        return compType >= 0 && compType < COMP_TYPE_DESC.length ? COMP_TYPE_DESC[compType] : "";
    }

    /**
     * @return the component type of the description, -1 if it describes none
     */
    public static int getCompTypeForDesc(String desc) {
        for (int i = 0; i < COMP_TYPE_DESC.length; i++) {
            if (COMP_TYPE_DESC[i].equals(desc)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the simple name of the component class, or the node's text
     */
    public String getCompClass() {
        return text;
    }

    /**
     * @return the fully qualified name of the component class, or the node's text
     */
    public String getClassWithPackage() {
        return type != null ? type.getFullyQualifiedName() : text;
    }

    /**
     * @return the Java project the component class belongs to, null for project and category nodes
     */
    public IJavaProject getCompProjet() {
        return type != null ? type.getJavaProject() : null;
    }

    public int getCompType() {
        return compType;
    }

    public TFSComponentTreeItem getParent() {
        return parent;
    }

    public void setParent(TFSComponentTreeItem parent) {
        this.parent = parent;
    }

    public boolean getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    /**
     * @return the text shown in the tree: the class name, project name or category description
     */
    public String toString() {
        return text;
    }
}
