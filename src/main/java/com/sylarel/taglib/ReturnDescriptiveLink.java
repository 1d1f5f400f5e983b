package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/** 
 * <P><B>ReturnDescriptiveLink</B> is an optional sub-tag for
 * PopChartTagLib that sets the values for the variable 
 * returnDescriptiveLink.</P>
 */
public class ReturnDescriptiveLink extends BodyTagSupport {
  /**
   * Buffering makes the body text available from getBodyContent in doEndTag.
   */
  public int doStartTag() {
    return EVAL_BODY_BUFFERED;
  }

  public int doEndTag() throws JspException {
    // This tag must be directly nested inside a PopChartTagLib; otherwise the cast fails.
    PopChartTagLib parent = (PopChartTagLib) getParent();
    BodyContent body = getBodyContent();
    // An empty tag has no body content and passes null, which enables the link, as "true" does;
    // any other text turns it off.
    parent.setReturnDescriptiveLink(body == null ? null : body.getString());
    return EVAL_PAGE;
  }
}
