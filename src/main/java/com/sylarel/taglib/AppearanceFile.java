/*
 * Captures the tag body as text and passes it to the enclosing PopChartTagLib tag as the
 * appearance file once the closing tag is reached.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting a appearance file.
 *
 * @see PopChartTagLib
 */
public class AppearanceFile extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        // An empty tag gets no body content, so null is passed on to the parent unchanged.
        String appearanceFile = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setAppearanceFile(appearanceFile);

        return EVAL_PAGE;
    }
}
