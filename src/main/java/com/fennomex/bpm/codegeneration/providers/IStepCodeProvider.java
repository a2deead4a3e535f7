/*
 * Declares what a step code provider must answer for one activity step. initCodeProvider tells
 * whether the provider applies to the step. The other methods return generated source text:
 * declarations, creation, initialisation, process calls, tag set and get statements, and the
 * superclass and interface names of the generated class.
 */
package com.fennomex.bpm.codegeneration.providers;

import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;

import java.util.List;

public interface IStepCodeProvider
{

    /**
     * Every implementation shown returns true only when the step's property "300" equals its own
     * fixed resource id.
     */
    boolean initCodeProvider(Wrapper pActivityStep);

    String getDeclareCode(Wrapper pActivityStep, Object pExtnObject);

    String getCreateCode(Wrapper pActivityStep, Object pExtnObject);

    String getInitCode(Wrapper pActivityStep, String pAsVarName, String pCreateVarName);

    String getInterfaceInitCode(Wrapper pActStep);

    String getProcessMethodCall(Wrapper pActivityStep, String pAsVarName, String pCreateVarName);

    String getSetCode(Attribute pTag, String pAsVarName, boolean pPassedByValue, boolean pFieldMapping, String pDotNotation,
            String pNameSpace);

    String getGetCode(Attribute pTag, String pAsVarName, String pCreateVarName);

    String getGetCode(Attribute pTag, String pAsVarName, String pCreateVarName, String pNameSpace);

    String getSuperClass(Wrapper pRootWrapper);

    @SuppressWarnings("unchecked")
    List getSuperInterfaces(Wrapper pActivityStep);

    String getProcessMethodImplementation(Wrapper pHelper);

    String getProcessMethodDeclaration(Wrapper pHelper);

}
