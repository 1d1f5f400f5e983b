/*
 * Loads a command file through the enclosing PopChartTagLib tag, taking the file reference from
 * the tag body.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for loading a command file.
 *
 * @see PopChartTagLib
 */
public class CommandFile extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        String commandFile = bodyContent == null ? null : bodyContent.getString();

        // The body is passed exactly as written, including any surrounding whitespace, because it
        // is not trimmed here.
        pagePopChartTagLib.loadCommandFile(commandFile);

        return EVAL_PAGE;
    }
}
