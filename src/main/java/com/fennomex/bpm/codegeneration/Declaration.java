package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.utils.Tracer;

/**
 * The instances of this class are used for managing the declarations which are
 * populated during java code generation. The class wraps a declaration
 * statement and its parent variable.
 * 
 * 
 */
public class Declaration
{
  public static final String cvsRevision = "$Revision: 1.4 $";

  static
  {
    Tracer.register(cvsRevision);
  }

  /**
   * the name of the declared variable
   */
  private String variableName;
  
  /**
   * the statement
   */
  private String declarationStatement;

  /**
   * the variable which this variable belongs to
   */
  private String parentVariable;

  /**
   * The constructor takes in a variable name, its declaration statement and its
   * parent variable
   * 
   * @param variableName the name of the declared variable
   * @param declarationStatement the declaration statement
   * @param parentVariable the parent of this variable
   */
  public Declaration(String variableName, String declarationStatement, String parentVariable)
  {
    // No argument is checked, so any field may be null.
    this.variableName = variableName;
    this.declarationStatement = declarationStatement;
    this.parentVariable = parentVariable;
  }

  /**
   * get the declaration statement
   * 
   * @return the statement
   */
  public String getDeclarationStatement()
  {
    return declarationStatement;
  }

  /**
   * get the parent variable
   * 
   * @return the name of the parent variable
   */
  public String getParentVariable()
  {
    return parentVariable;
  }

  /**
   * get the name of the variable
   * 
   * @return the variable name
   */
  public String getVariableName()
  {
    return variableName;
  }

  /**
   * Set the declaration statement
   * 
   * @param string
   */
  public void setDeclarationStatement(String string)
  {
    declarationStatement = string;
  }

  /**
   * Set the parent Variable
   * 
   * @param string
   */
  public void setParentVariable(String string)
  {
    parentVariable = string;
  }

  /**
   * Set the name of the declared variable
   * 
   * @param string
   */
  public void setVariableName(String string)
  {
    variableName = string;
  }

  /**
   * gives the string version of this instance
   */
  public String toString()
  {
    // The string form is the statement itself, so a Declaration can be appended directly to
    // generated code.
    return declarationStatement;
  }

  /**
   * the instances are equal if their variable names are equal
   */
  public boolean equals(Object object)
  {
    // Only variableName is compared; the statement and the parent are ignored. The other object's
    // variable name must be non-null, or this throws.
    if (object instanceof Declaration)
      return ((Declaration) object).getVariableName().equals(variableName);
    return false;
  }

  /**
   * the hash code is based on the variable name, consistent with equals
   */
  public int hashCode()
  {
    return variableName == null ? 0 : variableName.hashCode();
  }
}
