package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <P><B>Width</B> is an optional sub-tag for
 * PopChartTagLib that sets the values for the variable 
 * width.</P>
 */
public class Width extends BodyTagSupport {
    /**
     * Buffers the body so its text can be read in doEndTag.
     */
    public int doStartTag() {
      return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
      // The body is parsed as an integer, so surrounding whitespace or newlines make parseInt fail
      // and the width is silently kept.
      PopChartTagLib parent = (PopChartTagLib) getParent();
      BodyContent body = getBodyContent();
      parent.setWidth(body == null ? null : body.getString());
      return EVAL_PAGE;
    }
}
