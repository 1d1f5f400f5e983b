/*
 * Tests PCISEmbedder against one chart server process: that a server list entry with its commport,
 * output options and graphical log reach the logged request, and the version string. It also tests
 * the static getServerInfo, which picks one entry from a list of servers at random.
 */
package com.sylarel.pcis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylarel.ChartServerProcess;

import org.junit.ClassRule;
import org.junit.Test;

public class PCISEmbedderTest {
    @ClassRule
    public static ChartServerProcess server = new ChartServerProcess();

    @Test
    public void requestsGoToTheListedServerWithTheSettingsMade() throws Exception {
        PCISEmbedder embedder = new PCISEmbedder();
        // An entry gives the server address, then its commport in parentheses, then a bracketed
        // and a braced number.
        embedder.setServerInfo(server.serverAddress() + "(" + server.commport + ")[1]{2}");
        embedder.setExtraPCISCommands("@_EXTRAPCIS");
        embedder.setOutputToFLASHWithFallback(true);
        embedder.setUseCommPortNever();
        embedder.setReturningGraphicalLog(ChartServerProcess.PASSWORD);
        String html = embedder.getEmbeddingHTML();
        assertTrue(html, html.startsWith("<img src=\"" + server.serverAddress() + "/?@_RTNHTML"));
        String request = server.requests("commport", 1).get(0);
        // Flash output with fallback logs as "IMGTYPE flash" with "FALLBACK strict", and the
        // graphical log adds "LOGgraph ".
        for (String line : new String[] {"IMGTYPE flash", "FALLBACK strict", "EXTRAPCIS ", "MAKEFULLREQUEST ", "LOGgraph "}) {
            assertTrue(line + " missing from" + request, request.contains("\n" + line + "\n"));
        }
        assertEquals("Corda5Embedder Version 5.1.1 (Build: 581)", embedder.getPCISEmbedderVersion());
    }

    @Test
    public void weightedChoiceSpansTheWholeServerList() {
        int first = 0, second = 0;
        for (int i = 0; i < 400; i++) {
            // The chosen entry comes back as name, host with any path ahead of the port, and a
            // number, comma-separated; e.g. "b(two.example:2004/x)[2]{3}" gives
            // "b,two.example/x:2004,2".
            String chosen = PCISEmbedder.getServerInfo("a(one.example:2002){1},b(two.example:2004/x)[2]{3}", false);
            if (chosen.equals("a,one.example:2002,1")) first++;
            if (chosen.equals("b,two.example/x:2004,2")) second++;
        }
        // Every draw must be one of the two entries, never anything else.
        assertEquals(400, first + second);
        // A statistical check: over 400 draws the {3} entry must come up more often than the {1}
        // entry, and the {1} entry at least once.
        assertTrue(first + " against " + second, first > 0 && second > first);
    }
}
