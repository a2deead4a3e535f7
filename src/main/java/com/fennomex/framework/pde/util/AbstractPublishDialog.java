/*
 * Provides the base for a resizable JFace publish dialog in which the user picks categories from a
 * tree, and builds from that pick the list of category ids to publish with. Callers use open(type,
 * artefactId), which stores both values before the dialog contents are built. Subclasses lay out
 * widgets with the create* helpers, wire the category tree with createActions, createTreeViewer
 * and hookContextMenu, and call addTreeListener to restore a selection when nodes expand. Each
 * tree selection change refreshes the add and delete actions, currentSelection and the publish
 * button through the abstract updatePublishButton. createSelectedCategoriesArray then fills
 * categoryIds for getCategoryIds.
 */
package com.fennomex.framework.pde.util;

import com.oblatro.bankfusion.common.runtimeworkbench.CategoryDT;
import com.fennomex.bankfusion.categorisation.CategoryManager;
import com.fennomex.bankfusion.categorisation.actions.AddCategoryAction;
import com.fennomex.bankfusion.categorisation.actions.DeleteCategoryAction;
import com.fennomex.bankfusion.categorisation.view.ViewContentProvider;
import com.fennomex.bankfusion.categorisation.view.ViewLabelProvider;
import com.fennomex.bankfusion.utils.Tracer;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractPublishDialog extends Dialog implements ModifyListener, SelectionListener, FocusListener {
    /**
     * Add-category action made by createActions; the tree's selection listener passes it every new
     * selection, so it must exist before the first selection event.
     */
    protected AddCategoryAction createCategory;

    protected DeleteCategoryAction deleteCategory;

    /**
     * Latest selection reported by treeViewer, read by fillContextMenu to choose menu entries; it
     * stays null until the first selection event.
     */
    protected StructuredSelection currentSelection;

    protected TreeViewer treeViewer;

    protected TreeViewer menuTreeViewer;

    /**
     * Selection from the last event that did not follow an expand or collapse; treeExpanded puts
     * it back on the tree.
     */
    protected StructuredSelection selectedItems;

    /**
     * Set by expand and collapse so that the next selection event is not stored in selectedItems;
     * the selection listener clears it after every event. It starts true, so the first selection
     * event after creation is not stored either.
     */
    protected boolean isTreeEvent = true;

    /**
     * Counts treeExpanded calls that have not yet reached the reset at the end of the handler; it
     * only passes 2 when the handler is re-entered before finishing, and such calls return without
     * touching the selection.
     */
    protected int tableExpandedCount = 0;

    /**
     * Artefact type set by open; createSelectedCategoriesArray compares it, ignoring case, with
     * the display names of children of mandatory root categories.
     */
    protected String type;

    protected String artefactId;

    /**
     * OK button made in createButtonsForButtonBar and kept so that updatePublishButton
     * implementations can reach it.
     */
    protected Button butnPublish;

    /**
     * Not assigned in this class; it must refer to the category tree before
     * createSelectedCategoriesArray runs, and each selected item's data must be a CategoryDT.
     */
    protected Tree treeCategories;

    /**
     * Category ids as strings, replaced with a new list on each createSelectedCategoriesArray call
     * and null before the first.
     */
    protected ArrayList categoryIds;

    public static final String cvsRevision = "$Revision: 1.8 $";

    static {
        Tracer.register(cvsRevision);
    }

    /**
     * Adds SWT.RESIZE to the inherited shell style so the user can resize the dialog.
     */
    public AbstractPublishDialog(Shell parent, String title) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * The fields are set before open() because the dialog's contents are built inside open() and
     * may read them; the return value is the one open() gives.
     */
    public int open(String type, String artefactId) {
        this.type = type;
        this.artefactId = artefactId;
        return this.open();
    }

    /**
     * Uses ViewContentProvider(false) with the dialog itself as input. createActions must run
     * before any selection event, because the listener calls update on both actions.
     */
    protected TreeViewer createTreeViewer(Tree tree) {
        treeViewer = new TreeViewer(tree);
        ViewContentProvider provider = new ViewContentProvider(false);
        treeViewer.setContentProvider(provider);
        ViewLabelProvider labelProvider = new ViewLabelProvider();
        treeViewer.setLabelProvider(labelProvider);
        treeViewer.setInput(this);
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                // Only selections not caused by expanding or collapsing are remembered, so
                // treeExpanded restores what the user last chose.
                if (!isTreeEvent) {
                    selectedItems = (StructuredSelection) event.getSelection();
                }
                currentSelection = selection;
                createCategory.update(selection);
                deleteCategory.update(selection);
                updatePublishButton();
                // Clearing the flag here means only the first selection event after an expand or
                // collapse counts as tree-driven.
                isTreeEvent = false;
            }
        });

        return treeViewer;

    }

    /**
     * Second viewer whose content comes from menuTreeList through MenuViewContentProvider; unlike
     * createTreeViewer it attaches no selection listener.
     */
    protected TreeViewer createMenuTreeViewer(Tree tree, ArrayList menuTreeList) {
        menuTreeViewer = new TreeViewer(tree);
        MenuViewContentProvider provider = new MenuViewContentProvider();
        provider.setMenuList(menuTreeList);
        menuTreeViewer.setContentProvider(provider);
        ViewLabelProvider labelProvider = new ViewLabelProvider();
        menuTreeViewer.setLabelProvider(labelProvider);
        menuTreeViewer.setInput(this);
        return menuTreeViewer;

    }

    /**
     * On expand, reselects selectedItems and reveals it; if nothing has been stored yet, it
     * selects the categories that CategoryManager links to the given artefactId instead. A null or
     * empty linked list leaves the selection alone.
     */
    protected void addTreeListener(final String artefactId) {
        treeViewer.addTreeListener(new ITreeViewerListener() {

            public void treeCollapsed(TreeExpansionEvent event) {

                isTreeEvent = true;
            }

            public void treeExpanded(TreeExpansionEvent event) {
                isTreeEvent = true;
                tableExpandedCount++;
                // A re-entered call returns here without resetting the count, so the outer call is
                // the one that sets it back to 0.
                if (tableExpandedCount > 2) {
                    return;
                }
                if (selectedItems != null) {
                    treeViewer.setSelection(selectedItems, true);
                } else {
                    StructuredSelection structuredSelection = null;
                    ArrayList categoryList = CategoryManager.getInstance().getLinkedCategories(artefactId);
                    if ((categoryList != null) && (categoryList.size() > 0)) {
                        structuredSelection = new StructuredSelection(categoryList);
                        treeViewer.setSelection(structuredSelection);
                    }
                }
                tableExpandedCount = 0;
            }
        });
    }

    /**
     * Left-aligned label stretched across span columns of the parent's GridLayout.
     */
    protected Label createLabel(Composite parent, String text, int span) {
        Label label = new Label(parent, SWT.LEFT);
        label.setText(text);
        GridData data = new GridData();
        data.horizontalSpan = span;
        data.horizontalAlignment = GridData.FILL;
        label.setLayoutData(data);
        return label;
    }

    /**
     * Fills and takes spare space in both directions, and reports selections to this dialog as its
     * SelectionListener.
     */
    protected List createList(Composite parent, int style, int span) {
        List list = new List(parent, style);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = span;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        list.setLayoutData(data);
        list.addSelectionListener(this);
        list.setToolTipText("Hold SHIFT or CTRL keys to select multiple lines");

        return list;
    }

    /**
     * Single-line bordered field that fills the row width, accepts at most 40 characters and sends
     * each change to modifyText.
     */
    protected Text createText(Composite parent) {

        Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.CENTER;
        text.setLayoutData(gridData);
        text.setTextLimit(40);
        text.addModifyListener(this);
        return text;
    }

    /**
     * Read-only combo with a minimum width of 50 pixels; no listener is attached.
     */
    protected Combo createCombo(Composite parent) {
        Combo text = new Combo(parent, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.minimumWidth = 50;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.CENTER;
        text.setLayoutData(gridData);
        return text;
    }

    /**
     * Multi-select scrolling list; unlike the three-argument overload it adds no listener or
     * tooltip and is centred vertically rather than filling.
     */
    protected List createList(Composite parent) {

        List text = new List(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.minimumWidth = 50;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.CENTER;
        text.setLayoutData(gridData);
        return text;
    }

    /**
     * The OK button becomes the default button and also reports clicks to this dialog;
     * updatePublishButton runs last, so the button's first state reflects the input already
     * present.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        butnPublish = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
        butnPublish.addSelectionListener(this);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
        updatePublishButton();
    }

    /**
     * Zero-margin grid composite; a size hint is set only when it differs from SWT.DEFAULT. For
     * example (p, 2, true, false, 1, 300, SWT.DEFAULT) gives two columns, a 300-pixel width hint
     * and no height hint.
     */
    protected Composite createComposite(Composite parent, int numColumns, boolean grabHoriz, boolean grabVertical, int span, int wHint,
            int hHint) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = numColumns;
        composite.setLayout(layout);
        GridData data = new GridData();
        if (wHint != SWT.DEFAULT) {
            data.widthHint = wHint;
        }
        if (hHint != SWT.DEFAULT) {
            data.heightHint = hHint;
        }
        data.grabExcessHorizontalSpace = grabHoriz;
        data.grabExcessVerticalSpace = grabVertical;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        data.horizontalSpan = span;
        composite.setLayoutData(data);
        return composite;
    }

    /**
     * Collects the id of every selected tree item, then adds the ids of direct children of
     * mandatory root categories whose display name matches type. For example, with type "process"
     * and a mandatory root whose children are "Process" and "Screen", only the id of "Process" is
     * added. An id already taken from the selection is added again if it also matches.
     */
    protected void createSelectedCategoriesArray() {
        categoryIds = new ArrayList();
        TreeItem[] treeItems = treeCategories.getSelection();
        for (int i = 0; i < treeItems.length; i++) {
            categoryIds.add(String.valueOf(((CategoryDT) treeItems[i].getData()).getId()));
        }
        ArrayList catList = CategoryManager.getInstance().getCategoryList();
        for (int i = 0; i < catList.size(); i++) {
            CategoryDT category = (CategoryDT) catList.get(i);
            // A parent id of "-1" marks a root category.
            if ((category.getParentId().equals("-1")) && (category.isMandatory())) {
                ArrayList children = category.getCategoryList();
                for (int j = 0; j < children.size(); j++) {
                    CategoryDT child = (CategoryDT) children.get(j);
                    if (child.getDisplayName().equalsIgnoreCase(type)) {
                        categoryIds.add(String.valueOf(child.getId()));
                    }
                }
            }
        }

    }

    /**
     * Same layout, listener and tooltip as the three-argument createList.
     */
    protected Tree createTree(Composite parent, int style, int span) {
        Tree tree = new Tree(parent, style);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = span;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        tree.setLayoutData(data);
        tree.addSelectionListener(this);
        tree.setToolTipText("Hold SHIFT or CTRL keys to select multiple lines");

        return tree;
    }

    /**
     * Both actions are bound to the given viewer; this must run before createTreeViewer's listener
     * sees a selection.
     */
    protected void createActions(TreeViewer viewer) {
        createCategory = new AddCategoryAction();
        deleteCategory = new DeleteCategoryAction();

        createCategory.setViewer(viewer);
        deleteCategory.setViewer(viewer);

    }

    /**
     * Null until createSelectedCategoriesArray has run.
     */
    public ArrayList getCategoryIds() {
        return this.categoryIds;
    }

    public void widgetDefaultSelected(SelectionEvent e) {

    }

    protected void hookContextMenu(TreeViewer viewer) {

        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // Empties the menu before each showing, so fillContextMenu rebuilds it from the current
        // selection every time.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);

            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);

    }

    /**
     * Only the first selected element counts. A mandatory category gets no entries; any other
     * category gets Add, plus Delete when it is not a root. A null selection or a non-CategoryDT
     * element leaves the menu empty.
     */
    protected void fillContextMenu(IMenuManager manager) {
        if (currentSelection == null) {
            return;
        }
        if (currentSelection.getFirstElement() instanceof CategoryDT) {
            CategoryDT category = (CategoryDT) currentSelection.getFirstElement();
            if (!category.isMandatory()) {
                manager.add(createCategory);
                if (!category.getParentId().equals("-1")) {
                    manager.add(deleteCategory);
                }
            }
        }

    }

    /**
     * A focus change in either direction re-evaluates the publish button.
     */
    public void focusGained(FocusEvent e) {
        updatePublishButton();
    }

    public void focusLost(FocusEvent e) {
        updatePublishButton();
    }

    /**
     * Sets the publish button's state; it runs after each category selection change, on each focus
     * event this dialog receives, and once after the buttons are created.
     */
    protected abstract void updatePublishButton();

    public void modifyText(ModifyEvent e) {
    }

    /**
     * Name and id pair that displays its name and sorts by it; compareTo uses the other object's
     * toString, so "b" compared with "a" gives a positive result.
     */
    protected class Pair implements Comparable {

        String name;

        Object id;

        public Pair(String name, Object id) {
            this.name = name;
            this.id = id;
        }

        public String toString() {
            return name;
        }

        public int compareTo(Object o) {
            return name.compareTo(o.toString());
        }
    }

    /**
     * Pairs names with ids by position, in the order given. The loop follows names, so ids needs
     * at least as many elements or idIter.next() throws NoSuchElementException; extra ids are
     * ignored.
     */
    protected java.util.List createPairArray(ArrayList ids, ArrayList names) {
        java.util.List pairs = new ArrayList();
        Iterator nameIter = names.iterator();
        Iterator idIter = ids.iterator();
        String name = null;
        Object id = null;
        Pair pair = null;
        while (nameIter.hasNext()) {
            name = (String) nameIter.next();
            id = idIter.next();
            pair = new Pair(name, id);
            pairs.add(pair);
        }
        return pairs;
    }

}
