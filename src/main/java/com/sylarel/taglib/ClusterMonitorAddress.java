/*
 * Forwards the text between the opening and closing tags to the enclosing PopChartTagLib tag as
 * the cluster monitor address option.
 */
package com.sylarel.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class handles the tag for setting the option ClusterMonitorAddress.
 *
 * @see PopChartTagLib
 */
public class ClusterMonitorAddress extends BodyTagSupport {

    @Override
    public int doStartTag() {
        // Asks the container to buffer the body instead of writing it to the page, so doEndTag can
        // read it as a string.
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {

        PopChartTagLib pagePopChartTagLib = (PopChartTagLib) this.getParent();

        BodyContent bodyContent = getBodyContent();

        String clusterMonitorAddress = bodyContent == null ? null : bodyContent.getString();
        pagePopChartTagLib.setClusterMonitorAddress(clusterMonitorAddress);

        return EVAL_PAGE;
    }
}
