package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <P>The <B>SetData</B> sub-tag sets the data of a graph in the parent
 * PopChartTagLib.</P>
 */
public class SetData extends TagSupport {
    /**
     * The graph whose data is set.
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
     * This tag needs a PopChartTagLib as its direct parent. Without a graph or data, nothing is
     * set.
     */
    public int doEndTag() throws JspException {
      PopChartTagLib parent = (PopChartTagLib) getParent();

      parent.setData(graph, data);
      return EVAL_PAGE;
    }

}
