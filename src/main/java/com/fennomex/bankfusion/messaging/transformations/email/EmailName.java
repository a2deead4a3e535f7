/*
 * A mutable, serializable recipient with a display name and an address, both null until their
 * setters are called.
 */
package com.fennomex.bankfusion.messaging.transformations.email;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;

/**
 * One e-mail recipient: display name and address.
 */
public class EmailName implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    private String name;

    private String address;

    public EmailName() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Plain string concatenation, so an unset name or address appears as the text "null", for
     * example "null <null>" for a new instance.
     */
    public String toString() {
        return name + " <" + address + ">";
    }
}
