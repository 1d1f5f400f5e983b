package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * This class handles the tag for loading or setting the data.
 *
 * @see PopChartTagLib
 */
public class Data extends javax.servlet.jsp.tagext.BodyTagSupport {

    String graph = null;
    String source = null;
    String method = null;
    String table = null;

    /**
     * Set the graph for which the data will be set.
     *
     * @param graph
     *            the name of the graph for which the data will be set
     */
    public void setGraph(String graph) {
        this.graph = graph;
    }

    /**
     * Set the source in case the data will be loaded from an external source.
     *
     * @param source
     *            the source where the data will be loaded from
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Set the method to fetch the data from the external source.
     *
     * @param method
     *            the method to retrieve the data
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Set the table for which the data will be set. This is an optional attribute.
     *
     * @param table
     *            the name of a table
     */
    public void setTable(String table) {
        this.table = table;
    }

    /**
     * Data does not override doStartTag, so BodyTagSupport's default decides whether a body is
     * buffered; bodyContent may be null.
     */
    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();
        String data = null;
        if (bodyContent != null) {
            data = bodyContent.getString();
        }

        if (data != null) {
            // Trimming keeps indentation and line breaks around inline data from counting as
            // content.
            data = data.trim();
        }

        // Either set Data directly or load data from an external data source.
        if (data != null && data.length() > 0 && graph != null) {
            pagePopChartTagLib.setData(graph, data);
        } else if (graph != null && source != null) {
            pagePopChartTagLib.loadData(graph, source, method, table);
        }

        return EVAL_PAGE;
    }

}
