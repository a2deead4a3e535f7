/*
 * Fetches a stored resource by ID through the messaging manager and rebuilds a Wrapper from it by
 * Java deserialization. A synchronous command is sent; a BankFusionException reply is rethrown,
 * otherwise the reply must be a Map whose "RESOURCEDATA" entry holds the serialized bytes. Read
 * and class-lookup failures are logged with the resource ID and raised as BankFusionException with
 * code 472.
 */
package com.fennomex.bpm.codegeneration;

import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.IMessagingManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpressionWrapperProvider implements IExpressionWrapperProvider {
    private static final transient Log LOG = LogFactory.getLog(ExpressionWrapperProvider.class);
	
	  /**
	   * Pieces of the log messages built in the catch blocks; GET_EXPRESSION names the method in
	   * the log.
	   */
	  private static final String QUOTE = "\"", SPACE = " ", GET_EXPRESSION = "getExpression(): ";
	  
	
	
	
	public ExpressionWrapperProvider()
	{
		
	}
	@Override
	public Wrapper getExpression(String resourceID,IMessagingManager messagingManager) throws BankFusionException
	{
		CommandHelper commandHelper = new CommandHelper(43);
        commandHelper.getData().put("ID", resourceID);
        
     commandHelper.getData().put("TYPE", Integer.valueOf(9));
        ObjectInputStream ois = null;
        ByteArrayInputStream bis = null;
        try {
            // Blocks until the command completes; the reply is either an exception object or the
            // data map.
            Object obj = messagingManager.executeCommandSync(commandHelper);
            if(obj instanceof BankFusionException){
            	BankFusionException bfe=(BankFusionException)obj;
                throw bfe;
            }else{
            	
            	  Map dataMap = (Map) obj;
                  byte[] xmlData = (byte[]) dataMap.get("RESOURCEDATA");
                  bis = new ByteArrayInputStream(xmlData);
                  ois = new ObjectInputStream(bis);
                  return (Wrapper) ois.readObject();
            	
            }
          
        } catch (IOException ioe) {
            StringBuffer errorBuffer = new StringBuffer(70);
            errorBuffer.append("Reading resource data. Data originated in the database resource \"");
            errorBuffer.append(resourceID);
            errorBuffer.append(QUOTE).append(SPACE);
            CodeGenUtil.logException(GET_EXPRESSION, errorBuffer.toString(), ioe);
            // The IOException is logged first and then replaced, so callers see only
            // BankFusionException.
            throw new BankFusionException(472, ioe.getLocalizedMessage());
        }catch (ClassNotFoundException fnfe) {
            StringBuffer errorBuffer = new StringBuffer(85);
            errorBuffer.append("Reading a Wrapper from resource data ");
            errorBuffer.append("Data originated in the database resource \"");
            errorBuffer.append(resourceID);
            errorBuffer.append(QUOTE).append(SPACE);
            CodeGenUtil.logException(GET_EXPRESSION, errorBuffer.toString(), fnfe);
            throw new BankFusionException(472, fnfe.getLocalizedMessage());
        }finally{
        	// Failures while closing are only logged, so they never replace the returned Wrapper
        	// or an exception already thrown.
        	try {
        		if(ois != null) {
        			ois.close();
        		}
        		if(bis != null) {
        			bis.close();
        		}
        	} catch (IOException e) {
			LOG.error(e.getMessage());
        	}
        }
         

	}

}
