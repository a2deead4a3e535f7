package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.bpdesigner.BpdesignerPlugin;
import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Builds a static HTML page for a BP diagram: one positioned box per step, laid out on an integer
 * grid, then joined by absolutely positioned 1px line divs and arrow images.
 */
public class DocumentPage {

    public static final String CVSREVISION = "$Revision: 1.3 $";

    static {
        Tracer.register(CVSREVISION);
    }

    private static final transient Log LOG = LogFactory.getLog(DocumentPage.class);

    /**
     * Width of document boxes
     */
    private static final Point BOXDIMENSIONS = new Point(175, 20);

    /**
     * Spacing between boxes
     */
    private static final Point BOXSPACING = new Point(50, 65);

    // Reference to corresponding BPD
    private BPDiagram bpDiagram;

    /**
     * The anchor named description is what the page's onload gotoName('description') scrolls to;
     * the script centres the view 250px to the right of it, which is half of HEADERWIDTH.
     */
    private static final String NAMEHEADERTEMPLATE = "\n" + "<h1 class=\"name\" " + "style=\"left:_LEFT_px;\">\n"
            + "<a href=\"#description\" name=\"description\"></a>" + "_BPNAME_\n" + "</h1>\n\n";

    private static final String DOCUMENTHEADERTEMPLATE =
            "\n" + "<h1 class=\"desc\" " + "style=\"left:_LEFT_px;top:_TOP_px;\">\n" + "_DOCUMENTATION_" + "</h1>\n";

    private static final String MAINDIVSTARTTEMPLATE = "\n" + "<div class=\"none\" " + "style=\"left:0px;top:_TOP_px;\">\n\n";

    private static final String VHALFLINETEMPLATE = "<div class=\"v_half_line\" "
            + "style=\"left:_LEFT_px;top:_TOP_px;\"></div>\n";

    private static final String VFULLLINETEMPLATE = "<div class=\"v_full_line\" "
            + "style=\"left:_LEFT_px;top:_TOP_px;\"></div>\n";

    private static final String LINETEMPLATE = "<div class=\"_CLASS_\" "
            + "style=\"left:_LEFT_px;top:_TOP_px;width:_WIDTH_px;height:_HEIGHT_px;"
            + "clip:rect(0,_WIDTH_px,_HEIGHT_px,0);\"></div>";

    private static final String ARROWTEMPLATE = "<img src=\"arrow__DIR_.PNG\" "
            + "style=\"position:absolute;left:_LEFT_px;top:_TOP_px;\">\n";

    /** Expression icon specifications */
    private static final int EXPRESSIONWIDTH = 16;
    private static final int EXPRESSIONOFFSET = 6;

    /** When drawing indirect lines - the steps just above and below this many pixels */
    private static final int INDIRECTOFFSETX = 10;
    private static final int INDIRECTOFFSETY = 5;

    /** Width of DocHeader */
    private static final int HEADERWIDTH = 500;

    // Calculated constants
    private int vDistance;
    /**
     * Column pitch in pixels, 175 + 50 = 225; vDistance is the row pitch, 20 + 65 = 85. Both are
     * set in initPreferences and stay 0 until it runs.
     */
    private int hDistance;
    private int vHalfLine; // It's normally (BOXSPACING.y/2)
    // - except if BOXSPACING.y is odd, then it's (BOXSPACING.y/2)+1
    private int halfBoxWidth; // Half the width of the boxes

    private ArrayList bpSteps = new ArrayList();

    /**
     * One DocumentFatom per entry of bpSteps, in the same order; index 0 is the root for both
     * layout and line drawing.
     */
    private ArrayList docFatoms = new ArrayList();

    /**
     * ConnectLines in pixel coordinates; addLine keeps out repeats.
     */
    protected ArrayList lines = new ArrayList();

    private String bpName;

    private String preferenceURL;

    /*
     * Default constructor
     */
    public DocumentPage() {
        // Leaves bpDiagram null, but getHeaderHTML reads it, so a full page needs the other
        // constructor.
        LOG.debug("");
    }

    public DocumentPage(BPDiagram bpDiagram) {

        this.bpDiagram = bpDiagram;

        // Extract the BP steps
        bpDiagram.getBpSteps(bpSteps);

        // Get the BP name as displayed on BPM
        bpName = (String) bpDiagram.getPropertyValue("publishdname");

    }

