/*
 * Forwards the tag body text to the enclosing PopChartTagLib tag as the HTML width, without
 * parsing it.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the HTML width.
 *
 * @see PopChartTagLib
 */
public class HtmlWidth extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        // The cast assumes the tag is nested directly inside a PopChartTagLib tag, and any other
        // parent throws ClassCastException.
        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        String htmlWidth = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setHtmlWidth(htmlWidth);

        return EVAL_PAGE;
    }
}
