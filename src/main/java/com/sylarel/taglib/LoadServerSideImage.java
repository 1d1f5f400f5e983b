/*
 * Asks the enclosing PopChartTagLib tag to load a server side image named by the tag body, once
 * the closing tag is processed.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for loading a server side image.
 *
 * @see PopChartTagLib
 */
public class LoadServerSideImage extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        String serverSideImage = bodyContent == null ? null : bodyContent.getString();

        // The call is made even when the body is missing, and in that case the argument is null.
        pagePopChartTagLib.loadServerSideImage(serverSideImage);

        return EVAL_PAGE;
    }
}
