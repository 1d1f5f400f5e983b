/*
 * Reads the buffered tag body and, when there is one, hands it to the enclosing PopChartTagLib tag
 * as the background color.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the Background Color.
 *
 * @see PopChartTagLib
 */
public class BgColor extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        String bgColor = bodyContent == null ? null : bodyContent.getString();
        // An empty tag skips the call, so the parent's background color is left untouched instead
        // of being given null.
        if (bgColor != null) {
            pagePopChartTagLib.setBgColor(bgColor);
        }

        return EVAL_PAGE;
    }
}
