package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This class handles the tag for adding a HTML table for alternative text output.
 *
 * @see PopChartTagLib
 */
public class AddHTMLTable extends TagSupport {

    String graph;
    String title;

    /**
     * Sets the graph name for which a HTML table is created.
     *
     * @param graph
     *            name of graph for which data is added
     */
    public void setGraph(String graph) {
        this.graph = graph;
    }

    /**
     * Sets the title of the HTML table.
     * This is an optional attribute.
     *
     * @param title
     *            title text
     */
    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Runs at the closing tag, so the graph and title attributes are both set by then. Without a
     * graph nothing is added, and a title given alone is dropped.
     */
    @Override
    public int doEndTag() throws JspException {

        // The cast assumes this tag sits directly inside a PopChartTagLib tag; any other parent
        // throws ClassCastException.
        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        if (graph != null && title != null) {
            pagePopChartTagLib.addHTMLTable(graph, title);
        } else if (graph != null) {
            pagePopChartTagLib.addHTMLTable(graph);
        }
        return EVAL_PAGE;
    }

}
