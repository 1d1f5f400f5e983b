package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the option AppendServerInfoSlash.
 *
 * @see PopChartTagLib
 */
public class AppendServerInfoSlash extends BodyTagSupport {

    /**
     * Buffering the body lets doEndTag read the option value from the text between the tags.
     */
    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        // An empty tag has no body content, and null is passed on, which sets the flag.
        String appendServerInfoSlash = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setAppendServerInfoSlash(appendServerInfoSlash);

        return EVAL_PAGE;
    }
}
