package com.fennomex.bankfusion.messaging.commands.core;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One command for the server: its id and its data, a map of String keys to values. A helper may be
 * changed and sent again.
 */
public class CommandHelper implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private final int commandId;

    private HashMap data = new HashMap();

    public CommandHelper(int commandId) {
        this.commandId = commandId;
    }

    /**
     * @return the id of the command
     */
    public int getCommandId() {
        return commandId;
    }

    /**
     * @return the data of the command, never null; changes to it change the command
     */
    public HashMap getData() {
        return data;
    }

    /**
     * Makes the given map the data of the command; the map itself is kept, so later changes to it
     * are sent too.
     */
    public void setData(Map data) {
        this.data = data instanceof HashMap ? (HashMap) data : new HashMap(data);
    }
}
