/*
 * Starts a chart server as a child Java process for JUnit tests, learns its image, commport and
 * cluster monitor ports from the first output line that names them, and then collects every later
 * output line on a daemon thread. Tests clear the collected log before they act, then call
 * requests to group the logged lines into one string per request of a kind, polling until enough
 * have arrived. The log list is written by the reader thread and read by test threads, so both
 * sides go through its lock. Static helpers fetch bytes over HTTP, take the first src attribute
 * out of HTML, and check an image's format, size and top-left pixel.
 */
package com.sylarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.rules.ExternalResource;

/**
 * Runs the chart server stand-in (stubs/ChartServer.java) as a child process on free ports, with
 * the password "secret", and reads the requests it logs.
 */
public class ChartServerProcess extends ExternalResource {
    /**
     * Given to the child on its command line; tests pass it back when they save images on the
     * server or ask for the graphical log.
     */
    public static final String PASSWORD = "secret";

    /**
     * Holds only lines printed after the ready line; requests iterates it inside synchronized
     * (lines) so the reader thread cannot append mid-iteration.
     */
    private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    private Process process;
    /**
     * Set by before from the ready line and zero until then, so tests must not read them before
     * the rule has run.
     */
    public int imagePort, commport, monitorPort;

    @Override
    protected void before() throws IOException {
        // Starts the java launcher of the running JVM with the server program, three "0" arguments
        // and the password, and merges stderr into stdout so error output is read and logged as
        // well.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ChartServer.java",
            "0", "0", "0", PASSWORD).redirectErrorStream(true).start();
        // ISO-8859-1 maps every byte to a character, so no output the child prints can fail to
        // decode.
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.ISO_8859_1));
        // The matcher starts on an empty string and is reset onto each line in turn; the lines
        // read before the ready line are dropped, not logged.
        Matcher ready = Pattern.compile("image port (\\d+), commport (\\d+), cluster monitor (\\d+)").matcher("");
        for (String line = out.readLine(); !ready.reset(line).find(); line = out.readLine()) {
            if (line == null) throw new IOException("the chart server stand-in did not start");
        }
        // group() reads from the last reset, which is the ready line that ended the loop, e.g.
        // "image port 4100, commport 4101, cluster monitor 4102" gives 4100, 4101 and 4102.
        imagePort = Integer.parseInt(ready.group(1));
        commport = Integer.parseInt(ready.group(2));
        monitorPort = Integer.parseInt(ready.group(3));
        // Reading goes on in the background so the child's output pipe keeps draining while tests
        // run; the loop ends at end of stream or when reading fails after the process is
        // destroyed.
        Thread reader = new Thread(() -> {
            try {
                for (String line = out.readLine(); line != null; line = out.readLine()) lines.add(line);
            } catch (IOException e) {
                // the process ended
            }
        });
        // A daemon thread cannot keep the test JVM alive after the tests finish.
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    protected void after() {
        // Used as a class rule, so this runs once after the last test of the class.
        process.destroy();
    }

    public String serverAddress() {
        return "http://localhost:" + imagePort;
    }

    /**
     * Host and port with no scheme, the form the embedders take as a commport address.
     */
    public String commportAddress() {
        return "localhost:" + commport;
    }

    public void clear() {
        lines.clear();
    }

    /**
     * Waits up to five seconds for count requests of the kind ("commport", "image" or "monitor")
     * logged since the last clear, and returns each one's logged lines as "\nNAME value\n...".
     */
    public List<String> requests(String kind, int count) throws InterruptedException {
        // Polls 101 times with 100 sleeps of 50 ms, about five seconds, re-parsing the whole log
        // each time rather than keeping state between passes.
        for (int wait = 0; ; wait++) {
            List<String> found = new ArrayList<String>();
            StringBuilder current = null;
            // A request is a "--- kind ..." header line, its NAME value lines, then an empty line;
            // e.g. "--- commport 1", "WIDTH 300", "" yields "\nWIDTH 300\n", so callers can search
            // for "\n" + line + "\n".
            synchronized (lines) {
                for (String line : lines) {
                    if (line.startsWith("--- " + kind + " ")) {
                        current = new StringBuilder("\n");
                    } else if (line.isEmpty() && current != null) {
                        // A record counts only once its blank terminator has been logged, so a
                        // request still being printed is not returned half-written.
                        found.add(current.toString());
                        current = null;
                    } else if (current != null) {
                        current.append(line).append('\n');
                    }
                }
            }
            // After the last pass it returns whatever was found, which may be fewer than count
            // (callers' get(0) then fails) or more than count.
            if (found.size() >= count || wait == 100) return found;
            Thread.sleep(50);
        }
    }

    /** Reads an image, checking its format name, size and the colour of its first pixel. */
    public static void assertImage(byte[] bytes, String format, int width, int height, int rgb) throws Exception {
        // Wraps the bytes in an in-memory image stream, and the reader is chosen by sniffing its
        // content, not by the expected format.
        ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
        Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
        assertTrue("not an image", readers.hasNext());
        ImageReader reader = readers.next();
        // Compares names without case, so "gif" matches a reader reporting "GIF"; the failure
        // message shows the actual name.
        assertTrue(reader.getFormatName(), reader.getFormatName().equalsIgnoreCase(format));
        reader.setInput(input);
        BufferedImage image = reader.read(0);
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        // The mask drops alpha, and both sides become hex so a failure reads as colours, e.g.
        // 0x00FF00 shows as "ff00".
        assertEquals(Integer.toHexString(rgb), Integer.toHexString(image.getRGB(0, 0) & 0xFFFFFF));
    }

    /**
     * openStream reports an HTTP 404 as FileNotFoundException, which one test relies on to prove
     * nothing was saved.
     */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) bytes.write(b);
            return bytes.toByteArray();
        }
    }

    public static String src(String html) {
        int start = html.indexOf("src=\"") + 5;
        return html.substring(start, html.indexOf('"', start));
    }
}
