/*
 * Passes the buffered tag body to the enclosing PopChartTagLib tag as the image type setting.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the image type.
 *
 * @see PopChartTagLib
 */
public class ImageType extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        // An empty or self-closing tag produces no body content, so null is passed to the parent
        // unchanged.
        String imageType = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setImageType(imageType);

        return EVAL_PAGE;
    }
}
