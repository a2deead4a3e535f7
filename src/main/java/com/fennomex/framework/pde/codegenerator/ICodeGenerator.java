package com.fennomex.framework.pde.codegenerator;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;

/**
 * Implemented by the BOS and fatom generators. The BOS generator embeds the type name in generated
 * code, so set it before createTypeMembers.
 */
public interface ICodeGenerator {
    /**
     * Generates code for Bos and Fatom
     * @param newType Type to which the source block has to be added
     * @param imports 
     * @throws CoreException
     * @throws IOException
     */
    public void createTypeMembers(IType newType, NewTypeWizardPage.ImportsManager imports) throws CoreException, IOException;
    /**
     * Returns the type name
     * @return String
     */
    public String getTypeName();
    /**
     * Sets the type name
     * @param string
     */
    public void setTypeName(String string);
    
    /**
     * Returns the Constructor block
     * @return String
     */
    public String getConstructorCode();
}
