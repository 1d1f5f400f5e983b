/*
 * Asks the enclosing PopChartTagLib tag to load a PCXML template whose reference is given as the
 * tag body.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for loading a PCXML template.
 *
 * @see PopChartTagLib
 */
public class LoadPCXML extends BodyTagSupport {

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        String pcxmlTemplate = bodyContent == null ? null : bodyContent.getString();

        // There is no length check before this call, so an empty or missing body still reaches
        // loadPCXML.
        pagePopChartTagLib.loadPCXML(pcxmlTemplate);

        return EVAL_PAGE;
    }

}
