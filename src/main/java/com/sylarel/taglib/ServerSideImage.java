package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <P><B>ServerSideImage</B> is an optional sub-tag for
 * PopChartTagLib that passes its body to the parent's
 * loadServerSideImage method.</P>
 */
public class ServerSideImage extends BodyTagSupport {
    /**
     * Buffers the body so its text can be read in doEndTag.
     */
    public int doStartTag() {
      return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
      // The direct parent must be a PopChartTagLib, or the cast throws.
      PopChartTagLib parent = (PopChartTagLib) getParent();
      BodyContent body = getBodyContent();
      String tempString = body == null ? null : body.getString();
      // Null is skipped here, while blank text is also rejected by loadServerSideImage itself.
      if (tempString != null) {
        parent.loadServerSideImage(tempString);
      }
      return EVAL_PAGE;
    }
}
