/*
 * Hands the buffered tag body to the enclosing PopChartTagLib tag as its PcScript option.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the PcScript option.
 *
 * @see PopChartTagLib
 */
public class PcScript extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();
        String pcScript = bodyContent == null ? null : bodyContent.getString();
        // Both a missing body and an empty string are skipped, so an empty tag makes no call and
        // leaves the parent's PcScript setting as it was.
        if (pcScript != null && pcScript.length() > 0) {
            pagePopChartTagLib.setPcScript(pcScript);
        }

        return EVAL_PAGE;
    }
}
