/*
 * Forwards the tag body text to the enclosing PopChartTagLib tag as the HTML height, as an
 * unparsed string.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the HTML height.
 *
 * @see PopChartTagLib
 */
public class HtmlHeight extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        // No numeric check happens here, so whatever text sits in the body, whitespace included,
        // reaches the parent.
        String htmlHeight = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setHtmlHeight(htmlHeight);

        return EVAL_PAGE;
    }
}
