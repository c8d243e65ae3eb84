/*
 * Tests the plug-in's HTTP endpoints through the example host's Jetty server, which is started
 * once for the class on a free port. One test checks that the public cache-clear endpoint empties
 * the AccountSuit cache. Others check that the save endpoint exports a session's report as an
 * attachment, and that the report cache service is refused. request opens a connection with the
 * given method, and body reads the reply whether it succeeded or failed.
 */
package com.fr.plugin;

import example.Host;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.*;

/** Jobs 14, 15 and 16 as the page reaches them: the plug-in's HTTP handlers and service, through the example host. */
public class WebTest extends DatabaseTest {

    /**
     * Shared by every test in the class; it is started in serve and stopped in stop.
     */
    private static Server server;
    private static String root;

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 makes Jetty bind a free port, which is then read back to build root.
        server = host.serve(0);
        root = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void clearCacheDropsTheCachedAccountSuit() throws Exception {
        insert("sys_account_suit", "id", "S1", "name", "Old name");
        assertEquals("Old name", call("AccountSuit", DB, "S1"));
        execute("update sys_account_suit set name = ? where id = ?", "New name", "S1");
        assertEquals("Old name", call("AccountSuit", DB, "S1"));

        // POST to the cache endpoint returns {"success":true}, after which AccountSuit reads the
        // new name from the table.
        HttpURLConnection answer = request("POST", "/plugin/public/" + host.id() + "/cache/clear");
        assertEquals(200, answer.getResponseCode());
        assertEquals("{\"success\":true}", body(answer));
        assertEquals("New name", call("AccountSuit", DB, "S1"));
    }

    @Test
    public void saveExportsTheSessionReportInTheFormat() throws Exception {
        // Host.SESSION_ID names a known session. The format decides the extension of the
        // attachment name, here FinalAccounts.pdf.
        HttpURLConnection answer = request("GET", "/plugin/public/" + host.id() + "/save/file?sessionID=" + Host.SESSION_ID + "&format=pdf");
        assertEquals(200, answer.getResponseCode());
        assertEquals("attachment; filename=\"FinalAccounts.pdf\"", answer.getHeaderField("Content-Disposition"));
        assertEquals("{\"success\":true}", body(answer));
    }

    @Test
    public void saveOfAnUnknownSessionIsAnError() throws Exception {
        // For an unknown session, the reply is 500 with no attachment header and a JSON body
        // holding the exception's simple name and message.
        HttpURLConnection answer = request("GET", "/plugin/public/" + host.id() + "/save/file?sessionID=nobody&format=pdf");
        assertEquals(500, answer.getResponseCode());
        assertNull(answer.getHeaderField("Content-Disposition"));
        assertEquals("{\"error\":\"IllegalArgumentException\",\"message\":\"no such session\"}", body(answer));
    }

    @Test
    public void cacheServiceIsRefusedByTheLicence() throws Exception {
        HttpURLConnection answer = request("GET", "/report?op=cache");
        assertEquals(500, answer.getResponseCode());
        assertEquals("{\"error\":\"RegistEditionException\",\"message\":\"the licence does not grant PrintExport\"}", body(answer));
    }

    @Test
    public void cacheServiceOfASessionIsRefusedInTheSessionForm() throws Exception {
        // With a session id, the refusal message refers to the session's licence instead of the
        // server's.
        HttpURLConnection answer = request("GET", "/report?op=cache&sessionID=" + Host.SESSION_ID);
        assertEquals(500, answer.getResponseCode());
        assertEquals("{\"error\":\"RegistEditionException\",\"message\":\"the licence of this session does not grant PrintExport\"}",
                body(answer));
    }

    /**
     * HttpURLConnection connects lazily, so the request is sent when the caller first asks for the
     * response code or body.
     */
    private static HttpURLConnection request(String method, String path) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(root + path).openConnection();
        con.setRequestMethod(method);
        return con;
    }

    private static String body(HttpURLConnection con) throws Exception {
        // For status 400 and above, getInputStream throws IOException, so the error stream is read
        // instead.
        try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
             Scanner text = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter reads the whole body as one token. An empty body gives ""
            // instead of throwing.
            return text.useDelimiter("\\A").hasNext() ? text.next() : "";
        }
    }
}
