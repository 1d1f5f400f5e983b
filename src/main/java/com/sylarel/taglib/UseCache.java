package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/** 
 * <P>The <B>UseCache</B> is an optional sub-tag of PopChartTagLib
 * that sets the values for the variable useCache.</P>
 */
public class UseCache extends BodyTagSupport {
    /**
     * Buffers the body so its text can be read in doEndTag.
     */
    public int doStartTag() {
      return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
      // The parent must be PopChartTagLib. The body text is parsed as a boolean, where "true" or
      // null enables it.
      PopChartTagLib parent = (PopChartTagLib) getParent();
      BodyContent body = getBodyContent();
      parent.setUseCache(body == null ? null : body.getString());
      return EVAL_PAGE;
    }
}
