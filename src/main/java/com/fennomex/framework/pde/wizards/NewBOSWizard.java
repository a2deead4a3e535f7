package com.fennomex.framework.pde.wizards;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.codegenerator.BOSCodeGenerator;
import com.fennomex.framework.pde.codegenerator.ICodeGenerator;

/**
 * "New BOS": a subclass of the runtime's BusinessObject with a table's columns as tags (BOSCodeGenerator),
 * and the table's descriptor in the environment's importedjars/xmls.
 */
public class NewBOSWizard extends NewComponentWizard {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    public NewBOSWizard() {
        super("New BOS", "com.fennomex.bankfusion.core.BusinessObject", new TagsPage(new String[] { "Table name:" },
                new String[] { "Columns" }, true));
    }

    protected ICodeGenerator getCodeGenerator(TagsPage tags) {
        BOSCodeGenerator generator = new BOSCodeGenerator();
        generator.setTableName(tags.getDetail(0));
        generator.setTagList(tags.getTags(0));
        return generator;
    }
}
