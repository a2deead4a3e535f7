/*
 * Shows the Vector value of one attribute as a table inside a JFace dialog. createDialogArea
 * builds a sized table and passes the attribute's value to showVectorData. showVectorData takes
 * column headings from the display-property keys of the first ValueObject and adds one row per
 * element. configureShell titles the window with the tag name, and createButtonBar replaces the
 * standard buttons with a single button that closes the dialog.
 */
package com.fennomex.framework.pde.tester;

import com.fennomex.bankfusion.core.ValueObject;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Pop up which shows the data of a vector attribute.
 */
public class VectorAttributeDialog extends Dialog {
    
    private static final transient Log logger = LogFactory.getLog(VectorAttributeDialog.class.getName());

    private static final String buttonsstr[] = { "Ok" };

    /**
     * The attribute on display; it is read when the shell is configured and when the dialog area
     * is built, so it must be non-null.
     */
    private Attribute vectTag;

    private Shell parentShell;

    public VectorAttributeDialog(Shell parent, Attribute vectorTag) {
        super(parent);
        this.vectTag = vectorTag;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setText("Showing vector data for tag " + vectTag.getName());
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        TableViewer tv = new TableViewer(composite);
        final Table table = tv.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        GridData gd = new GridData(GridData.FILL_BOTH);
        // Sizes are given in character units, 30 lines high and 60 characters wide, and converted
        // to pixels using the dialog font.
        gd.heightHint = convertHeightInCharsToPixels(30);
        gd.widthHint = convertWidthInCharsToPixels(60);

        table.setLayoutData(gd);

        // A null value passes this cast, and showVectorData then only logs at debug level.
        showVectorData(table, (Vector) vectTag.getValue());
        return composite;
    }

    protected Control createButtonBar(Composite parent) {
        // Overriding the button bar drops the default OK and Cancel buttons; this single button
        // closes the dialog through close.
        Button button = new Button(parent, SWT.CENTER);

        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);

        button.setLayoutData(gd);

        button.setText(" Ok ");

        SelectionListener selectionListener = new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                exitDialog();
            }
        };
        button.addSelectionListener(selectionListener);
        return button;
    }

    private void exitDialog() {
        close();
    }

    /**
     * Clears the table first, then expects every element to be a ValueObject; an empty Vector
     * yields no columns and no rows.
     */
    public void showVectorData(Table table, Object tagValue) {
        // remove all rows
        table.removeAll();

        if (tagValue instanceof Vector) {
            Vector vector = (Vector) tagValue;

            int columnCount = 0;
            int height = 1;

            height = vector.size();

            String heading[] = null;
            boolean headFlag = true;
            int rowToUpdate = 0;

            for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();) {
                ValueObject valueObject = (ValueObject) enumeration.nextElement();
                Hashtable hashtable = valueObject.getDisplayProperties();

                for (Enumeration values = hashtable.elements(); values.hasMoreElements();) {
                    values.nextElement();
                }
                // Headings come only from the first element's keys, so the columns are fixed for
                // the whole table and keys that only later elements have are not shown.
                if (heading == null) {
                    headFlag = false;
                    Enumeration keys = hashtable.keys();
                    heading = new String[hashtable.size()];
                    while (keys.hasMoreElements()) {
                        heading[columnCount] = keys.nextElement().toString();
                        TableColumn column = new TableColumn(table, SWT.NONE);
                        column.setWidth(convertWidthInCharsToPixels(10));
                        column.setText(heading[columnCount]);
                        columnCount++;
                    }
                }
                // colend wraps on the first pass: with three headings it starts at 3, resets to 0
                // for i=0, then becomes 1 and 2, so cell i always lands in column i.
                int colcount = heading.length;
                int colend = colcount;
                TableItem item = new TableItem(table, SWT.NONE);
                for (int i = 0; i < heading.length; i++) {
                    if (colend == colcount) {
                        colend = 0;
                    } else {
                        colend += 1;
                    }
                    // Later elements are looked up by the first element's keys, and a missing key
                    // gives an empty cell.
                    Object value = (hashtable.get(heading[i]));
                    if (value == null) {
                        value = "";
                    }
                    item.setText(colend, value.toString());
                }
                rowToUpdate += 1;
            }
        } else {
            // A value that is not a Vector, null included, leaves the table empty.
            if (logger.isDebugEnabled()) {
                logger.debug("Error while generating vector data");
            }
        }
    }

    public static final String cvsRevision = "$Revision: 1.7 $";
    static {
        // Registers the cvsRevision string with Tracer once, when the class is loaded.
        Tracer.register(cvsRevision);
    }
}
