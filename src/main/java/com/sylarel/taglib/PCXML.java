package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for adding the PCXML.
 *
 * @see PopChartTagLib
 */
public class PCXML extends BodyTagSupport {

    String source = null;

    @Override
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Sets the source of the PCXML.
     *
     * @param source
     *            source where the PCXML can be loaded
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Both branches can run: inline PCXML is added first, then the source is loaded, so the loaded
     * PCXML comes after the inline content.
     */
    @Override
    public int doEndTag() throws JspException {
        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();
        BodyContent bodyContent = getBodyContent();

        // Add the PCXML. An empty tag has no body content, and only the source is loaded.
        String pcxml = bodyContent == null ? null : bodyContent.getString();
        // Whitespace-only bodies are not empty, so they are still added as PCXML.
        if (pcxml != null && pcxml.length() > 0) {
            pagePopChartTagLib.addPCXML(pcxml);
        }

        // Load the PCXML
        if (source != null && source.length() > 0) {
            pagePopChartTagLib.loadPCXML(source);
        }

        return EVAL_PAGE;
    }
}
