/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.core;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An amount in a currency.
 */
public class CurrencyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String currencyCode;

    private final BigDecimal amount;

    /**
     * @param currencyCode the ISO currency code
     * @param amount the amount
     */
    public CurrencyValue(String currencyCode, BigDecimal amount) {
        this.currencyCode = currencyCode;
        this.amount = amount;
    }

    /** @return the amount and the currency code */
    public String toString() {
        return amount + " " + currencyCode;
    }
}
