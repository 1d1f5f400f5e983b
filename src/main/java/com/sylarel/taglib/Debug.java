/*
 * Passes the tag body to the enclosing PopChartTagLib tag as its debug setting when the closing
 * tag is processed.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting debugging.
 *
 * @see PopChartTagLib
 */
public class Debug extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        // getParent returns the directly enclosing tag; if that is not a PopChartTagLib, the cast
        // throws ClassCastException.
        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        String debug = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setDebug(debug);

        return EVAL_PAGE;
    }
}
