package com.fennomex.framework.pde.wizards;

import com.fennomex.bankfusion.core.attributes.AttributeTypeFactory;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.util.AttributeLabelProvider;
import com.fennomex.framework.pde.util.AttributeWrapper;
import com.fennomex.framework.pde.util.TagLabelProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The tags of a new component: the component's details (e.g. a fatom's name, a BOS's table name) and
 * one or more lists of tags (e.g. a fatom's input and output tags). A tag is an AttributeWrapper of one of
 * the attribute types of AttributeTypeFactory (its field name, e.g. ATTR_AMOUNT), with a tag name, a
 * description and either a default value or a primary-key flag.
 */
public class TagsPage extends WizardPage {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final transient Log logger = LogFactory.getLog(TagsPage.class.getName());

    private final String[] detailNames;

    private final String[] listNames;

    private final boolean withKey;

    private final List types = new ArrayList();

    private final List[] tags;

    private final Text[] details;

    private final StructuredViewer[] tagViewers;

    /**
     * @param detailNames the labels of the component's details
     * @param listNames the names of the tag lists
     * @param withKey true when a tag has a primary-key flag, false when it has a default value
     */
    public TagsPage(String[] detailNames, String[] listNames, boolean withKey) {
        super("tags");
        setTitle("Tags");
        setDescription("Add the component's tags, each of an attribute type");
        this.detailNames = detailNames;
        this.listNames = listNames;
        this.withKey = withKey;
        details = new Text[detailNames.length];
        tags = new List[listNames.length];
        tagViewers = new StructuredViewer[listNames.length];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = new ArrayList();
        }
        Field[] fields = AttributeTypeFactory.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                if (fields[i].getName().startsWith("ATTR_")) {
                    AttributeWrapper type = new AttributeWrapper(AttributeTypeFactory.getAttributeType((String) fields[i].get(null)));
                    type.setFldName(fields[i].getName());
                    types.add(type);
                }
            } catch (IllegalAccessException e) {
                logger.error("", e);
            }
        }
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        for (int i = 0; i < detailNames.length; i++) {
            details[i] = text(composite, detailNames[i]);
        }
        new Label(composite, SWT.NONE).setText("Attribute type:");
        final ListViewer typeViewer = new ListViewer(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        typeViewer.getControl().setLayoutData(grid(160));
        typeViewer.setContentProvider(ArrayContentProvider.getInstance());
        typeViewer.setLabelProvider(new AttributeLabelProvider(1));
        typeViewer.setInput(types);
        final Text name = text(composite, "Tag name:");
        final Text description = text(composite, "Description:");
        final Button key = withKey ? new Button(composite, SWT.CHECK) : null;
        final Text value = withKey ? null : text(composite, "Default value:");
        if (withKey) {
            key.setText("Primary key");
            new Label(composite, SWT.NONE);
        }
        for (int i = 0; i < listNames.length; i++) {
            final int list = i;
            Button add = new Button(composite, SWT.PUSH);
            add.setText("Add to " + listNames[i]);
            add.addListener(SWT.Selection, event -> {
                Object type = typeViewer.getStructuredSelection().getFirstElement();
                if (type == null || name.getText().trim().length() == 0) {
                    setErrorMessage("Pick an attribute type and give the tag a name");
                    return;
                }
                setErrorMessage(null);
                addTag(list, (AttributeWrapper) type, name.getText().trim(), description.getText(),
                        value == null ? "" : value.getText(), key != null && key.getSelection());
            });
            tagViewers[i] = new TableViewer(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
            tagViewers[i].getControl().setLayoutData(grid(60));
            tagViewers[i].setContentProvider(ArrayContentProvider.getInstance());
            tagViewers[i].setLabelProvider(new TagLabelProvider(1));
            tagViewers[i].setInput(tags[i]);
        }
        Button remove = new Button(composite, SWT.PUSH);
        remove.setText("Remove");
        remove.addListener(SWT.Selection, event -> {
            for (int i = 0; i < tagViewers.length; i++) {
                tags[i].removeAll(((IStructuredSelection) tagViewers[i].getSelection()).toList());
                tagViewers[i].refresh();
            }
        });
        setControl(composite);
    }

    private static GridData grid(int height) {
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = height;
        return data;
    }

    private static Text text(Composite composite, String label) {
        new Label(composite, SWT.NONE).setText(label);
        Text text = new Text(composite, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    /**
     * Adds a tag of an attribute type to a list.
     *
     * @param list the index of the list
     * @param type one of {@link #getTypes()}
     */
    public void addTag(int list, AttributeWrapper type, String name, String description, String defaultValue, boolean key) {
        AttributeWrapper tag = new AttributeWrapper(type.getBaseAttribute());
        tag.setFldName(type.getFldName());
        tag.setTagName(name);
        tag.setTagDesc(description);
        tag.setTagDefaultValue(defaultValue);
        tag.setTagPrimaryKey(key);
        tags[list].add(tag);
        if (tagViewers[list] != null) {
            tagViewers[list].refresh();
        }
    }

    /**
     * @return the attribute types, each an AttributeWrapper whose field name is the type's constant in
     *         AttributeTypeFactory
     */
    public List getTypes() {
        return types;
    }

    /**
     * @return the tags (AttributeWrapper) of a list
     */
    public List getTags(int list) {
        return tags[list];
    }

    /**
     * @return the text of a detail, empty before the page is shown
     */
    public String getDetail(int detail) {
        return details[detail] == null ? "" : details[detail].getText();
    }
}
