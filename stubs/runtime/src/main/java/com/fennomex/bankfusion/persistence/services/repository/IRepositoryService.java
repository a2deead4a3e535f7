/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.persistence.services.repository;

import com.fennomex.bankfusion.messaging.core.MessageDescriptor;
import com.fennomex.bankfusion.servercommon.commands.BankFusionEnvironment;
import com.fennomex.bankfusion.servercommon.features.IFeature;

/**
 * The platform's repository of published artefacts, as running code uses it.
 */
public interface IRepositoryService {

    /** @return a new instance of the published activity step */
    Object getActivityStep(String resourceID, BankFusionEnvironment env);

    /** @return a new instance of the published feature */
    IFeature getFeature(String resourceID, BankFusionEnvironment env);

    /** @return the published expression */
    Object getExpression(String resourceID, BankFusionEnvironment env);

    /** @return the descriptor of a published BFTC message */
    MessageDescriptor getBftcMessage(String resourceID, BankFusionEnvironment env);

    /** @return the descriptor of a published XML message */
    MessageDescriptor getXMLMessage(String resourceID, BankFusionEnvironment env);

    /** @return the descriptor of a published byte-stream message */
    MessageDescriptor getByteStreamMessage(String resourceID, BankFusionEnvironment env);

    /** @return the descriptor of a published device message */
    MessageDescriptor getDeviceMessage(String resourceID, BankFusionEnvironment env);
}
