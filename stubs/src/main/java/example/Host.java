// Example host: plays the report platform's part for this plug-in (the platform is not available
// here). It reads the plug-in's plugin.xml, creates the classes registered there and calls them as
// the platform would.
package example;

import com.fr.decision.fun.impl.BaseHttpHandler;
import com.fr.design.fun.impl.AbstractToolbarItem;
import com.fr.form.ui.Widget;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.report.fun.impl.AbstractExtensionButton;
import com.fr.script.AbstractFunction;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.impl.AbstractJavaScriptFileHandler;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage: function NAME 'JSON array of arguments' | toolbar | serve PORT
 * <p>
 * serve answers on 127.0.0.1: the plug-in's public HTTP handlers at /plugin/public/ID/PATH, its
 * services at /report?op=OP, the files of its script handlers at /plugin/file/PATH; it opens one
 * report session, SESSION_ID, for the report REPORT.
 */
public class Host {

    public static final String SESSION_ID = "s1";
    public static final String REPORT = "FinalAccounts.cpt";

    private final Element plugin;

    public Host() throws Exception {
        try (InputStream in = Host.class.getResourceAsStream("/plugin.xml")) {
            plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        if (args.length == 3 && "function".equals(args[0])) {
            System.out.println(host.function(args[1]).run(arguments(args[2])));
        } else if (args.length == 1 && "toolbar".equals(args[0])) {
            host.toolbar();
        } else if (args.length == 2 && "serve".equals(args[0])) {
            host.serve(Integer.parseInt(args[1])).join();
        } else {
            System.err.println("usage: function NAME 'JSON array' | toolbar | serve PORT");
            System.exit(2);
        }
    }

    public String id() {
        return plugin.getAttribute("id");
    }

    /** A new object of each class registered under that tag. */
    public <T> List<T> created(String tag, Class<T> type) throws Exception {
        List<T> created = new ArrayList<>();
        NodeList nodes = plugin.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            created.add(type.cast(Class.forName(((Element) nodes.item(i)).getAttribute("class")).newInstance()));
        }
        return created;
    }

    /** The formula function of that name, matched without regard to case. */
    public AbstractFunction function(String name) throws Exception {
        NodeList nodes = plugin.getElementsByTagName("function");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element function = (Element) nodes.item(i);
            if (function.getAttribute("name").equalsIgnoreCase(name)) {
                return (AbstractFunction) Class.forName(function.getAttribute("class")).newInstance();
            }
        }
        throw new IllegalArgumentException("no function " + name);
    }

    /** Formula arguments from a JSON array. */
    public static Object[] arguments(String json) {
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        Object[] arguments = new Object[array.size()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = value(array.get(i));
        }
        return arguments;
    }

    private static Object value(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonArray()) {
            List<Object> items = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                items.add(value(item));
            }
            return new FArray(items);
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            return number == Math.rint(number) ? (Object) primitive.getAsInt() : (Object) number;
        }
        return primitive.getAsString();
    }

    /** Prints each designer toolbar item and the script its widget's click runs. */
    public void toolbar() throws Exception {
        for (AbstractToolbarItem item : created("toolbar-item", AbstractToolbarItem.class)) {
            Widget widget = item.classForWidget().newInstance();
            System.out.println(item.nameForWidget() + "  icon " + item.iconPathForWidget() + "  widget " + widget.getClass().getName());
            if (widget instanceof AbstractExtensionButton) {
                System.out.println("  click: " + ((AbstractExtensionButton) widget).createClickAction(new Repository()).getContent());
            }
        }
    }

    public Server serve(int port) throws Exception {
        SessionPoolManager.addSessionIDInfor(new ReportSessionIDInfor(SESSION_ID, REPORT));
        List<BaseHttpHandler> handlers = created("http-handler", BaseHttpHandler.class);
        List<Service> services = created("service", Service.class);
        List<AbstractJavaScriptFileHandler> files = created("javascript-file-handler", AbstractJavaScriptFileHandler.class);
        String handlerRoot = "/plugin/public/" + id();
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res) {
                base.setHandled(true);
                try {
                    if (target.startsWith(handlerRoot + "/")) {
                        for (BaseHttpHandler handler : handlers) {
                            if (handler.isPublic() && target.equals(handlerRoot + handler.getPath())
                                    && (handler.getMethod() == null || handler.getMethod().name().equals(req.getMethod()))) {
                                handler.handle(req, res);
                                return;
                            }
                        }
                    } else if ("/report".equals(target)) {
                        for (Service service : services) {
                            if (service.actionOP().equals(req.getParameter("op"))) {
                                service.process(req, res, req.getParameter("op"), req.getPathInfo());
                                return;
                            }
                        }
                    } else if (target.startsWith("/plugin/file/")) {
                        for (AbstractJavaScriptFileHandler handler : files) {
                            for (String path : handler.pathsForFiles()) {
                                if (target.equals("/plugin/file" + path)) {
                                    res.setContentType("application/javascript;charset=" + handler.encode());
                                    res.getOutputStream().write(resource(path));
                                    return;
                                }
                            }
                        }
                    }
                    res.sendError(404);
                } catch (Exception e) {
                    res.setStatus(500);
                    try {
                        res.setContentType("application/json;charset=UTF-8");
                        res.getWriter().print(JSONObject.create().put("error", e.getClass().getSimpleName()).put("message", e.getMessage()));
                    } catch (Exception ignored) {
                        // the answer is already gone
                    }
                }
            }
        });
        server.start();
        System.out.println("serving " + id() + " on http://127.0.0.1:" + connector.getLocalPort() + ", report session " + SESSION_ID + " (" + REPORT + ")");
        return server;
    }

    private static byte[] resource(String path) throws Exception {
        try (InputStream in = Host.class.getResourceAsStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
