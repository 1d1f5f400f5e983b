/*
 * Drives CordaEmbedder, and PCISEmbedder in the saving tests, against one chart server process
 * shared by the whole class, checking the HTML each call returns and the NAME value lines the
 * server logs for each commport request. The log is cleared before every test, so requests sees
 * only that test's traffic. Most tests configure an embedder from the embedder helper, call
 * getEmbeddingHTML or an image method, then look for exact logged lines; a few build a bare
 * embedder to test a missing commport address or a cluster monitor.
 */
package com.sylarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sylarel.pcis.PCISEmbedder;

import static com.sylarel.ChartServerProcess.assertImage;
import static com.sylarel.ChartServerProcess.fetch;
import static com.sylarel.ChartServerProcess.src;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmbedderTest {
    /**
     * A class rule, so the server process starts once before the first test and is destroyed after
     * the last.
     */
    @ClassRule
    public static ChartServerProcess server = new ChartServerProcess();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void clearLog() {
        server.clear();
    }

    /**
     * Wires both addresses; tests that need a missing address or a cluster monitor build their own
     * embedder instead.
     */
    private CordaEmbedder embedder() {
        CordaEmbedder embedder = new CordaEmbedder();
        embedder.setServerAddress(server.serverAddress());
        embedder.setCommportAddress(server.commportAddress());
        return embedder;
    }

    @Test
    public void embedsChartWithEveryOption() throws Exception {
        CordaEmbedder embedder = embedder();
        embedder.setWidth(300);
        embedder.setHeight(200);
        embedder.setHTMLWidth("100%");
        embedder.setHTMLHeight("50%");
        embedder.setImageType(Corda5Embedder.SVG);
        embedder.setFallbackType(Corda5Embedder.STRICT);
        embedder.setBGColorStr("FF0000");
        embedder.setAppearanceFile("apfiles/bar.pcxml");
        embedder.setPCScript("title.settext(Sales 2026)");
        embedder.addPCXML("<Chart Version='4.0'/>");
        embedder.loadPCXML("models/pie.pcxml");
        embedder.loadCommandFile("cmds/run one.txt");
        embedder.setUseSVGTemplateFile("t.svg");
        embedder.setUserAgent("Mozilla/5.0 (X11)");
        embedder.setExtraHTMLAttributes("id='chart'");
        embedder.setExtraCTSCommands("@_EXTRAONE");
        embedder.setCacheImage(false);
        embedder.serverInfoAppendSlash(false);
        embedder.autoSwitchToPNG = false;
        embedder.makeFullRequest = true;

        // Each setter above should produce exactly one of the logged lines checked below.
        String html = embedder.getEmbeddingHTML();

        // No slash comes before "?@_RTNHTML" here, matching serverInfoAppendSlash(false); the
        // default output checked in clusterMonitorPicksTheServerAndCommport has "/?@_CACHE".
        assertTrue(html, html.startsWith("<img src=\"" + server.serverAddress() + "?@_RTNHTML"));
        assertTrue(html, html.endsWith("width=\"100%\" height=\"50%\" id='chart'>"));
        String request = server.requests("commport", 1).get(0);
        // Settings without a value still log a trailing space, e.g. "DONTCACHE " from
        // setCacheImage(false), "NOPNGAUTOSWITCH " from autoSwitchToPNG false and "EXTRAONE " from
        // the extra command "@_EXTRAONE"; loadCommandFile logs as LOADREQUEST.
        for (String line : new String[] {"SVRADDRESS " + server.serverAddress(), "FILE apfiles/bar.pcxml", "IMGTYPE svg",
                "DONTCACHE ", "WIDTH 300", "HEIGHT 200", "HTMLWIDTH 100%", "HTMLHEIGHT 50%", "BGCOLOR FF0000",
                "USESVGTEMPLATE t.svg", "EXTRAONE ", "PCSCRIPT title.settext(Sales 2026)", "PCXML <Chart Version='4.0'/>",
                "LOADPCXML models/pie.pcxml", "LOADREQUEST cmds/run one.txt", "USRAGENT Mozilla/5.0 (X11)",
                "FALLBACK strict", "NOSINFOSLASH ", "NOPNGAUTOSWITCH ", "MAKEFULLREQUEST "}) {
            // Surrounding the line with newlines makes it match a whole logged line, so "WIDTH
            // 300" cannot be satisfied by text inside "HTMLWIDTH 300".
            assertTrue(line + " missing from" + request, request.contains("\n" + line + "\n"));
        }
    }

    @Test
    public void missingOrInvalidCommportAddressComesBackAsErrorText() {
        CordaEmbedder embedder = new CordaEmbedder();
        embedder.setServerAddress(server.serverAddress());
        // Configuration errors come back as bold HTML text in place of the img tag, not as
        // exceptions.
        assertEquals("<b>ERROR: No commport address specified</b>", embedder.getEmbeddingHTML());
        // A port that is not a number makes the address invalid, giving the second message.
        embedder.setCommportAddress("localhost:port");
        assertEquals("<b>ERROR: Invalid commport address</b>", embedder.getEmbeddingHTML());
    }

    @Test
    public void imageDataIsAnImageOfTheRequestedTypeAndSize() throws Exception {
        CordaEmbedder embedder = embedder();
        embedder.setImageType(Corda5Embedder.GIF);
        embedder.setWidth(120);
        embedder.setHeight(80);
        embedder.setBGColorStr("00FF00");
        // The background colour fills the top-left pixel, so it shows that BGCOLOR reached the
        // rendered image.
        assertImage(embedder.getImageData(), "gif", 120, 80, 0x00FF00);
    }

    @Test
    public void savesImageOnTheAppServer() throws Exception {
        File dir = folder.getRoot();
        CordaEmbedder embedder = embedder();
        embedder.setWidth(50);
        embedder.setHeight(40);
        // With no image type set the saved file is a PNG with a white background.
        assertTrue(embedder.saveImageToAppServer(dir.getPath(), "chart.png"));
        assertImage(Files.readAllBytes(new File(dir, "chart.png").toPath()), "png", 50, 40, 0xFFFFFF);

        PCISEmbedder pcis = new PCISEmbedder();
        pcis.setServerAddress(server.serverAddress());
        pcis.setCommportAddress(server.commportAddress());
        pcis.setOutputToGIF();
        assertTrue(pcis.saveImageAsLocally("pcis.gif", dir.getPath()));
        // No size is set on the PCIS embedder, so the image has the 540 by 330 size the assertion
        // expects.
        assertImage(Files.readAllBytes(new File(dir, "pcis.gif").toPath()), "gif", 540, 330, 0xFFFFFF);

        // A target directory that does not exist makes the save return false rather than throw.
        assertFalse(embedder.saveImageToAppServer(new File(dir, "missing").getPath(), "chart.png"));
    }

    @Test
    public void savesImageOnTheChartServerAndShowsItLater() throws Exception {
        CordaEmbedder embedder = embedder();
        embedder.setBGColorStr("0000FF");
        // The return value is not checked; the 404 below is what shows the wrong password saved
        // nothing.
        embedder.saveImageToCordaServer("refused.png", "wrong");
        try {
            // "/?@_LOAD" plus a name asks the image port for a saved image.
            fetch(server.serverAddress() + "/?@_LOADrefused.png");
            throw new AssertionError("an image saved with a wrong password was kept");
        } catch (FileNotFoundException expected) {
            // 404: nothing was saved
        }

        embedder.saveImageToCordaServer("kept.png", ChartServerProcess.PASSWORD);
        // After loadServerSideImage the next embedding HTML points at the saved image, so its src
        // is fetched to check the blue background came back.
        embedder.loadServerSideImage("kept.png");
        assertImage(fetch(src(embedder.getEmbeddingHTML())), "png", 540, 330, 0x0000FF);

        PCISEmbedder pcis = new PCISEmbedder();
        pcis.setServerAddress(server.serverAddress());
        pcis.setCommportAddress(server.commportAddress());
        pcis.setBGColorStr("FFFF00");
        pcis.saveImageAsServerSide("pcis.png", ChartServerProcess.PASSWORD);
        pcis.retrieveImageServerSide("pcis.png");
        assertImage(fetch(src(pcis.getEmbeddingHTML())), "png", 540, 330, 0xFFFF00);
    }

    @Test
    public void clusterMonitorPicksTheServerAndCommport() throws Exception {
        CordaEmbedder embedder = new CordaEmbedder();
        // Only the monitor address is set, so the image and commport addresses must both come from
        // the monitor's answer.
        embedder.setClusterMonitorAddress("localhost:" + server.monitorPort);
        String html = embedder.getEmbeddingHTML();
        assertTrue(html, html.startsWith("<img src=\"" + server.serverAddress() + "/?@_CACHE"));
        // Exactly one monitor request is expected before the commport request, whose SVRADDRESS is
        // the image port address.
        assertEquals(1, server.requests("monitor", 1).size());
        assertTrue(server.requests("commport", 1).get(0).contains("\nSVRADDRESS " + server.serverAddress() + "\n"));
    }

    @Test(timeout = 60000)
    public void clusterWhoseCommportIsDownGivesUp() throws Exception {
        int deadPort;
        // Opening and at once closing a socket yields a port with nothing listening on it.
        try (ServerSocket dead = new ServerSocket(0)) {
            deadPort = dead.getLocalPort();
        }
        try (ServerSocket monitor = new ServerSocket(0)) {
            // A monitor that answers every connection with an HTTP/1.0 200 reply naming
            // "localhost:1" and the dead port; it reads once without parsing, and ends when the
            // monitor socket closes at the end of the try block.
            Thread answers = new Thread(() -> {
                while (true) {
                    try (Socket client = monitor.accept()) {
                        client.getInputStream().read(new byte[4096]);
                        client.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\nlocalhost:1,localhost:" + deadPort).getBytes());
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            answers.start();
            CordaEmbedder embedder = new CordaEmbedder();
            embedder.setClusterMonitorAddress("localhost:" + monitor.getLocalPort());
            // With no reachable commport the embedder gives up and returns null; the 60-second
            // timeout fails the test if it retries without end.
            assertNull(embedder.getEmbeddingHTML());
        }
    }

    @Test
    public void inlineDataReachTheServerAsSent() throws Exception {
        CordaEmbedder embedder = embedder();
        // The newline in the data is sent as <PCNL>, and the setData and setMapData calls are
        // joined on one OBJCMD line in call order, each field wrapped in <PCDELIM>.
        embedder.setData("graph", "a,1\nb,2");
        embedder.setMapData("map", "shape", "x,3");
        embedder.addObjectParamTag("name", "value");
        embedder.addHTMLTable("graph", "Sales");
        embedder.getEmbeddingHTML();
        String request = server.requests("commport", 1).get(0);
        assertTrue(request, request.contains("\nOBJCMD <PCDELIM>setdata</PCDELIM><PCDELIM>graph</PCDELIM><PCDELIM>a,1<PCNL>b,2</PCDELIM>"
            + "<PCDELIM>setmapdata</PCDELIM><PCDELIM>map</PCDELIM><PCDELIM>shape</PCDELIM><PCDELIM>x,3</PCDELIM>\n"));
        assertTrue(request, request.contains("\nOPTAG <PCDELIM>name</PCDELIM><PCDELIM>value</PCDELIM>\n"));
        assertTrue(request, request.contains("\nTABLEOBJECT <PCDELIM>graph</PCDELIM><PCDELIM>Sales</PCDELIM>\n"));
    }

    @Test
    public void loadCommandsReachTheServerOncePerRequest() throws Exception {
        CordaEmbedder embedder = embedder();
        embedder.loadData("graph", "data.csv");
        embedder.loadMapData("map", "shapes.csv", "append");
        embedder.setPCScript("title.settext(x)");
        // Three embeddings must each carry the load commands, so they are kept rather than used up
        // by the first request.
        for (int i = 0; i < 3; i++) embedder.getEmbeddingHTML();
        List<String> requests = server.requests("commport", 3);
        assertEquals(3, requests.size());
        for (String request : requests) {
            // Load commands are turned into script ahead of the embedder's own script, and
            // loadData without a method sends "replace".
            assertTrue(request, request.contains("\nPCSCRIPT graph.loadfile(data.csv,replace)map.loadmapfile(shapes.csv,append)title.settext(x)\n"));
        }
    }

    @Test
    public void databaseRowsReachTheServerAsScript() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after this connection closes, so
        // the embedder's own connection still finds the table.
        String url = "jdbc:h2:mem:sales;DB_CLOSE_DELAY=-1";
        try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
            connection.createStatement().execute("CREATE TABLE sales (region VARCHAR(20), amount INT)");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO sales VALUES (?, ?)");
            for (Object[] row : new Object[][] {{"east", 10}, {"west", 20}}) {
                insert.setString(1, (String) row[0]);
                insert.setInt(2, (Integer) row[1]);
                insert.executeUpdate();
            }
        }
        CordaEmbedder embedder = embedder();
        embedder.setDBQuery("graph", "org.h2.Driver", url, "sa", "", "SELECT region, amount FROM sales ORDER BY region");
        embedder.setMapDBQuery("map", "shape", "org.h2.Driver", url, "sa", "", "SELECT region, amount FROM sales ORDER BY region");
        embedder.getEmbeddingHTML();
        String request = server.requests("commport", 1).get(0);
        // H2 upper-cases unquoted column names, so the header row reads REGION and AMOUNT; rows
        // join cells with <PCTB> and end with <PCNL>, while the map form is "east,10;west,20;".
        assertTrue(request, request.contains("\nPCSCRIPT graph.SetData(REGION<PCTB>AMOUNT<PCNL>east<PCTB>10<PCNL>west<PCTB>20<PCNL>)"
            + "map.SetShapeValues(east,10;west,20;)\n"));
    }

    @Test
    public void graphicalLogSendsItsDefaultChartAndScript() throws Exception {
        CordaEmbedder embedder = embedder();
        // With the log on and a password set, the request carries "LOGgraph " then the PW line,
        // plus a default TimeLine chart and script the test did not set.
        embedder.useLogData = true;
        embedder.password = ChartServerProcess.PASSWORD;
        String html = embedder.getEmbeddingHTML();
        assertTrue(html, html.startsWith("<img src="));
        String request = server.requests("commport", 1).get(0);
        assertTrue(request, request.contains("\nLOGgraph \nPW secret\n"));
        assertTrue(request, request.contains("Type='TimeLine'"));
        assertTrue(request, request.contains("\nPCSCRIPT textbox.settext(So far there have been PCIS.totalHits hits) "
            + "timelinegraph.series(hits, PCIS.hitsByDaySeries)\n"));
    }

    @Test
    public void debugReportsInvalidAttributesAfterTheHtml() {
        CordaEmbedder embedder = embedder();
        // Debug mode keeps the img tag and appends one paragraph per problem: a bad image type, a
        // bad fallback, and a log request without a password.
        embedder.debugOn = true;
        embedder.setImageType("bmp");
        embedder.fallback = "sometimes";
        embedder.useLogData = true;
        String html = embedder.getEmbeddingHTML();
        assertTrue(html, html.startsWith("<img src="));
        assertTrue(html, html.contains("<p>Invalid imageType: bmp<br />"));
        assertTrue(html, html.contains("<p>Invalid fallback type: sometimes<br /></p>"));
        assertTrue(html, html.contains("<p>Graphical Log requests require a password to be set.</p>"));
    }

    @Test
    public void debugAddsNothingWhenAllIsValid() {
        CordaEmbedder embedder = embedder();
        embedder.debugOn = true;
        embedder.setImageType(Corda5Embedder.GIF);
        embedder.setFallbackType(Corda5Embedder.LOOSE);
        // Fetching image data first must not leave debug text behind, so the HTML still ends with
        // the img tag's ">".
        embedder.getImageData();
        String html = embedder.getEmbeddingHTML();
        assertTrue(html, html.startsWith("<img src=") && html.endsWith(">"));
    }
}
