/*
 * Builds the "New Fatom" wizard, which creates a subclass of the runtime's Fatom class and fills
 * in its members with a FatomCodeGenerator from the tags page's two details and two tag lists.
 */
package com.fennomex.framework.pde.wizards;

import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.codegenerator.FatomCodeGenerator;
import com.fennomex.framework.pde.codegenerator.ICodeGenerator;

/**
 * "New Fatom": a subclass of the runtime's Fatom with input and output tags (FatomCodeGenerator).
 */
public class NewFatomWizard extends NewComponentWizard {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    public NewFatomWizard() {
        // Passing false gives each tag a default-value field instead of a primary-key checkbox.
        super("New Fatom", "com.fennomex.bankfusion.core.Fatom", new TagsPage(new String[] { "Fatom name:",
                "Fatom description:" }, new String[] { "Input Tags", "Output Tags" }, false));
    }

    protected ICodeGenerator getCodeGenerator(TagsPage tags) {
        FatomCodeGenerator generator = new FatomCodeGenerator();
        // The indices follow the order of the label arrays given to the TagsPage: detail 0 is the
        // name, detail 1 the description, list 0 the input tags and list 1 the output tags.
        generator.setFatomName(tags.getDetail(0));
        generator.setFatomDescription(tags.getDetail(1));
        generator.setInputTagList(tags.getTags(0));
        generator.setOutputTagList(tags.getTags(1));
        return generator;
    }
}
