package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the password option.
 *
 * @see PopChartTagLib
 */
public class Password extends BodyTagSupport {

    /**
     * The body is buffered so the password can be read from the text between the tags.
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

        // The password is passed untrimmed, so whitespace in the body becomes part of it.
        String password = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setPassword(password);

        return EVAL_PAGE;
    }
}
