/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.microflow;

import bf.com.oblatro.bankfusion.attributes.UserDefinedFields;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.fennomex.bankfusion.microflow.ActivityStep;
import com.fennomex.bankfusion.persistence.services.repository.IRepositoryService;
import com.fennomex.bankfusion.servercommon.StandInRuntime;
import com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment;

/**
 * Superclass of a generated group {@code _MF<id>_<n>}: the steps it runs and the platform services it
 * calls on the way.
 */
public abstract class ActivityGroup {

    private static final Map TAG_PROPS_CACHE = new ConcurrentHashMap();

    /** The business object a table loop in this group works on. */
    protected String boName;

    /** Creates the group's steps. */
    public abstract void init(BankFusionEnvironment env);

    /** @return the group's Start step, or null when it has none */
    public abstract ActivityStep getStartFatom();

    /** @return the group's End step, or null when it has none */
    public abstract ActivityStep getEndFatom();

    /**
     * Builds the error response into the state; a group without an error response to build (this
     * class) leaves the state as it is, a generated group overrides it.
     */
    public void createErrorResponse(ExceptionInfo exceptionInfo, MFState state, BankFusionEnvironment env) {
    }

    /** @return the tag properties cached under key, or null */
    public Object getTagPropsFromCache(String key) {
        return TAG_PROPS_CACHE.get(key);
    }

    /** Caches the tag properties of a step class. */
    public void putTagPropsToCache(String key, Map props) {
        TAG_PROPS_CACHE.put(key, props);
    }

    /** @return the microflow this group runs in (platform engine) */
    public StaticMicroFlow getController() {
        throw StandInRuntime.notAvailable("ActivityGroup.getController");
    }

    /** Fills the Start step with the data passed to the microflow (platform engine). */
    public void pickData(BankFusionEnvironment env, ActivityStep activityStep) {
        throw StandInRuntime.notAvailable("ActivityGroup.pickData");
    }

    /** Keeps a step's user-defined-field output in the state (platform engine). */
    public void storeActivityStepUDFDataInState(Map outData, MFState state) {
        throw StandInRuntime.notAvailable("ActivityGroup.storeActivityStepUDFDataInState");
    }

    /** Platform transaction service. */
    public void beginTransaction() {
        throw StandInRuntime.notAvailable("ActivityGroup.beginTransaction");
    }

    /** Platform transaction service. */
    public void commitTransaction() {
        throw StandInRuntime.notAvailable("ActivityGroup.commitTransaction");
    }

    /** Platform transaction service. */
    public void rollbackTransaction() {
        throw StandInRuntime.notAvailable("ActivityGroup.rollbackTransaction");
    }

    /** Platform event service. */
    public void raiseTechnicalEvent(BankFusionEnvironment env, String stepName, String className) {
        throw StandInRuntime.notAvailable("ActivityGroup.raiseTechnicalEvent");
    }

    /** Platform message service: the incoming XML message as an object of type. */
    public Object getPopulatedCmplxObj(BankFusionEnvironment env, Class type) {
        throw StandInRuntime.notAvailable("ActivityGroup.getPopulatedCmplxObj");
    }

    /** Platform message service. */
    public void populateXMLMessage(BankFusionEnvironment env, ActivityStep activityStep) {
        throw StandInRuntime.notAvailable("ActivityGroup.populateXMLMessage");
    }

    /** Platform message service. */
    public void createXMLResponse(ActivityStep activityStep, Object response, String name, String namespace,
            boolean complex, String messageAttribute) {
        throw StandInRuntime.notAvailable("ActivityGroup.createXMLResponse");
    }

    /** Platform message service: maps a message tag to a step tag. */
    public void setEisTagMappings(String messageId, String messageTag, String eisTag, Object step,
            IRepositoryService repositoryService, BankFusionEnvironment env) {
        throw StandInRuntime.notAvailable("ActivityGroup.setEisTagMappings");
    }

    /** Platform message service: maps the user-defined fields of a message. */
    public void setEisUDFTagMappings(String stepName, HashMap udfInfo, ActivityStep activityStep, Object step,
            MFState state, BankFusionEnvironment env, IRepositoryService repositoryService) {
        throw StandInRuntime.notAvailable("ActivityGroup.setEisUDFTagMappings");
    }

    /** Platform paging service. */
    public void storePagingStep(MFState state, String stepId, Object step) {
        throw StandInRuntime.notAvailable("ActivityGroup.storePagingStep");
    }

    /** Platform paging service; pagedData is the step's VectorTable. */
    public void getPagingStep(Object stepId, Object pagedData, MFState state) {
        throw StandInRuntime.notAvailable("ActivityGroup.getPagingStep");
    }

    /** Platform user-defined-field service. */
    public void populateUserDefinedFields(UserDefinedFields fields, Map row) {
        throw StandInRuntime.notAvailable("ActivityGroup.populateUserDefinedFields");
    }

    /** Platform user-defined-field service. */
    public void setUDFFieldDataInVectorTable(UserDefinedFields fields, Hashtable row) {
        throw StandInRuntime.notAvailable("ActivityGroup.setUDFFieldDataInVectorTable");
    }
}
