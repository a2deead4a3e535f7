/*
 * Provides an SWT window for exercising one Fatom that is loaded by class name. main builds the
 * shell, creates an instance of the class named in the first argument and, if it is a Fatom,
 * passes it to testFatom. testFatom builds an input tab and an output tab of per-tag widgets
 * through buildTagContols, recording each widget in inTagsMap or outTagsMap under its tag key. The
 * Process button runs processFatom, which parses the input texts into tag values, calls the
 * Fatom's process and copies the results into the output widgets. setFtm must be called before
 * testFatom, and setParentShell before any vector dialog opens.
 */
package com.fennomex.framework.pde.tester;

import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.Fatom;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Tester application which lets fatom functionality be tested.
 */

public class SWTFatomTester {
    
    private static final transient Log logger = LogFactory.getLog(SWTFatomTester.class.getName());

    private Fatom ftm;

    private Composite parent;

    private TabFolder tabFolder;

    private TabItem inputTab;

    private TabItem outputTab;

    /**
     * Maps each input tag key to the Text created for it; processFatom reads the widgets back by
     * the same keys, so testFatom must fill this map before Process can be pressed.
     */
    private Hashtable inTagsMap = new Hashtable();

    /**
     * Maps each output tag key to either a disabled Text or a Show Vector button, chosen in
     * buildTagContols from the tag's DataType.
     */
    private Hashtable outTagsMap = new Hashtable();

    /**
     * Owner shell for the vector dialog; main sets it through setParentShell, not through the
     * constructor.
     */
    private Shell parentShell;

    public SWTFatomTester(Composite parent) {
        this.parent = parent;
    }

