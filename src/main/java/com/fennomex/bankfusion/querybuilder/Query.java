package com.fennomex.bankfusion.querybuilder;

import com.fennomex.bankfusion.utils.Tracer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A query on business objects built in the designer (metadata "111" of a query tag): the BOs it
 * reads, its condition lines, its order, the attributes that give its parameters, and the query
 * text; generated code rebuilds it with the setters.
 */
public class Query implements Serializable {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final long serialVersionUID = 1L;

    /** names of the BOs the query reads */
    private ArrayList boList = new ArrayList();

    /** the condition lines: QueryLine */
    private ArrayList condition = new ArrayList();

    /** order: String[] {attribute, direction} */
    private ArrayList order = new ArrayList();

    /** the parameters: Attribute in the designer, tag names in generated code */
    private Vector queryParameters = new Vector();

    /** names of the parameters at run time */
    private String[] queryParams = new String[0];

    private String queryString = "";

    private String selectQueryString;

    /** attribute to the operator of a unique key condition on a date or time */
    private Hashtable uniqueKeyOperHash = new Hashtable();

    public Query() {
    }

    public List getBOList() {
        return boList;
    }

    public void setBOList(ArrayList boList) {
        this.boList = boList;
    }

    /** @return the condition lines (QueryLine) */
    public List getCondition() {
        return condition;
    }

    public void setCondition(ArrayList condition) {
        this.condition = condition;
    }

    public List getOrder() {
        return order;
    }

    public void setOrder(ArrayList order) {
        this.order = order;
    }

    public Vector getQueryParameters() {
        return queryParameters;
    }

    public void setQueryParameters(Vector queryParameters) {
        this.queryParameters = queryParameters;
    }

    public String[] getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(String[] queryParams) {
        this.queryParams = queryParams;
    }

    /** @return the WHERE text of the query */
    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    /** @return the SELECT text of a join query, or null */
    public String getSelectQueryString() {
        return selectQueryString;
    }

    public void setSelectQueryString(String selectQueryString) {
        this.selectQueryString = selectQueryString;
    }

    public Hashtable getUniqueKeyOperHash() {
        return uniqueKeyOperHash;
    }

    public void setUniqueKeyOperHash(Hashtable uniqueKeyOperHash) {
        this.uniqueKeyOperHash = uniqueKeyOperHash;
    }

    public String toString() {
        return queryString;
    }
}
