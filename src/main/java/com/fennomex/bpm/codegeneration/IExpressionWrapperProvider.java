package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;

/**
 * Interface providing mechanisms for retrieving expressions.
 * 
 * 
 */
public interface IExpressionWrapperProvider {

    /**
     * This method gets an expression identified with given ID.
     * 
     * @param id <code>String</code> value of ID of the expression.
     * @param manager the messaging manager.
     * @return a <code>Wrapper</code> for the expression.
     * @throws BankFusionException if the expression cannot be retrieved.
     */
    public Wrapper getExpression( String id, IMessagingManager manager ) throws BankFusionException;

}
