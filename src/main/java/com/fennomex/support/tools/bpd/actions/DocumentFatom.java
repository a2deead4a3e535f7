package com.fennomex.support.tools.bpd.actions;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.geometry.Point;

/**
 * One fatom's placement and its HTML as a positioned DIV plus an optional expression image. Sizes
 * are static and shared, so setDimensions must run before rendering a fatom that has expressions.
 */
public class DocumentFatom {

	public static final String cvsRevision = "$Revision: 1.3 $";

	static {
		Tracer.register(cvsRevision);
	}

	private final static transient Log logger = LogFactory.getLog(DocumentFatom.class.getName());

	// Path prefix for the static fatom definition pages, empty by default
	private static String staticDocumentPath = "";

	// width and Y offset of the the expression when displayed in the browser
	// Used for printing the expression below the box
	private static int expressionWidth;
	private static int expressionOffsetY;

	// Dimensions of the box when displayed in the browser
	// Used for placing the expression relative to the box
	private static Point boxDimensions;

	// where this fatom appears in the application
	private Point gridLocation = new Point();
	private Point htmlLocation = new Point();
	private Wrapper fatom;

	private String expressionText = "";

	// To store fatoms that connect to this fatom, both before and after this
	// one
	private List nextSteps = new ArrayList();
	private List prevSteps = new ArrayList();

	// Used for extracting and storing the expressions
	private Vector expressionList = new Vector();

	// HTML templates for displaying the fatoms using DIV
	private final static String fatomHTMLtemplate = "<div class=\"_CLASS_\" style=\"overflow:hidden;left:_LEFT_px;top:_TOP_px;\">\n\t<a _ALT_href=\"_STATIC_DEFINITION_\">_FATOM_NAME_</a>\n</div>\n";
	private final static String imgExprHTMLtemplate = "<img class=\"expression\" title=\"_EXPRESSION_\" src=\"expression.PNG\" style=\"left:_LEFT_px;top:_TOP_px;\">\n";

	public static void setStaticDocumentPath( String path ) {
		DocumentFatom.staticDocumentPath = path;
	}

	public static void setDimensions( int expWidth, int expOffsetY, Point dim ) {
		expressionWidth = expWidth;
		expressionOffsetY = expOffsetY;
		boxDimensions = dim;
	}

	// Basic get/set methods
	public Point getGridLocation() {
		return gridLocation;
	}

	public void setGridLocation(Point location) {
		gridLocation = location;
	}

	public Point getHTMLLocation() {
		return htmlLocation;
	}

	public void setHTMLLocation( Point location ) {
		if (location.x < 0) {
			logger.error("HTML location [x=" + location.x + "] should be positive");
			// Negative coordinates are clamped in the caller's Point itself, which is then stored
			// as is.
			location.x = 0;
		}
		if (location.y < 0) {
			logger.error("HTML location [y=" + location.y + "] should be positive");
			location.y = 0;
		}
		htmlLocation = location;
	}

	public Wrapper getFatom() {
		return fatom;
	}

	public void setFatom(Wrapper fatom) {
		this.fatom = fatom;
	}

	public void addExpression(String expression) {
		expressionList.add(expression);
	}

	// For the fatom, return the string containing the HTML tags to be used for
	// the DIV
	public String getFatomHTML() {
		String resourceName = (String) fatom.getProperty("300");
		String divClass = "fatom " + resourceName;
		String fatomName = (String) fatom.getProperty("004");
		String stepId = (String) fatom.getProperty("027");
		// An empty step ID leaves the name unchanged because replaceString skips empty search
		// strings.
		String staticDefinition = staticDocumentPath + resourceName + ".htm";
		// Documentation is empty when it's null or ""
		String documentation = this.getDocumentationHTML();

		// Remove the step ID from the name
		fatomName = replaceString(fatomName, stepId, "");

		String fatomHTML = replaceString(fatomHTMLtemplate, "_CLASS_", divClass);
		fatomHTML = replaceString(fatomHTML, "_FATOM_NAME_", fatomName);
		fatomHTML = replaceString(fatomHTML, "_STATIC_DEFINITION_", staticDefinition);
		fatomHTML = replaceString(fatomHTML, "_LEFT_", Integer.toString(htmlLocation.x));
		fatomHTML = replaceString(fatomHTML, "_TOP_", Integer.toString(htmlLocation.y));
		// The title attribute is added only for non-empty documentation; its trailing space keeps
		// it apart from href.
		if (documentation.equals("")) {
			fatomHTML = replaceString(fatomHTML, "_ALT_", "");
		} else {
			fatomHTML = replaceString(fatomHTML, "_ALT_", "title=\"" + documentation + "\" ");
		}

		// Every render extracts again into a copy of the list, so entries from addExpression
		// stay in it and earlier renders add nothing.
		fatomHTML += getExpressionHTML();

		return fatomHTML;
	}

