package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the height of the graph.
 *
 * @see PopChartTagLib
 */
public class Height extends BodyTagSupport {

    /**
     * The body is buffered so the height can be read as text rather than as a number attribute.
     */
    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        // Get the parent Tag: getParent makes only sense when tags are nested
        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        // The height is forwarded as a string; no parsing or range check happens here.
        String height = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setHeight(height);

        return EVAL_PAGE;
    }
}
