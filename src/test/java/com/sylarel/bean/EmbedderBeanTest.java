/*
 * Tests the JavaBean wrappers CordaEmbedderBean and PCISEmbedderBean, which take numbers and
 * colours as strings, against one chart server process, checking the HTML, the logged commport
 * request, image bytes and saved files. The log is cleared before every test so each sees only its
 * own requests. It also checks that a bean holding an HTML table can be Java-serialized, and that
 * missing settings give the beans' error text, one missing setting at a time.
 */
package com.sylarel.bean;

import static com.sylarel.ChartServerProcess.assertImage;
import static com.sylarel.ChartServerProcess.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylarel.ChartServerProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmbedderBeanTest {
    @ClassRule
    public static ChartServerProcess server = new ChartServerProcess();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void clearLog() {
        server.clear();
    }

    @Test
    public void beanSettingsReachTheServer() throws Exception {
        CordaEmbedderBean bean = new CordaEmbedderBean();
        bean.setExternalServerAddress(server.serverAddress());
        bean.setInternalCommPortAddress(server.commportAddress());
        bean.setAppearanceFile("apfiles/line.pcxml");
        // Sizes are given as strings and reach the server as plain numbers, e.g. "200" logs as
        // "WIDTH 200".
        bean.setWidth("200");
        bean.setHeight("100");
        bean.setBgColor("FF00FF");
        bean.setPcScript("title.settext(bean)");
        bean.setImageType("gif");
        String html = bean.getEmbeddingHTML();
        assertTrue(html, html.startsWith("<img src=\"" + server.serverAddress() + "/?@_CACHE"));
        String request = server.requests("commport", 1).get(0);
        // These lines must appear consecutively in this order; DONTCACHE appears even though this
        // test never sets caching.
        assertTrue(request, request.contains("\nFILE apfiles/line.pcxml\nIMGTYPE gif\nDONTCACHE \nWIDTH 200\nHEIGHT 100\n"));
        assertTrue(request, request.contains("\nPCSCRIPT title.settext(bean)\n"));

        // The image bytes, the app-server file and the server-side copy must all show the same 200
        // by 100 magenta GIF.
        assertImage(bean.getImageData(), "gif", 200, 100, 0xFF00FF);
        bean.saveImageToAppServer(folder.getRoot().getPath(), "bean.gif");
        assertImage(Files.readAllBytes(new File(folder.getRoot(), "bean.gif").toPath()), "gif", 200, 100, 0xFF00FF);
        bean.saveImageToCordaServer("bean.gif", ChartServerProcess.PASSWORD);
        assertImage(fetch(server.serverAddress() + "/?@_LOADbean.gif"), "gif", 200, 100, 0xFF00FF);
    }

    @Test
    public void beanWithAnHTMLTableCanBeKeptInASession() throws Exception {
        CordaEmbedderBean bean = new CordaEmbedderBean();
        bean.addHTMLTable("graph", "Sales");
        // writeObject throws if anything the bean holds cannot be serialized, so reaching the end
        // without an exception is the check.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(bean);
    }

    @Test
    public void pcisBeanUsesTheServerInfoAndSavesLocally() throws Exception {
        PCISEmbedderBean bean = new PCISEmbedderBean();
        bean.setServerInfo(server.serverAddress());
        // The commport is given as a bare port number, with the host taken from the server info.
        bean.setCommPort(Integer.toString(server.commport));
        bean.setAppearanceFile("apfiles/pie.pcxml");
        bean.setHTMLWidth("80%");
        bean.setOutputToPNG(true);
        String html = bean.getEmbeddingHTML();
        assertTrue(html, html.startsWith("<img src=\"" + server.serverAddress() + "/?@_CACHE") && html.contains("width=\"80%\""));
        // File name comes first, then directory; with no size set the PNG is 540 by 330 and white.
        bean.setSaveImageAsLocally("pcis.png", folder.getRoot().getPath());
        assertImage(Files.readAllBytes(new File(folder.getRoot(), "pcis.png").toPath()), "png", 540, 330, 0xFFFFFF);
    }

    @Test
    public void missingSettingsComeBackAsTheBeansErrorText() {
        CordaEmbedderBean bean = new CordaEmbedderBean();
        // The server address is checked first, then the commport address, then the appearance
        // file, each message naming the first setting missing; the last message has no "<br />".
        assertEquals("Image Cannot be created because of an error:<br />"
            + "(clusterMonitorAddress, externalServerAddress, or serverInfo property not set).", bean.getEmbeddingHTML());
        bean.setExternalServerAddress(server.serverAddress());
        assertEquals("Image Cannot be created because of an error:<br />(internalCommPortAddress property not set).",
            bean.getEmbeddingHTML());
        bean.setInternalCommPortAddress(server.commportAddress());
        assertEquals("Image Cannot be created because of an error (appearanceFile not set).", bean.getEmbeddingHTML());
    }
}
