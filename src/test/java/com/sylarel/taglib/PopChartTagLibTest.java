/*
 * Tests the popChart JSP tag library by writing a one-page web app with the tags into a temporary
 * folder, serving it from an embedded Jetty with the Jasper JSP engine on a free port, and
 * fetching the page one or more times. It then checks the rendered img tag and the commport
 * requests logged by the chart server process. The log is cleared before each test, and each view
 * runs the tags again, so two views give two requests.
 */
package com.sylarel.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylarel.ChartServerProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Serves JSP pages that use the tag library from Jetty, against the chart server stand-in. */
public class PopChartTagLibTest {
    @ClassRule
    public static ChartServerProcess server = new ChartServerProcess();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void clearLog() {
        server.clear();
    }

    /** Serves the tags in a page and returns what each of the given number of views shows. */
    private List<String> view(String tags, int views) throws Exception {
        // A fresh folder for each call keeps the pages of different tests apart.
        File webapp = folder.newFolder();
        // The given tags are nested inside one popChart element that carries both server addresses
        // as attributes.
        String page = "<%@ taglib uri=\"urn:com.sylarel:popchart\" prefix=\"pc\" %>\n<pc:popChart externalServerAddress=\""
            + server.serverAddress() + "\" internalCommPortAddress=\"" + server.commportAddress() + "\">" + tags + "</pc:popChart>";
        Files.write(new File(webapp, "index.jsp").toPath(), page.getBytes(StandardCharsets.UTF_8));
        // Port 0 makes Jetty bind a free port, read back from the connector below.
        Server jetty = new Server(0);
        WebAppContext context = new WebAppContext(webapp.getPath(), "/");
        // the descriptor is found where a container finds it in the jar: META-INF of the class path
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/classes/");
        // Jasper reads this attribute for the manager it uses to create servlet and tag handler
        // instances.
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        // The initializer starts Jasper when the context starts, so index.jsp is compiled and
        // served.
        context.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
        jetty.setHandler(context);
        jetty.start();
        try {
            List<String> shown = new ArrayList<String>();
            String address = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/index.jsp";
            for (int i = 0; i < views; i++) {
                // trim drops the whitespace the directive line and page text leave around the img
                // tag.
                shown.add(new String(ChartServerProcess.fetch(address), StandardCharsets.UTF_8).trim());
            }
            return shown;
        } finally {
            // Stopping in finally frees the port and Jetty's threads even if a fetch fails.
            jetty.stop();
        }
    }

    @Test
    public void pageShowsTheChartAndASecondViewSendsTheSameRequest() throws Exception {
        List<String> shown = view("<pc:appearanceFile>apfiles/bar.pcxml</pc:appearanceFile><pc:width>300</pc:width>"
            + "<pc:height>200</pc:height><pc:pcScript>title.settext(Hello)</pc:pcScript><pc:data graph=\"graph\">a,1</pc:data>", 2);
        // The src is the server address, "/?@_CACHE" and digits, followed only by the width and
        // height attributes.
        assertTrue(shown.get(0), shown.get(0).matches("<img src=\"" + server.serverAddress() + "/\\?@_CACHE\\d+\" width=\"300\" height=\"200\">"));
        List<String> requests = server.requests("commport", 2);
        assertTrue(requests.get(0), requests.get(0).contains("\nFILE apfiles/bar.pcxml\nWIDTH 300\nHEIGHT 200\n"
            + "PCSCRIPT title.settext(Hello)\nOBJCMD <PCDELIM>setdata</PCDELIM><PCDELIM>graph</PCDELIM><PCDELIM>a,1</PCDELIM>\n"));
        // The second view must send exactly the same request, so settings and data from the first
        // view do not pile up.
        assertEquals(requests.get(0), requests.get(1));
    }

    @Test
    public void emptySubTagsKeepTheirDefaults() throws Exception {
        // Empty sub-tags must leave the defaults: width 540, language EN, and no DONTCACHE, so
        // caching stays on.
        String shown = view("<pc:appearanceFile>apfiles/bar.pcxml</pc:appearanceFile><pc:returnDescriptiveLink/><pc:pcScript/>"
            + "<pc:serverSideImage/><pc:svgTemplate/><pc:useCache/><pc:useLogData/><pc:userAgent/><pc:width/>", 1).get(0);
        assertTrue(shown, shown.startsWith("<img src="));
        String request = server.requests("commport", 1).get(0);
        assertTrue(request, request.contains("\nWIDTH 540\n") && request.contains("\nTDREQUIRED EN\n") && !request.contains("DONTCACHE"));
    }

    @Test
    public void pcxmlTagWithSourceOnlyAndSetDataTag() throws Exception {
        // A pcxml tag with only a source sends LOADPCXML, and setData with attributes gives the
        // same OBJCMD as a data tag with a body.
        view("<pc:pcxml source=\"models/pie.pcxml\"/><pc:setData graph=\"graph\" data=\"b,2\"/>", 1);
        String request = server.requests("commport", 1).get(0);
        assertTrue(request, request.contains("\nLOADPCXML models/pie.pcxml\n"));
        assertTrue(request, request.contains("\nOBJCMD <PCDELIM>setdata</PCDELIM><PCDELIM>graph</PCDELIM><PCDELIM>b,2</PCDELIM>\n"));
    }
}
