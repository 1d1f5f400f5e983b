/*
 * Forwards the text between the opening and closing tags to the enclosing PopChartTagLib tag as
 * the InternalCommPortAddress option.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the option InternalCommPortAddress.
 *
 * @see PopChartTagLib
 */
public class InternalCommPortAddress extends BodyTagSupport {

    @Override
    public int doStartTag() {
        // Returning EVAL_BODY_BUFFERED makes the container collect the body into a BodyContent
        // instead of writing it straight to the page.
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        String internalCommPortAddress = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setInternalCommPortAddress(internalCommPortAddress);

        return EVAL_PAGE;
    }
}
