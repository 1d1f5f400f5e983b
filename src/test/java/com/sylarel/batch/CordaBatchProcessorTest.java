/*
 * Runs CordaBatchProcessor, whose constructor carries out the whole job, on XML job files written
 * into a temporary folder against one chart server process, and checks the images it saves and the
 * commport requests it logs. A job's CHART element holds chart settings and save commands, and
 * each save command sends its own request with the same settings. Another test captures System.out
 * to check the messages for no arguments, an unknown option and a missing file.
 */
package com.sylarel.batch;

import static com.sylarel.ChartServerProcess.assertImage;
import static com.sylarel.ChartServerProcess.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylarel.ChartServerProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CordaBatchProcessorTest {
    @ClassRule
    public static ChartServerProcess server = new ChartServerProcess();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runsEachChartsCommandsInOrderAndSavesTheImages() throws Exception {
        File dir = folder.getRoot();
        File job = new File(dir, "job.xml");
        // Three save elements give three commport requests; the inline DATA comes before the DATA
        // with a SOURCE in the file.
        Files.write(job.toPath(), ("<?xml version=\"1.0\"?>\n<CHART>\n  <WIDTH>200</WIDTH>\n  <HEIGHT>150</HEIGHT>\n"
            + "  <BGCOLOR>00FFFF</BGCOLOR>\n  <RETURNDESCRIPTIVELINK>true</RETURNDESCRIPTIVELINK>\n"
            + "  <PCXML><Chart Version='4.0'><Graph Name='graph'/></Chart></PCXML>\n"
            + "  <DATA GRAPH=\"graph\">a,1</DATA>\n  <DATA GRAPH=\"graph\" SOURCE=\"data.csv\" METHOD=\"replace\"/>\n"
            + "  <SAVEIMAGETOAPPSERVER>" + dir + "/first.png</SAVEIMAGETOAPPSERVER>\n"
            + "  <SAVEIMAGETOCORDASERVER>batch.png</SAVEIMAGETOCORDASERVER>\n"
            + "  <SAVEIMAGETOAPPSERVER>" + dir + "/second.png</SAVEIMAGETOAPPSERVER>\n</CHART>\n").getBytes(StandardCharsets.US_ASCII));

        // The constructor runs the job before returning; "-language DE" reaches the server as
        // "TDREQUIRED DE" and "-pw" is used for the save on the chart server.
        new CordaBatchProcessor(new String[] {"-externalServerAddress", server.serverAddress(), "-internalCommPortAddress",
            server.commportAddress(), "-language", "DE", "-pw", ChartServerProcess.PASSWORD, job.getPath()});

        for (String name : new String[] {"first.png", "second.png"}) {
            // Both app-server saves, made before and after the server-side save, hold the same 200
            // by 150 cyan chart.
            assertImage(Files.readAllBytes(new File(dir, name).toPath()), "png", 200, 150, 0x00FFFF);
        }
        // The server-side save can be fetched back through "/?@_LOAD" with the same settings.
        assertImage(fetch(server.serverAddress() + "/?@_LOADbatch.png"), "png", 200, 150, 0x00FFFF);
        List<String> requests = server.requests("commport", 3);
        assertEquals(3, requests.size());
        for (String request : requests) {
            // Each request lists the sourced data as PCSCRIPT before PCXML and the inline data's
            // OBJCMD, though the inline DATA comes first in the job file.
            assertTrue(request, request.contains("\nPCSCRIPT graph.loadfile(data.csv,replace)\n"
                + "PCXML <Chart Version='4.0'><Graph Name='graph'/></Chart>\n"
                + "OBJCMD <PCDELIM>setdata</PCDELIM><PCDELIM>graph</PCDELIM><PCDELIM>a,1</PCDELIM>\nTDREQUIRED DE\n"));
        }
    }

    /**
     * The timeout fails the test if a comment after the root element stops the run from finishing.
     */
    @Test(timeout = 30000)
    public void jobEndingWithAShortCommentIsRun() throws Exception {
        File job = new File(folder.getRoot(), "job.xml");
        File image = new File(folder.getRoot(), "chart.png");
        Files.write(job.toPath(), ("<CHART><SAVEIMAGETOAPPSERVER>" + image + "</SAVEIMAGETOAPPSERVER></CHART>\n<!-- end -->\n")
            .getBytes(StandardCharsets.US_ASCII));
        new CordaBatchProcessor(new String[] {"-externalServerAddress", server.serverAddress(), "-internalCommPortAddress",
            server.commportAddress(), job.getPath()});
        // A chart with no settings is saved at 540 by 330 with a white background.
        assertImage(Files.readAllBytes(image.toPath()), "png", 540, 330, 0xFFFFFF);
    }

    @Test
    public void printsTheUsageWithoutArgumentsAndReportsAnUnknownOptionOrAMissingFile() {
        // System.out is swapped for a buffer and restored in finally, so later tests print to the
        // console even if an assertion fails.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            new CordaBatchProcessor(new String[0]);
            assertTrue(out.toString(), out.toString().startsWith("Usage: CordaBatchProcessor <options> <source files>"));
            out.reset();
            // The unknown option is reported on its own, before the job file is looked at.
            new CordaBatchProcessor(new String[] {"-colour", "job.xml"});
            assertTrue(out.toString(), out.toString().startsWith("Unknown argument type '-colour' -- Check your command line."));
            out.reset();
            // A missing job file is reported as a printed message rather than thrown.
            new CordaBatchProcessor(new String[] {"missing.xml"});
            assertTrue(out.toString(), out.toString().startsWith("Error: Processing file 'missing.xml'"));
        } finally {
            System.setOut(console);
        }
    }
}
