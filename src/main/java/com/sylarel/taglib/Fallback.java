/*
 * Passes the tag body to the enclosing PopChartTagLib tag as its fallback option when the closing
 * tag is processed.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the fallback option.
 *
 * @see PopChartTagLib
 */
public class Fallback extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        // The text is taken as written, with no trimming, and an empty tag yields null.
        String fallback = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setFallback(fallback);

        return EVAL_PAGE;
    }

}
