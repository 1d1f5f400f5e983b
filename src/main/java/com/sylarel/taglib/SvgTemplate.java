package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <P><B>SvgTemplate</B> is an optional sub-tag to 
 * PopChartTagLib that sets the values for the variable 
 * svgTemplate.</P>
 */
public class SvgTemplate extends BodyTagSupport {
  /**
   * Buffers the body so its text can be read in doEndTag.
   */
  public int doStartTag() {
    return EVAL_BODY_BUFFERED;
  }

  public int doEndTag() throws JspException {
    // The parent must be PopChartTagLib. A blank body is rejected by setSvgTemplate, so the
    // template stays unchanged.
    PopChartTagLib parent = (PopChartTagLib) getParent();
    BodyContent body = getBodyContent();
    parent.setSvgTemplate(body == null ? null : body.getString());
    return EVAL_PAGE;
  }
}
