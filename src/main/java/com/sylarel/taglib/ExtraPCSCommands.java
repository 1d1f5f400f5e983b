/*
 * Forwards the buffered tag body to the enclosing PopChartTagLib tag as the ExtraPCSCommands
 * option.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the option ExtraPCSCommands.
 *
 * @see PopChartTagLib
 */
public class ExtraPCSCommands extends BodyTagSupport {

    @Override
    public int doStartTag() {
        // Buffering keeps the body out of the page output and makes it available through
        // getBodyContent in doEndTag.
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        String extraPCSCommands = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setExtraPCSCommands(extraPCSCommands);

        return EVAL_PAGE;
    }
}
