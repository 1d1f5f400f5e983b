/*
 * Passes the tag body to the enclosing PopChartTagLib tag as the language option once the closing
 * tag is reached.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the language option.
 *
 * @see PopChartTagLib
 */
public class Language extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        // The body is not trimmed, so line breaks around the value in the page stay part of the
        // string.
        String language = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setLanguage(language);

        return EVAL_PAGE;
    }
}
