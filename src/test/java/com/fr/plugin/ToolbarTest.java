/*
 * Checks the designer toolbar items end to end, from what the example host creates for the
 * "toolbar-item" extension point down to the script served over HTTP. For each item, the test
 * checks its class, its label, its button's text, its icon bytes and the function its click calls.
 * It then looks for a served script that defines that function and refers to the expected plug-in
 * URL. The host's HTTP server is started on a free port and stopped in a finally block.
 */
package com.fr.plugin;

import com.fanruan.api.report.SundryKit;
import com.fr.design.fun.impl.AbstractToolbarItem;
import com.fr.plugin.toolBar.ui.ClearCacheToolbarUI;
import com.fr.plugin.toolBar.ui.SaveToolbarUI;
import com.fr.report.fun.impl.AbstractExtensionButton;
import com.fr.stable.fun.impl.AbstractJavaScriptFileHandler;
import com.fr.stable.web.Repository;
import example.Host;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.*;

/** Jobs 14 and 15 up to the page: the designer's toolbar items, their buttons and the script files behind them. */
public class ToolbarTest {

    /** Per toolbar item: its name in the locale file, the page function its click calls and the handler that function calls. */
    private static final Object[][] EXPECTED = {
            {ClearCacheToolbarUI.class, "清除缓存", "clearCache", "/cache/clear"},
            {SaveToolbarUI.class, "保存", "save", "/save/file"},
    };

    /**
     * Items are matched to EXPECTED by position, so the host must create them in the same order as
     * the table rows.
     */
    @Test
    public void bothItemsLoadNameIconAndClickScriptWhoseFunctionIsServed() throws Exception {
        Host host = new Host();
        List<AbstractToolbarItem> items = host.created("toolbar-item", AbstractToolbarItem.class);
        assertEquals(EXPECTED.length, items.size());
        // Port 0 lets the operating system choose a free port, and the actual port is read back
        // from the first Jetty connector.
        Server server = host.serve(0);
        try {
            String root = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            for (int i = 0; i < EXPECTED.length; i++) {
                AbstractToolbarItem item = items.get(i);
                String function = (String) EXPECTED[i][2];
                assertEquals(EXPECTED[i][0], item.getClass());
                assertEquals(EXPECTED[i][1], item.nameForWidget());

                // Instantiates the widget class reflectively, which needs an accessible
                // no-argument constructor.
                AbstractExtensionButton button = (AbstractExtensionButton) item.classForWidget().newInstance();
                assertEquals(EXPECTED[i][1], button.getText());
                // The expected icon is read from the classpath at the item's icon path and must
                // equal the bytes SundryKit returns for the button's icon name.
                byte[] icon = Files.readAllBytes(Paths.get(getClass().getResource(item.iconPathForWidget()).toURI()));
                assertArrayEquals(icon, SundryKit.getToolbarIcon(button.getIconName()));
                String click = button.createClickAction(new Repository()).getContent();
                // For example, the save item's click content must end with ".save()".
                assertTrue(click, click.endsWith("." + function + "()"));

                String script = servedScriptDefining(root, host, function);
                assertNotNull("no served script defines " + function, script);
                // The script must contain the public plug-in path, such as "/plugin/public/" + the
                // host id + "/save/file".
                assertTrue(function + " calls " + EXPECTED[i][3], script.contains("/plugin/public/" + host.id() + EXPECTED[i][3]));
            }
        } finally {
            // The server is stopped even when an assertion fails, so the port is released.
            server.stop();
        }
    }

    /** The served script file (of any script handler) that defines that function of the content pane, or null. */
    private static String servedScriptDefining(String root, Host host, String function) throws Exception {
        // Walks every script handler and every path it declares, in order. Each path must answer
        // 200, so a broken path fails the test before a later file is reached.
        for (AbstractJavaScriptFileHandler handler : host.created("javascript-file-handler", AbstractJavaScriptFileHandler.class)) {
            for (String path : handler.pathsForFiles()) {
                HttpURLConnection con = (HttpURLConnection) new URL(root + "/plugin/file" + path).openConnection();
                assertEquals(path, 200, con.getResponseCode());
                try (InputStream in = con.getInputStream(); Scanner text = new Scanner(in, "UTF-8")) {
                    // The "\\A" delimiter makes the whole stream a single token, so next() returns
                    // the entire file.
                    String script = text.useDelimiter("\\A").next();
                    // (?s) lets "." match line breaks, so the definition, such as ".clearCache =
                    // function", can appear anywhere in a multi-line file.
                    if (script.matches("(?s).*\\." + function + "\\s*=\\s*function.*")) {
                        return script;
                    }
                }
            }
        }
        // Returns null when no served file defines the function.
        return null;
    }
}
