package com.fennomex.bankfusion.messaging.transformations.email;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of e-mail recipients of an e-mail message (a value in a message's metadata).
 */
public class EmailGroup implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private ArrayList names = new ArrayList();

    public EmailGroup() {
    }

    /** @return the recipients: EmailName */
    public List getNames() {
        return names;
    }

    public void addName(EmailName name) {
        names.add(name);
    }
}