    /**
     * Requires ftm to be set; the input and output tag tables are read only here, so tags added to
     * the Fatom later get no widgets.
     */
    private void testFatom() throws Exception {
        tabFolder = new TabFolder(parent, SWT.NONE);

        inputTab = new TabItem(tabFolder, SWT.NONE);
        inputTab.setText("Input Tags");

        // The input page stacks the tag grid and the Process button in one column, so the button
        // sits under the grid.
        Composite inputPage = new Composite(tabFolder, SWT.NONE);

        GridLayout gridLay = new GridLayout();
        gridLay.numColumns = 1;
        inputPage.setLayout(gridLay);
        buildTagContols(ftm.getInputTags(), inputPage, inTagsMap, true);

        // add a process button
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gd.horizontalSpan = 1;

        Button processButton = new Button(inputPage, SWT.PUSH);
        processButton.setLayoutData(gd);
        processButton.setText("Process");

        SelectionListener selectionListener = new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                processFatom();
            }
        };
        processButton.addSelectionListener(selectionListener);

        inputPage.layout();
        inputTab.setControl(inputPage);

        outputTab = new TabItem(tabFolder, SWT.NONE);
        outputTab.setText("Output Tags");
        // Output controls are built straight on the tab folder; with isInput false the text fields
        // are disabled and vector-typed tags get a button instead.
        outputTab.setControl(buildTagContols(ftm.getOutputTags(), tabFolder, outTagsMap, false));

        parent.layout();
    }

    public void dispose() {
        // nothing to release
    }

    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        SWTFatomTester ftmTester = new SWTFatomTester(shell);
        ftmTester.setParentShell(shell);

        shell.setText("Fatom Tester");
        shell.open();

        // Only the first argument is used; newInstance is called on it, so the class needs an
        // accessible no-argument constructor.
        if (args.length > 0) {
            String clsName = args[0];
            try {
                Class cl = Class.forName(clsName);

                shell.setText("Testing Fatom : " + clsName);

                Object obj = cl.newInstance();
                if (obj instanceof Fatom) {
                    ftmTester.setFtm((Fatom) obj);
                    ftmTester.testFatom();

                    // The event loop runs only on the success path; every other path shows a
                    // message dialog, and the display is then disposed, which ends the program.
                    while (!shell.isDisposed()) {
                        if (!display.readAndDispatch()) {
                            display.sleep();
                        }
                    }
                } else {
                    MessageDialog.openInformation(shell, "Fatom Tester", clsName + " is not a fatom !");
                }
            } catch (Exception e) {
                // Failures in loading, instantiating or building the UI are both shown to the user
                // and logged.
                MessageDialog.openInformation(shell, "Fatom Tester", e.toString());
                logger.error("", e);
            }
        } else {
            MessageDialog.openInformation(shell, "Fatom Tester", "Fatom class name is not provided !");
        }
        ftmTester.dispose();
        display.dispose();
    }

    public Fatom getFtm() {
        return ftm;
    }

    public void setFtm(Fatom ftm) {
        this.ftm = ftm;
    }

    /**
     * Builds the controls which will be used to switch the properties of the tags
     */
    private Composite buildTagContols(Hashtable tags, Composite parent, Hashtable tagMap, boolean isInput) {
        // build the tab item control
        Composite tabFolderPage = new Composite(parent, SWT.NONE);

        // A four-column grid holds one label and one control per tag; rows follow the Hashtable's
        // key enumeration order, which Hashtable does not fix.
        GridLayout gridLayout = new GridLayout();
        tabFolderPage.setLayout(gridLayout);
        gridLayout.numColumns = 4;
        gridLayout.horizontalSpacing = 4;

        // iterate through the tags
        Enumeration enumeration = tags.keys();

        if (logger.isDebugEnabled()) {
            logger.debug("Building Tags");
        }

        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            // Every value in tags must be an Attribute, or this cast throws.
            Attribute ti = (Attribute) tags.get(key);

            Label tagLabel = new Label(tabFolderPage, SWT.NONE);

            GridData gdata = new GridData(GridData.FILL_HORIZONTAL);

            tagLabel.setText(ti.getName());

            if (logger.isDebugEnabled()) {
                logger.debug("Tag : " + ti.getName());
            }

            tagLabel.setAlignment(SWT.RIGHT);

            // The property fetched under this key is cast to DataType, and for outputs it decides
            // between a text field and a button.
            DataType dt = (DataType) ti.getProperty("009");

            // Inputs always get a Text, even when vector-typed, because processFatom casts every
            // input widget to Text; outputs get a Text unless their type equals DataType.VECTOR.
            if (isInput || !dt.equals(DataType.VECTOR)) {
                Text tagText = new Text(tabFolderPage, SWT.BORDER);

                gdata = new GridData();
                gdata.widthHint = 200;

                tagText.setLayoutData(gdata);

                // toString is called on the current value to pre-fill the field, so each tag's
                // value must be non-null here.
                tagText.setText(ti.getValue().toString());

                if (!isInput) {
                    tagText.setEnabled(false);
                }
                tagMap.put(key, tagText);
            } else {
                Button vectButton = new Button(tabFolderPage, SWT.BORDER);

                gdata = new GridData();
                gdata.widthHint = 200;

                vectButton.setLayoutData(gdata);

                vectButton.setText("Show Vector");
                // The button stays disabled until processFatom enables it after a run that
                // produced a Vector; setData carries the attribute that the listener reads.
                vectButton.setEnabled(false);
                vectButton.setData(ti);

                tagMap.put(key, vectButton);

                SelectionListener selectionListener = new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent event) {
                        // The attribute is read from the widget data at click time, so the setData
                        // done by processFatom decides which attribute is shown.
                        Attribute vectattr = (Attribute) event.widget.getData();

                        showVectorInfo(vectattr);
                    }
                };
                vectButton.addSelectionListener(selectionListener);
            }
        }
        tabFolderPage.layout();

        return tabFolderPage;
    }

    /**
     * Invoked by the Process button listener.
     */
    void processFatom() {
        Enumeration enumeration = ftm.getInputTags().keys();

        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            Attribute ti = (Attribute) ftm.getInputTags().get(key);

            Text txt = (Text) inTagsMap.get(key);

            // check what type of value it is and convert the string into that
            // type
            Object value = ti.getObjectFromString(txt.getText());

            if (value != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Converted value " + value);
                }

                ti.setValue(value);
            }
        }

        // Each run passes process a new empty Hashtable; its contents are not read afterwards.
        Hashtable procResult = new Hashtable();

        try {
            ftm.process(procResult);

            // put the values into the output tabs
            enumeration = ftm.getOutputTags().keys();

            while (enumeration.hasMoreElements()) {
                Object key = enumeration.nextElement();
                Attribute ti = (Attribute) ftm.getOutputTags().get(key);

                // Here the runtime value, not the declared DataType, picks the widget: a Vector
                // value goes to the button and any other value is written as text.
                if (ti.getValue() instanceof Vector) {
                    Button button = (Button) outTagsMap.get(key);

                    button.setEnabled(true);
                    button.setData(ti);
                } else {
                    Text txt = (Text) outTagsMap.get(key);

                    txt.setText(ti.getValue().toString());
                }
            }
        } catch (Exception e) {
            // The error is logged and shown, and the early return skips the tab switch below, so
            // the input tab stays selected.
            logger.error("", e);
            MessageDialog.openError(parent.getShell(), "Fatom Tester", e.toString());
            return;
        }
        // Runs only when processing completed, so the output tab is shown after a successful run.
        tabFolder.setSelection(1);
    }

    void showVectorInfo(Attribute vectattr) {
        // The shell stored by setParentShell becomes the dialog's parent.
        VectorAttributeDialog vad = new VectorAttributeDialog(getParentShell(), vectattr);
        vad.open();
    }

    public Shell getParentShell() {
        return parentShell;
    }

    public void setParentShell(Shell parentShell) {
        this.parentShell = parentShell;
    }

    public static final String cvsRevision = "$Revision: 1.9 $";
    static {
        // Registers the cvsRevision string with Tracer once, when the class is loaded.
        Tracer.register(cvsRevision);
    }

}