	// method to pull out expressions from the fatom
	private Vector extractExpressions() {
		// "Expression_" keys are the indexed ones read by extractConditionalExpressions; the rest
		// become "[key] value", and null values are dropped.
		Vector expressions = new Vector(expressionList);
		Hashtable inputTags = (Hashtable) fatom.getProperty("019");
		Enumeration attribEnum = inputTags.keys();

		while (attribEnum.hasMoreElements()) {
			String key = (String) attribEnum.nextElement();
			if (!key.startsWith("Expression_")) {
				Attribute attrib = (Attribute) inputTags.get(key);
				String value = ((String) attrib.getProperty("112"));
				if (value != null)
					expressions.add("[" + key + "] " + value);
			}
		}

		return expressions;
	}

	public Vector extractConditionalExpressions() {
		// A local list, so repeated calls return the same entries instead of accumulating.
		Vector expressionList = new Vector();
		Hashtable inputTags = (Hashtable) fatom.getProperty("019");
		inputTags.keySet();
		int expressionIndex = 0;
		String stepID = (String) fatom.getProperty("027");

		// extracts expression with key equivalent to "Expression_" + index and
		// increments the index
		String key = "Expression_" + expressionIndex++;
		// Stops at the first missing index: with Expression_0, Expression_1 and Expression_3 only
		// the first two are read. A null value is skipped without ending the walk.
		while (inputTags.containsKey(key)) {
			Attribute attrib = (Attribute) inputTags.get(key);
			String value = ((String) attrib.getProperty("112"));
			if (value != null)
				expressionList.add("[" + key + "][" + stepID + "] " + value);
			key = "Expression_" + expressionIndex++;
		}
		return expressionList;
	}

	private String getExpressionHTML() {

		Vector expressionList = extractExpressions();
		if (expressionList.isEmpty())
			return "";

		String expressions = "";
		// Joined with ", " between entries, e.g. "[A] x" and "[B] y" give "[A] x, [B] y".
		for (int i = 0; i < expressionList.size(); i++) {
			expressions += (String) expressionList.get(i);
			if (i < expressionList.size() - 1)
				expressions += ", ";
		}

		// Escape double quotes so they don't break the title attribute
		StringBuffer expBuffer = new StringBuffer(expressions);
		replaceCharWithString(expBuffer, '"', "&quot;");

		String expressionHTML = replaceString(imgExprHTMLtemplate, "_EXPRESSION_", expBuffer.toString());
		Point loc = getExpressionLocation();
		expressionHTML = replaceString(expressionHTML, "_LEFT_", Integer.toString(loc.x));
		expressionHTML = replaceString(expressionHTML, "_TOP_", Integer.toString(loc.y));

		return expressionHTML;
	}

	private String getDocumentationHTML() {
		String documentStr = (String) fatom.getProperty("302");
		if (documentStr == null || documentStr.equals(""))
			return "";

		// Escape double quotes so they don't break the title attribute
		StringBuffer docBuffer = new StringBuffer(documentStr);
		replaceCharWithString(docBuffer, '"', "&quot;");

		return docBuffer.toString();
	}

	// Replaces every occurrence of oldChar in the buffer, skipping past each
	// inserted replacement
	private void replaceCharWithString( StringBuffer buffer, char oldChar, String newString ) {

		int position = buffer.toString().indexOf("" + oldChar, 0);
		while (position != -1) {
			buffer.replace(position, position + 1, newString);
			// Resuming after the replacement keeps it from being rescanned, which would loop
			// forever if it contained oldChar. Example: a"b becomes a&quot;b and the next search
			// starts at 1 + 6 = 7.
			position = buffer.toString().indexOf(oldChar, position + newString.length());
		}
	}

	// Replaces every occurrence of oldString (not the most efficient way
	// of doing it)
	public static String replaceString( String input, String oldString, String newString ) {
		// An empty search string would match at every index without advancing startIndex, so it
		// never terminates.
		if (oldString.equals(""))
			return input;

		StringBuffer result = new StringBuffer();
		int startIndex = 0;
		int oldIndex = 0;
		while ((oldIndex = input.indexOf(oldString, startIndex)) >= 0) {
			// Append the part of the string before the "match"
			result.append(input.substring(startIndex, oldIndex));
			// Append the string we want to use for the replacement
			result.append(newString);

			// Matches are non-overlapping left to right: "aaa" with "aa" replaced by "b" gives
			// "ba".
			startIndex = oldIndex + oldString.length();
		}
		result.append(input.substring(startIndex));
		return result.toString();
	}

	// returns the location for the expression
	private Point getExpressionLocation() {
		// The image is right-aligned to the box and placed below it. Location (100,40), box
		// (120,60), width 16, offset 5 give (204,105).
		int x = htmlLocation.x + boxDimensions.x - expressionWidth;
		int y = htmlLocation.y + boxDimensions.y + expressionOffsetY;

		// Clamp negative values to zero
		if (x < 0) {
			logger.error("x should not be negative");
			x = 0;
		}
		if (y < 0) {
			logger.error("y should not be negative");
			y = 0;
		}
		return new Point(x, y);
	}

	public List getNextSteps() {
		return nextSteps;
	}

	public void setNextSteps(List nextSteps) {
		this.nextSteps = nextSteps;
	}

	public List getPrevSteps() {
		return prevSteps;
	}

	public void setPrevSteps(List prevSteps) {
		this.prevSteps = prevSteps;
	}

}
