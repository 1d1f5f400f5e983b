package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <P>The <B>SetData</B> sub-tag adds an HTML table to the parent
 * PopChartTagLib, either from the graph alone or from the graph
 * together with the given data.</P>
 */
public class SetData extends TagSupport {
    /**
     * The graph the HTML table is built for.
     */
    String graph;

    /**
     * The data values to use
     */
    String data;

    /**
     * Attributes are set through setGraph and setData before doEndTag runs.
     */
    public SetData() {
      super();
    }

    public void setGraph(String graph) {
      this.graph = graph;
    }

    public void setData(String data) {
      this.data = data;
    }

    /**
     * This tag needs a PopChartTagLib as its direct parent. Without a graph, nothing is added,
     * even when data is given.
     */
    public int doEndTag() throws JspException {
      PopChartTagLib parent = (PopChartTagLib) getParent();

      if (graph != null && data != null) {
        // The data string is passed in the appearanceFile position of addHTMLTable.
        parent.addHTMLTable(graph, data);
      } else if (graph != null) {
        parent.addHTMLTable(graph);
      }
      return EVAL_PAGE;
    }

}
