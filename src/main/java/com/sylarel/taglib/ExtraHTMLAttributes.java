/*
 * Hands the tag body to the enclosing PopChartTagLib tag as extra HTML attributes, read once the
 * closing tag is reached.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the ExtraHTMLAttributes.
 *
 * @see PopChartTagLib
 */
public class ExtraHTMLAttributes extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        // A tag used outside any enclosing tag has a null parent, so the setter call below would
        // throw NullPointerException.
        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        String extraHTMLAttributes = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setExtraHTMLAttributes(extraHTMLAttributes);

        return EVAL_PAGE;
    }
}