    /**
     * Implementation of Create Documentation menu option
     */
    public void createDocumentation(IFile file) {

        // Must run first, because it sets the spacing constants that the layout and line steps
        // below depend on.
        initPreferences();

        String outputDirectory;
        // An empty preference puts the output in a documentation folder beside the source file.
        if (!"".equals(preferenceURL)) {
            outputDirectory = preferenceURL + "/documentation";
        } else {
            outputDirectory = file.getParent().getLocation().toString() + "/documentation";
        }

        File folder = new File(outputDirectory);
        // exists() is checked first because mkdirs() also returns false when the folder is already
        // there.
        if (!folder.exists() && !folder.mkdirs()) {
            LOG.error("Can not create folder \"" + outputDirectory + "\"");
            return;
        }

        // Extract the necessary png icons
        extractIcons(outputDirectory);

        // If in case bpSteps is not set
        if (bpSteps == null) {
            LOG.error("bpSteps should not be null");
        }

        // Convert BP data into docFatoms
        createDocFatoms();

        // Assign the grid locations
        calculateGridLocations();

        // Grid locations to HTML locations
        gridToHTMLLocations();

        // Create lines that will connect the Fatoms
        createConnLines();

        // Generate HTML Page
        String htmlPage = createHTMLPage();

        // The whole source file name is kept and .html is added after it.
        File outputFile = new File(outputDirectory, file.getName() + ".html");
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            bos = new BufferedOutputStream(fos);
            // getBytes() encodes with the platform default charset.
            bos.write(htmlPage.getBytes());
        } catch (FileNotFoundException e) {
            LOG.error("Cannot find output file '" + outputFile + "'", e);
        } catch (IOException e) {
            LOG.error("Error writing to file '" + outputFile + "'", e);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                LOG.error(e1.getMessage());
            }
        }
    }

    // Read the preferences
    private void initPreferences() {
        IPreferenceStore pStore = BpdesignerPlugin.getDefault().getPreferenceStore();
        preferenceURL = pStore.getString("Document path");

        // Ensure the path uses standard Unix type separators so that it works
        // with the documentation site
        String standardDocumentURL = preferenceURL.replace('\\', '/');
        StringBuffer buffer = new StringBuffer();
        String slash = "/";
        buffer.append(standardDocumentURL);
        // Backslashes are already turned into forward slashes, so one check for a trailing slash
        // is enough before Fatoms/ is added.
        if (!standardDocumentURL.endsWith(slash)) {
            buffer.append(slash);
        }
        buffer.append("Fatoms/");

        // Calculate constants
        hDistance = BOXDIMENSIONS.x + BOXSPACING.x;
        vDistance = BOXDIMENSIONS.y + BOXSPACING.y;
        halfBoxWidth = BOXDIMENSIONS.x / 2;
        // 65 is odd, so vHalfLine is 32 + 1 = 33, which matches the 33px height of div.v_half_line
        // in the stylesheet.
        if ((1 == (BOXSPACING.y % 2))) {
            vHalfLine = (BOXSPACING.y / 2) + 1;
        } else {
            vHalfLine = (BOXSPACING.y / 2);
        }

        // Set the relative path where the Fatom XML files are located
        DocumentFatom.setStaticDocumentPath(buffer.toString());
        DocumentFatom.setDimensions(EXPRESSIONWIDTH, EXPRESSIONOFFSET, BOXDIMENSIONS);
    }

    /**
     * Build up the full HTML page. Places the following in order (y ascending) DocHeader Header DocFatom Arrows
     * 
     */
    public String createHTMLPage() {
        // Generate Header using templates
        // Render Details on Header using Style
        StringBuffer htmlPage = new StringBuffer(
                "<html>\n\r"
                        + "<head>\n"
                        + "<script language=\"javascript\">\n"
                        + "function pageXY( el)\n"
                        + "{\n"
                        + "	var XY={x:0, y:0};\n"
                        + "	for( var node = el; node; node=node.offsetParent)\n"
                        + "	{ XY.x += node.offsetLeft;\n"
                        + "		XY.y += node.offsetTop;\n"
                        + "	}\n"
                        + "	return XY;\n"
                        + "}\n"
                        + "\n"
                        + "function gotoName( name)\n"
                        + "{\n"
                        + "	var anchors, anchor, XY;\n"
                        + "	anchors=document.anchors;\n"
                        + "	anchor=anchors[name];\n"
                        + "	\n"
                        + "	if(!anchor) \n"
                        + "	{ \n"
                        + "		for( var i = 0; i < anchors.length; ++i)\n"
                        + "		{\n"
                        + "			if(anchors[i].name==name)\n"
                        + "			{ anchor = anchors[i];\n"
                        + "			break;\n"
                        + "			}\n"
                        + "		}\n"
                        + "	}\n\n"
                        + "	if(!anchor)\n"
                        + "	{ \n"
                        + "		if( document.getElementById)\n"
                        + "			anchor=document.getElementById(name);\n"
                        + "		else if( document.all) \n"
                        + "			anchor=document.all[name];\n"
                        + "	}\n"
                        + "	\n"
                        + "	if(anchor)\n"
                        + "	{ \n"
                        + "		XY = pageXY(anchor);\n"
                        + "		window.scrollTo(XY.x + 250 - (screen.width/2), 0);\n"
                        + "	}\n"
                        + "}\n\n"
                        + "function goStart() {\n"
                        + "	window.location=\"#description\";\n"
                        + "}\n"
                        + "</script>\n"
                        + "\n"
                        + "<style type=\"text/css\">\n"
                        + "  a:visited { color: black; }\n"
                        + "  a:link { color: black; }\n"
                        + "\n"
                        + "  img.expression {\n"
                        + "    position:absolute;\n"
                        + "	width:16; height:16;\n"
                        + "	}\n"
                        + "    \n"
                        + "  div {\n"
                        + "    position:absolute;\n"
                        + "	color:black;\n"
                        + "	border: solid; border-width: thin; width: 100%;\n"
                        + "    }\n"
                        + "  div.none {\n"
                        + "    position:absolute;\n"
                        + "	color:black;\n"
                        + "	border: none;\n"
                        + "  }\n"
                        + "  div.arrow {\n"
                        + "    position:absolute;\n"
                        + "	color:black;\n"
                        + "	border: none;\n"
                        + "  }\n"
                        + "  h1.desc {\n"
                        + "	overflow: scroll; overflow-x: hidden; overflow-y: auto;\n"
                        + "	position:absolute;\n"
                        + "    font-family: Arial, \"Courier New\";\n"
                        + "	font-size:16px;\n"
                        + "	color:black;\n"
                        + "	border: solid; border-width: thin;\n"
                        + "	width:" + HEADERWIDTH + "px;\n"
                        + "	height:100px;\n"
                        + "    }\n"
                        + "  h1.name {\n"
                        + "	overflow: scroll; overflow-x: hidden; overflow-y: auto;\n"
                        + "	position:absolute;\n"
                        + "    font-family: Arial, \"Courier New\";\n"
                        + "	font-size:20px;\n"
                        + "	color:black;\n"
                        + "	text-align:center;\n"
                        + "	border: none;\n"
                        + "	width:" + HEADERWIDTH + "px;\n"
                        + "    }\n"
                        + "  div.fatom {\n"
                        + "    font-family: Arial, \"Courier New\";\n"
                        + "	font-size:12px;\n"
                        + "	color:black;\n"
                        + "\n"
                        + "	text-align:center;\n"
                        + "	border: solid; border-width: thin; width: 100%;\n"
                        + "	width: 175;\n"
                        + "	padding: 1;\n"
                        + "    }\n"
                        + "  div.StartFatom {\n"
                        + "	background-color:yellow;\n"
                        + "    }\n"
                        + "  div.EndFatom {\n"
                        + "	background-color:red;\n"
                        + "    }\n"
                        + "  div.v_full_line {\n"
                        + "	width:1px;height:65px;clip:rect(0,1px,65px,0);  \n"
                        + "  }\n"
                        + "  div.v_half_line {\n"
                        + "	width:1px;height:33px;clip:rect(0,1px,33px,0);  \n"
                        + "  }\n"
                        + "  div.x {\n"
                        + "	background-color:blue;\n"
                        + "	}\n" + "\n" + "</style>\n" + "\n"
                        + "</head>\n"
                        + "<body onload=\"gotoName('description')\">");

        // Add Header to HTML
        htmlPage.append(getHeaderHTML());

        // Add DocFatom list to HTML
        for (int i = 0; i < docFatoms.size(); i++) {
            // Boxes are written before lines, so the lines are drawn on top of them.
            DocumentFatom currentDocFatom = (DocumentFatom) docFatoms.get(i);
            // add fatom to htmlpage
            htmlPage.append(currentDocFatom.getFatomHTML());
        }

        // Add lines, arrows etc
        for (int i = 0; i < lines.size(); i++) {
            ConnectLine line = (ConnectLine) lines.get(i);
            htmlPage.append(getLineHTML(line)); // Add Lines to HTML
        }

        return htmlPage.toString();
    }

    /**
     * Creates a DocumentFatom (data structure to aid in the laying out of documentation) for each step in the
     * MicroFlow
     * 
     * @return the ArrayList of DocumentFatoms
     */
    public ArrayList createDocFatoms() {

        // If in case bpSteps is not set
        if (bpSteps == null) {
            LOG.error("bpSteps is null - should be set before calling createDocFatoms()");
            return docFatoms;
        }

        Wrapper fatomWrapper = null;
        Wrapper fatomStep = null;
        DocumentFatom docFatom = null;
        // Keyed by the step Wrapper, so the second pass can turn linked steps into their
        // DocumentFatoms.
        HashMap mapStepToDoc = new HashMap();

        // Create a DocumentFatom (with referenced Fatom set) for
        // each of the bpStep
        for (int i = 0; i < bpSteps.size(); i++) {

            fatomStep = (Wrapper) bpSteps.get(i);

            // Retrieve the corresponding Fatom
            fatomWrapper = (Wrapper) fatomStep.getProperty("023");

            docFatom = new DocumentFatom();
            // Set the wrapped Fatom
            docFatom.setFatom(fatomWrapper);

            // Add the new DocFatom to local list of DocFatoms
            docFatoms.add(docFatom);

            // Add to HashMap (allows access to docFatom from BP step)
            mapStepToDoc.put(fatomStep, docFatom);

        }

        ArrayList wrapperSteps = null;
        DocumentFatom docFatomStep = null;
        Vector conditionalExpr = null;

        // Second pass: every step needs a mapping before next and previous links can be resolved.
        for (int i = 0; i < bpSteps.size(); i++) {
            fatomStep = (Wrapper) bpSteps.get(i);
            docFatom = (DocumentFatom) mapStepToDoc.get(fatomStep);

            // Extract the next steps and previous steps (stored as list of BP
            // steps (actually Wrappers))

            // Loop through the 026 (next) - for each BPStep
            wrapperSteps = (ArrayList) fatomStep.getProperty("026");
            if (wrapperSteps != null) {
                // Expressions are paired with next steps by index, so expression j goes to the
                // j-th next step.
                conditionalExpr = docFatom.extractConditionalExpressions();

                for (int j = 0; j < wrapperSteps.size(); j++) {
                    docFatomStep = (DocumentFatom) mapStepToDoc.get(wrapperSteps.get(j));
                    // A next step that is not among bpSteps is logged and skipped, but j still
                    // advances, so later expressions keep their original index.
                    if (docFatomStep == null) {
                        LOG.error("Error finding next step for " + fatomStep.getName());
                    } else {
                        // Add step to nextSteps
                        docFatom.getNextSteps().add(docFatomStep);

                        // If there are expressions ... add one to the next
                        // step
                        if (!conditionalExpr.isEmpty()) {
                            // Ensure 1 to 1 mapping between expressions and
                            // next steps
                            if (j >= conditionalExpr.size()) {
                                LOG.error("Error matching conditional expressions with MicroFlow steps");

                            } else {
                                docFatomStep.addExpression((String) conditionalExpr.get(j));
                            }
                        }
                    }
                }
            }

            // Loop through the 043 (prev) - for each BPStep
            wrapperSteps = (ArrayList) fatomStep.getProperty("043");
            if (wrapperSteps != null) {
                for (int j = 0; j < wrapperSteps.size(); j++) {
                    docFatomStep = (DocumentFatom) mapStepToDoc.get(wrapperSteps.get(j));
                    if (docFatomStep == null) {
                        LOG.error("Error finding previous step for "
                                + ((Wrapper) fatomStep.getProperty("023")).getName());
                    } else {
                        // Add step to prevSteps
                        docFatom.getPrevSteps().add(docFatomStep);
                    }
                }
            }
        }

        return docFatoms;
    }

    /**
     * Calculates the grid locations of all the formatted Fatoms.
     */
    public void calculateGridLocations() {

        // The first step is placed at grid (0,0); column 0 is the trunk that moveGridLocations
        // never shifts. An empty step list makes get(0) throw IndexOutOfBoundsException.
        DocumentFatom parentDocFatom = (DocumentFatom) docFatoms.get(0);
        HashSet doneSet = new HashSet();

        Point currentPoint = new Point(0, 0);
        DocumentFatom currentDocFatom = parentDocFatom;

        currentDocFatom.setGridLocation(currentPoint);

        ArrayList currentLevel = new ArrayList();
        currentLevel.add(currentDocFatom);
        doneSet.add(currentDocFatom);

        // The recursion depth follows the depth of the flow.
        calcChildGridLocations(currentDocFatom, doneSet);

        // Calculate the footer position
        calcEndGridLocation();
    }

    /**
     * Calculates the grid location of the final Fatom. The grid location is one below the lowest Fatom in the flow and
     * midway between the furthest left and furthest right of the EndFatom's parents.
     */
    public void calcEndGridLocation() {

        DocumentFatom currentFatom;
        int fatomCount = docFatoms.size();
        DocumentFatom endFatom = null;
        int lowest = 0;

        // find the end fatom and the lowest y value
        for (int i = 0; i < fatomCount; i++) {
            currentFatom = (DocumentFatom) docFatoms.get(i);
            if (endFatom == null) {
                String resourceID = (String) currentFatom.getFatom().getProperty("300");
                String endFatomString = "EndFatom";
                // Only the first EndFatom is taken. The continue keeps its own location out of the
                // search for the lowest row.
                if (resourceID.equals(endFatomString)) {
                    endFatom = currentFatom;
                    continue;
                }
            }
            if (lowest < currentFatom.getGridLocation().y) {
                lowest = currentFatom.getGridLocation().y;
            }
        }

        if (endFatom == null) {
            LOG.error("Problem finding EndFatom");
            return;
        }

        // find the parents of the end fatom
        List prevDocFatoms = endFatom.getPrevSteps();
        fatomCount = prevDocFatoms.size();
        int furthestLeft = Integer.MAX_VALUE;
        int furthestRight = Integer.MIN_VALUE;

        // find the furthest left and right of the previous fatoms
        for (int i = 0; i < fatomCount; i++) {
            currentFatom = (DocumentFatom) prevDocFatoms.get(i);
            if (furthestLeft > currentFatom.getGridLocation().x) {
                furthestLeft = currentFatom.getGridLocation().x;
            }
            if (furthestRight < currentFatom.getGridLocation().x) {
                furthestRight = currentFatom.getGridLocation().x;
            }
        }

        // set the x location of the End Fatom at the mid point of the furthest
        // right
        // and and furthest left of the End Fatoms parents
        // set the y coordinate 1 below the lowest y coordinate of any of the
        // Fatoms in
        // the flow
        int endFatomX = ((furthestRight - furthestLeft) / 2) + furthestLeft;
        // One row below every other step, whatever rows the EndFatom was given during the child
        // layout.
        int endFatomY = lowest + 1;
        endFatom.setGridLocation(new Point(endFatomX, endFatomY));
    }

    /**
     * Recursively calculates the grid locations of the given DocumentFatoms child DocumentFatoms. It also keeps a
     * record of which Fatoms have been done by adding them to the set. This way it will not do any Fatom twice.
     * 
     * @param parentDocFatom
     *            the DocumentFatom the method should do the children of
     * @param doneSet
     *            the set of Fatoms that have already been done
     */
    public void calcChildGridLocations(DocumentFatom parentDocFatom, HashSet doneSet) {

        List nextDocFatoms = parentDocFatom.getNextSteps();
        Point parentLocation = parentDocFatom.getGridLocation();
        int currentLocationX;

        // find out how many children there are
        int fatomCount = nextDocFatoms.size();
        if (fatomCount == 0) {
            return;
        }

        ArrayList childList = new ArrayList();

        // find out if the children have been done all ready and add the ones
        // that haven't been done to childList
        for (int i = 0; i < fatomCount; i++) {
            DocumentFatom childDocFatom = (DocumentFatom) nextDocFatoms.get(i);
            // Steps already placed are never placed again, so loops and joins in the flow stop the
            // recursion here.
            if (!doneSet.contains(childDocFatom)) {
                childList.add(childDocFatom);
            }
        }

        int childCount = childList.size();
        // If this join test fails, the single child falls through to the general case and lands
        // straight below the parent.
        if (childCount == 1) {
            List parentPrevList = parentDocFatom.getPrevSteps();
            if (parentPrevList.size() == 1) {
                DocumentFatom grandParent = (DocumentFatom) parentPrevList.get(0);
                DocumentFatom child = (DocumentFatom) childList.get(0);
                ArrayList grandSteps = (ArrayList) grandParent.getNextSteps();
                ArrayList childSteps = (ArrayList) child.getPrevSteps();

                // The child's predecessors are exactly the grandparent's successors, so it joins
                // every branch. It goes two rows under the grandparent, in the grandparent's
                // column.
                if (grandSteps.size() == childSteps.size() && childSteps.containsAll(grandSteps)) {
                    child.setGridLocation(new Point(grandParent.getGridLocation().x, grandParent.getGridLocation().y + 2));
                    doneSet.add(child);
                    calcChildGridLocations(child, doneSet);
                    return;
                }
            }
        } else if (childCount == 2) {
            DocumentFatom child1 = (DocumentFatom) childList.get(0);
            DocumentFatom child2 = (DocumentFatom) childList.get(1);
            List child1NextList = child1.getNextSteps();
            List child2NextList = child2.getNextSteps();
            // child1 leads only to child2, and child2 has two predecessors (parent and child1).
            // child1 goes one column left and one row down, and child2 goes two rows straight
            // below the parent.
            if (child1NextList.size() == 1 && child1NextList.get(0) == child2) {
                List child2PrevList = child2.getPrevSteps();
                if (child2PrevList.size() == 2) {
                    int moveXCoord = parentLocation.x;
                    // moveGridLocations leaves column 0 alone, so -1 is passed instead to shift
                    // the columns on the left.
                    if (parentLocation.x == 0) {
                        moveXCoord = -1;
                    }
                    moveGridLocations(doneSet, moveXCoord, 1);
                    // Re-read because the move may have shifted the parent itself.
                    parentLocation = parentDocFatom.getGridLocation();
                    child1.setGridLocation(new Point(parentLocation.x - 1, parentLocation.y + 1));
                    child2.setGridLocation(new Point(parentLocation.x, parentLocation.y + 2));
                    doneSet.add(child1);
                    doneSet.add(child2);
                    calcChildGridLocations(child2, doneSet);
                    return;
                }
            } else if (child2NextList.size() == 1 && child2NextList.get(0) == child1) {
                List child1PrevList = child1.getPrevSteps();
                if (child1PrevList.size() == 2) {
                    int moveXCoord = parentLocation.x;
                    if (parentLocation.x == 0) {
                        moveXCoord = -1;
                    }
                    moveGridLocations(doneSet, moveXCoord, 1);
                    parentLocation = parentDocFatom.getGridLocation();
                    child2.setGridLocation(new Point(parentLocation.x - 1, parentLocation.y + 1));
                    child1.setGridLocation(new Point(parentLocation.x, parentLocation.y + 2));
                    doneSet.add(child1);
                    doneSet.add(child2);
                    calcChildGridLocations(child1, doneSet);
                    return;
                }
            }
        }

        // Half the child count rounded down: 3 gives 1, and 4 gives 2.
        int difference = (childCount - (childCount % 2)) / 2;

        if (childCount > 1) {
            // Opens room around the parent's column; moveGridLocations moves the columns beyond it
            // by twice this distance.
            moveGridLocations(doneSet, parentLocation.x, difference);
            parentLocation = parentDocFatom.getGridLocation();
        }

        DocumentFatom currentFatom = null;
        boolean even = ((childCount % 2) == 0);

        // go through each fatom and assign it a grid location, add to done set
        for (int i = 0; i < childCount; i++) {

            currentFatom = (DocumentFatom) childList.get(i);
            // For 3 children under x = 0, the x values are -1, 0 and 1.
            currentLocationX = parentLocation.x - difference + i;

            // Even counts skip the parent's own column: 4 children under x = 0 get -2, -1, 1 and
            // 2.
            if (even && i >= difference) {
                currentLocationX = currentLocationX + 1;
            }

            currentFatom.setGridLocation(new Point(currentLocationX, parentLocation.y + 1));

            doneSet.add(currentFatom);
        }

        // All siblings are placed before any of them recurses, so a step reached from two siblings
        // ends up under the first one.
        for (int i = 0; i < childCount; i++) {
            currentFatom = (DocumentFatom) childList.get(i);
            calcChildGridLocations(currentFatom, doneSet);
        }
    }

    /**
     * Moves the grid locations of all the Fatoms specified.
     * 
     * @param docFatomSet
     *            the set of Fatoms
     * @param xCoordinate
     *            the original x coordinate being moved
     * @param distance
     *            the distance it must be moved
     */
    public void moveGridLocations(HashSet docFatomSet, int xCoordinate, int distance) {

        // Moves every placed step relative to xCoordinate. Column 0 never moves; the given column
        // moves by distance away from 0, and columns beyond it move by 2 * distance. For
        // xCoordinate 2 and distance 1: 2 becomes 3, 4 becomes 6, and 1 stays put. For xCoordinate
        // 0, all non-zero columns move outward by 2 * distance.
        Iterator iter = docFatomSet.iterator();
        DocumentFatom docFatom = null;

        while (iter.hasNext()) {
            docFatom = (DocumentFatom) iter.next();
            int xCurrent = docFatom.getGridLocation().x;

            if (xCurrent == 0) {
                continue;
            }

            else if (xCurrent == xCoordinate) {
                if (xCoordinate < 0) {
                    Point point = docFatom.getGridLocation();
                    point.x -= distance;
                    docFatom.setGridLocation(point);
                } else if (xCoordinate > 0) {
                    Point point = docFatom.getGridLocation();
                    point.x += distance;
                    docFatom.setGridLocation(point);
                }
                continue;
            }

            else if (xCoordinate <= 0 && xCurrent < xCoordinate) {
                Point point = docFatom.getGridLocation();
                point.x -= distance * 2;
                docFatom.setGridLocation(point);
                continue;
            }

            else if (xCoordinate >= 0 && xCurrent > xCoordinate) {
                Point point = docFatom.getGridLocation();
                point.x += distance * 2;
                docFatom.setGridLocation(point);
                continue;
            }
        }
    }

    /**
     * Converts the grid locations to HTML locations (in pixels).
     */
    public void gridToHTMLLocations() {
        // Starting at 0 means only negative columns cause a shift.
        int leftmostX = 0;

        for (int i = 0; i < docFatoms.size(); i++) {
            DocumentFatom currentDocFatom = (DocumentFatom) docFatoms.get(i);
            if (currentDocFatom.getGridLocation().x < leftmostX) {
                leftmostX = currentDocFatom.getGridLocation().x;
            }
        }
        int gridOffsetX = Math.abs(leftmostX);
        Point htmlLocation = new Point();

        for (int i = 0; i < docFatoms.size(); i++) {
            DocumentFatom currentDocFatom = (DocumentFatom) docFatoms.get(i);

            // Grid (-2, 3) with leftmost -2 gives (0, 255); grid (1, 3) gives (675, 255).
            htmlLocation.x = ((currentDocFatom.getGridLocation().x + gridOffsetX) * hDistance);
            htmlLocation.y = (currentDocFatom.getGridLocation().y * vDistance);
            // Copied because htmlLocation is reused on every pass of the loop.
            currentDocFatom.setHTMLLocation(new Point(htmlLocation));
        }
    }

    /**
     * Picks the correct string template to use. Outputs div that needs to be set up using style: (position, margins &
     * width)
     * 
     * @param line
     *            the line to render
     */
    public String getLineHTML(ConnectLine line) {
        String html = "";
        String left = "_LEFT_";
        String top = "_TOP_";

        // These two heights use stylesheet classes with fixed heights (33px and 65px), so only the
        // position is written; those pixel values must stay in step with vHalfLine and
        // BOXSPACING.y.
        if (line.height == vHalfLine) {
            html = DocumentFatom.replaceString(VHALFLINETEMPLATE, left, Integer.toString(line.x));
            html = DocumentFatom.replaceString(html, top, Integer.toString(line.y));
        } else if (line.height == BOXSPACING.y) {
            html = DocumentFatom.replaceString(VFULLLINETEMPLATE, left, Integer.toString(line.x));
            html = DocumentFatom.replaceString(html, top, Integer.toString(line.y));
        } else {
            // Any other line gets the generic template with explicit size; width 1 is taken to
            // mean a vertical line.
            if (line.width == 1) {
                html = DocumentFatom.replaceString(LINETEMPLATE, "_CLASS_", "v_line");
            } else {
                html = DocumentFatom.replaceString(LINETEMPLATE, "_CLASS_", "h_line");
            }

            html = DocumentFatom.replaceString(html, left, Integer.toString(line.x));
            html = DocumentFatom.replaceString(html, top, Integer.toString(line.y));
            html = DocumentFatom.replaceString(html, "_WIDTH_", Integer.toString(line.width));
            html = DocumentFatom.replaceString(html, "_HEIGHT_", Integer.toString(line.height));
        }

        // Vertical lines also get an arrow
        if (line.width == 1) {
            // Use a different template to create an arrow
            // - also need the upwards/downwards fields
            String arrow = DocumentFatom.replaceString(ARROWTEMPLATE, left, Integer.toString(line.x - 3));
            // The arrow sits 3px left of the line, halfway down it, and its file name becomes
            // arrow_up.PNG or arrow_down.PNG, which must match the icons that extractIcons writes.
            arrow = DocumentFatom.replaceString(arrow, top, Integer.toString(line.y + (line.height / 2)));

            StringBuffer dochtml = new StringBuffer();
            dochtml.append(html);

            if (line.getUpwards()) {
                dochtml.append(DocumentFatom.replaceString(arrow, "_DIR_", "up"));
            } else {
                dochtml.append(DocumentFatom.replaceString(arrow, "_DIR_", "down"));
            }
            html = null;
            html = dochtml.toString();
        }

        return html;
    }

    /**
     * Creates all the lines that will connect the Fatoms.
     */
    public void createConnLines() {
        // Starts from the same root as calculateGridLocations.
        DocumentFatom sourceDocFatom = (DocumentFatom) docFatoms.get(0);
        HashSet doneSet = new HashSet();
        connectFromFatom(sourceDocFatom, doneSet);
    }

    /**
     * Extract icons (pngs) into the folder
     * 
     */
    private void extractIcons(String location) {
        String[] files = {"arrow_down.PNG", "arrow_up.PNG", "expression.PNG"};

        int fileCount = files.length;
        int chunkSize = 0;
        byte[] buffer = new byte[1024];

        InputStream iStream = null;
        FileOutputStream fos = null;
        File outputFile = null;
        Class thisClass = getClass();

        for (int i = 0; i < fileCount; i++) {
            outputFile = new File(location, files[i]);
            // Files that already exist are left as they are.
            if (!outputFile.exists()) {
                // Read file as stream from directory icons inside this class
                iStream = thisClass.getResourceAsStream("icons/" + files[i]);
                // The resource path is resolved relative to this class's package.
                try {

                    if (iStream == null) {
                        LOG.error("Cannot load file \"" + files[i] + "\"");
                    }
                    fos = new FileOutputStream(outputFile);

                    // Read from iStream and output to fos in chunks
                    chunkSize = iStream.read(buffer, 0, buffer.length);
                    while (chunkSize != -1) {
                        fos.write(buffer, 0, chunkSize);
                        chunkSize = iStream.read(buffer, 0, buffer.length);
                    }
                } catch (FileNotFoundException fnfe) {
                    LOG.error("Error extracting file \"" + files[i] + "\"", fnfe);
                } catch (IOException ioe) {
                    LOG.error("Error extracting file \"" + files[i] + "\"", ioe);
                } finally {
                    if (iStream != null) {
                        try {
                            iStream.close();
                        } catch (IOException e) {
                            LOG.error(e.getMessage());
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            LOG.error(e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Header is made up of the Title and Documentation
     * 
     */
    public String getHeaderHTML() {
        String html = "";
        int locationX = -1;

        // Need to locate the top left of the tree (Start Fatom)
        for (int i = 0; i < docFatoms.size(); i++) {
            DocumentFatom currentDocFatom = (DocumentFatom) docFatoms.get(i);
            String resourceId = currentDocFatom.getFatom().getResourceID();
            String startFatom = "StartFatom";
            if (resourceId.equals(startFatom)) {
                locationX = currentDocFatom.getHTMLLocation().x;
                break;
            }
        }

        // Fallback when no StartFatom is found.
        if (locationX == -1) {
            LOG.error("Error rertieving HTML location of StartFatom");
            locationX = 100;
        }

        // (500 - 175) / 2 = 162, which centres the 500px header over the start box.
        int offset = (HEADERWIDTH - BOXDIMENSIONS.x) / 2;
        int left = locationX - offset;
        // Clamped so the header is not pushed past the left edge of the page.
        if (left < 0) {
            left = 0;
        }

        // Create the name
        html = DocumentFatom.replaceString(NAMEHEADERTEMPLATE, "_BPNAME_", bpName);
        html = DocumentFatom.replaceString(html, "_LEFT_", Integer.toString(left));

        // Set the default position for the MicroFlow diagram
        int diagramTop = 75;

        // Get the MicroFlow documentation
        String microFlowDoc = (String) bpDiagram.getPropertyValue("documentation");

        StringBuffer dochtml = new StringBuffer();
        dochtml.append(html);
        if (microFlowDoc == null || microFlowDoc.equals("")) {
            // No need to display documentation

        } else {
            String docHeader = DocumentFatom.replaceString(DOCUMENTHEADERTEMPLATE, "_LEFT_", Integer.toString(left));
            docHeader = DocumentFatom.replaceString(docHeader, "_TOP_", "50");
            docHeader = DocumentFatom.replaceString(docHeader, "_DOCUMENTATION_", microFlowDoc);

            // The documentation header starts at top 50 and is 100px tall (h1.desc), so the
            // diagram moves down to 175.
            diagramTop = 175;
            dochtml.append(docHeader);
        }

        // Tell the FATOM page where the top is
        dochtml.append(DocumentFatom.replaceString(MAINDIVSTARTTEMPLATE, "_TOP_", Integer.toString(diagramTop)));

        html = null;
        html = dochtml.toString();

        return html;
    }

    /**
     * Finds the target Fatoms connected to the given source Fatom, and recursively creates all the connecting lines
     * between( and including) the two.
     * 
     * @param sourceDocFatom
     *            the Fatom where all the connections are coming from
     * @param doneSet
     *            the set of Fatoms that have already been done
     */
    public void connectFromFatom(DocumentFatom sourceDocFatom, HashSet doneSet) {

        if (!doneSet.add(sourceDocFatom)) {
            return;
        }

        List targets = sourceDocFatom.getNextSteps();

        DocumentFatom targetDocFatom;
        int targetX;
        int targetCount = 0;
        ArrayList directTargets = new ArrayList();
        // A direct target is exactly one row below; every other target is routed around with
        // indirectConnectFatoms.
        int nextLevel = sourceDocFatom.getGridLocation().y + 1;
        int leftMost = Integer.MAX_VALUE;
        int rightMost = Integer.MIN_VALUE;

        // store the number of targets the fatom has
        targetCount = targets.size();

        // find out how many are direct targets
        for (int i = 0; i < targetCount; i++) {
            targetDocFatom = (DocumentFatom) targets.get(i);
            if (targetDocFatom.getGridLocation().y == nextLevel) {
                targetX = targetDocFatom.getHTMLLocation().x;
                if (targetX < leftMost) {
                    leftMost = targetX;
                }
                if (targetX > rightMost) {
                    rightMost = targetX;
                }
                directTargets.add(targetDocFatom);
            } else {
                indirectConnectFatoms(sourceDocFatom, targetDocFatom, doneSet);
            }
        }

        if (!(leftMost == Integer.MAX_VALUE)) {

            if (directTargets.size() == 1) {
                targetDocFatom = (DocumentFatom) directTargets.get(0);
                if (targetDocFatom.getGridLocation().x == sourceDocFatom.getGridLocation().x) {
                    // One full line from the box bottom runs BOXSPACING.y down to the next box
                    // top: 20 + 65 = 85 = vDistance.
                    addLine(sourceDocFatom.getHTMLLocation().x + halfBoxWidth, sourceDocFatom.getHTMLLocation().y
                            + BOXDIMENSIONS.y, 1, BOXSPACING.y);
                } else {
                    int sourceLineX = sourceDocFatom.getHTMLLocation().x + halfBoxWidth;
                    int targetLineX = targetDocFatom.getHTMLLocation().x + halfBoxWidth;
                    // Elbow: a half line down from the source, a half line up into the target, and
                    // a bar between the two centres.
                    addLine(sourceLineX, sourceDocFatom.getHTMLLocation().y + BOXDIMENSIONS.y, 1, vHalfLine);
                    addLine(targetLineX, targetDocFatom.getHTMLLocation().y - vHalfLine, 1, vHalfLine);
                    int leftEndPoint = targetLineX < sourceLineX ? targetLineX : sourceLineX;
                    addLine(leftEndPoint, targetDocFatom.getHTMLLocation().y - vHalfLine, Math.abs(targetLineX - sourceLineX),
                            1);
                }

            } else {
                addLine(sourceDocFatom.getHTMLLocation().x + halfBoxWidth, sourceDocFatom.getHTMLLocation().y + BOXDIMENSIONS.y,
                        1, vHalfLine);
                int leftEndpointX;
                // The bar always reaches the source's drop line, even when every target sits on
                // one side of it.
                if (leftMost > sourceDocFatom.getHTMLLocation().x) {
                    leftEndpointX = sourceDocFatom.getHTMLLocation().x + halfBoxWidth;
                } else {
                    leftEndpointX = leftMost + halfBoxWidth;
                }
                int rightEndpointX;
                if (rightMost < sourceDocFatom.getHTMLLocation().x) {
                    rightEndpointX = sourceDocFatom.getHTMLLocation().x + halfBoxWidth;
                } else {
                    rightEndpointX = rightMost + halfBoxWidth;
                }
                // All direct targets are on the same row, so the first one gives the bar's y.
                addLine(leftEndpointX, ((DocumentFatom) directTargets.get(0)).getHTMLLocation().y - vHalfLine, rightEndpointX
                        - leftEndpointX, 1);
                int directTargetCount = directTargets.size();
                for (int i = 0; i < directTargetCount; i++) {
                    targetDocFatom = (DocumentFatom) directTargets.get(i);
                    int targetLineX = targetDocFatom.getHTMLLocation().x + halfBoxWidth;
                    addLine(targetLineX, targetDocFatom.getHTMLLocation().y - vHalfLine, 1, vHalfLine);
                }
            }
        }

        // connect all the direct targets
        targetCount = directTargets.size();
        for (int i = 0; i < targetCount; i++) {
            targetDocFatom = (DocumentFatom) directTargets.get(i);
            // A target shared by several sources is visited only once, because doneSet records
            // every step already connected.
            connectFromFatom(targetDocFatom, doneSet);
        }
    }

    /**
     * Adds a connecting line to lines
     * 
     * @param coordX
     *            the x coordinate of the upper left hand corner
     * @param coorY
     *            the y coordinate of the upper left hand corner
     * @param coorW
     *            width
     * @param coorH
     *            height
     */
    public ConnectLine addLine(int coordX, int coorY, int coorW, int coorH) {
        ConnectLine line = new ConnectLine(coordX, coorY, coorW, coorH);
        // do not add the same line more than once
        if (lines.contains(line)) {
            // A repeat returns null, so callers must check for null before using the result.
            return null;
        } else {
            lines.add(line);
        }
        return line;
    }

    /**
     * Connects two Fatoms that are separated by at least one Fatom
     * 
     * @param source
     *            the Fatom connecting from
     * @param target
     *            the Fatom connecting to
     * @param doneSet
     *            the set of Fatoms that have been connected
     */
    public void indirectConnectFatoms(DocumentFatom source, DocumentFatom target, HashSet doneSet) {
        // normally target is below source on the grid
        Dimension gridDifference = source.getGridLocation().getDifference(target.getGridLocation());

        // The difference is source minus target, so a negative height means the target is lower
        // down, and height >= 0 means the path goes up.
        Point sourcePoint = source.getHTMLLocation();
        Point targetPoint = target.getHTMLLocation();

        // the connecting path starts to the left unless the target is further
        // right than the source
        boolean startLeft = true;
        // A target in the same column is also reached by going left.
        if (targetPoint.x > sourcePoint.x) {
            startLeft = false;
        }

        int offset = startLeft ? -INDIRECTOFFSETX : INDIRECTOFFSETX;

        // Set up a couple of points that make up the lines background
        Point top = new Point(source.getHTMLLocation().x + halfBoxWidth + offset, source.getHTMLLocation().y
                + BOXDIMENSIONS.y);
        // The drop leaves 10px off the box centre and is vHalfLine - INDIRECTOFFSETY = 28px long.
        addLine(top.x, top.y, 1, vHalfLine - INDIRECTOFFSETY);

        Point left = new Point();
        if (startLeft) {
            // Half a column (112px) puts the vertical run in the 50px gap between columns, clear
            // of the boxes. For example, 87 - 10 - 112 = -35 from the source box's left edge.
            left.x = top.x - (hDistance / 2);
        } else {
            left.x = top.x;
        }
        left.y = top.y + vHalfLine - INDIRECTOFFSETY;
        addLine(left.x, left.y, (hDistance / 2), 1);

        int height;
        // Source (0,0) to target (0,2): the height difference is -2, so the run is |85 * -1| + 10
        // = 95, from source y + 48 to y + 143. The final 28px drop then ends at y + 171, just
        // inside the target top at y + 170.
        if (gridDifference.height < -1) {
            height = Math.abs((vDistance * (gridDifference.height + 1))) + INDIRECTOFFSETX;
        } else {
            height = Math.abs((vDistance * (gridDifference.height + 1))) - INDIRECTOFFSETX;
        }

        if (startLeft) {
            top.x = left.x;
        } else {
            top.x = left.x + (hDistance / 2);
        }

        // if going up then set top y coordinate of line to left y coordinate
        // minus the height
        // and add arrow
        if (gridDifference.height >= 0) {
            top.y = left.y - height;
            ConnectLine vLine = addLine(top.x, top.y, 1, height);
            if (vLine != null) {
                vLine.setUpwards(true);
            } // could be the same line used to connect other Fatoms
        } else {
            top.y = left.y;
            addLine(top.x, top.y, 1, height);
        }

        left.y = top.y + (gridDifference.height >= 0 ? 0 : height);

        int width;
        // A positive width means the target is in a column to the left of the source.
        if (gridDifference.width > 0) {
            width = ((hDistance / 2)) + (hDistance * (gridDifference.width - 1)) - INDIRECTOFFSETX * 2;
            left.x = top.x - width;
        } else {
            width = ((hDistance / 2)) + (hDistance * Math.abs((gridDifference.width + (startLeft ? 0 : 1))))
                    - (startLeft ? 0 : INDIRECTOFFSETX * 2);
            left.x = top.x;
        }

        addLine(left.x, left.y, width, 1);
        if (gridDifference.width > 0) {
            top.x = left.x;
        } else {
            top.x = left.x + width;
        }
        top.y = left.y;
        // The last drop enters the target from above, off its centre by about INDIRECTOFFSETX.
        addLine(top.x, top.y, 1, vHalfLine - INDIRECTOFFSETY);

        // recursive call to connect all the other Fatoms
        connectFromFatom(target, doneSet);
    }

    /**
     * @return Returns the bpSteps.
     */
    public ArrayList getBpSteps() {
        return bpSteps;
    }

    /**
     * @param bpSteps
     *            The bpSteps to set.
     */
    public void setBpSteps(ArrayList bpSteps) {
        // createDocFatoms reads whichever list is set when it runs.
        this.bpSteps = bpSteps;
    }

    /**
     * @return Returns the docFatoms.
     */
    public ArrayList getDocFatoms() {
        return docFatoms;
    }

    /**
     * @param docFatoms
     *            The docFatoms to set.
     */
    public void setDocFatoms(ArrayList docFatoms) {
        this.docFatoms = docFatoms;
    }

    /**
     * @return Returns the bpName.
     */
    public String getBpName() {
        return bpName;
    }

    /**
     * @param bpName
     *            The bpName to set.
     */
    public void setBpName(String bpName) {
        this.bpName = bpName;
    }

}
