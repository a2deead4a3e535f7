package com.fennomex.framework.pde.tests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fennomex.bpm.codegeneration.BOInfo;
import com.fennomex.bpm.codegeneration.IBOMetaModelCodeGenerator;

/** A BO meta-model code generator contributed by the test bundle: it records the BOs it is called for. */
public class RecordingMetaModelGenerator implements IBOMetaModelCodeGenerator {
    /** names of the BOs generateCode was called for, with "auto:" in front in auto-publish mode */
    public static final List<String> CALLS = new ArrayList<>();

    public boolean generateCode(BOInfo boInfo) {
        CALLS.add((boInfo.isAutoPublish() ? "auto:" : "") + boInfo.getName());
        return true;
    }

    public String[] getErrors() {
        return new String[0];
    }

    public String getDescription() {
        return "recording generator";
    }

    public Map getClasses(BOInfo boInfo) {
        return new HashMap();
    }
}
