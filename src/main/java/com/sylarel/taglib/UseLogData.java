package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <P><B>UseLogData</B> is an optional sub-tag for
 * PopChartTagLib that sets the values for the variable 
 * useLogData.</P>
 */
public class UseLogData extends BodyTagSupport {
    /**
     * Buffers the body so its text can be read in doEndTag.
     */
    public int doStartTag() {
      return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
      // The parent must be PopChartTagLib. A body of "true" in any casing enables log data, and
      // anything else disables it.
      PopChartTagLib parent = (PopChartTagLib) getParent();
      BodyContent body = getBodyContent();
      parent.setUseLogData(body == null ? null : body.getString());
      return EVAL_PAGE;
    }
}
