/*
 * Stand-in for the engine server's login servlet, on a loopback HTTP server: only what
 * WTClientSession calls. It checks the posted name and password through LoginManager and answers
 * with the session's cookie.
 */
package com.ibm.wbe.server.servlet;

import com.ibm.wbe.security.LoginManager;
import com.ibm.wbe.security.ns.DefaultLoginContext;
import com.ibm.wbe.session.UserSessionContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers a POST of the form "username=..&password=.." at its path: 200 with the cookie
 * COOKIE_NAME set to the cookie of the LoginManager session, or 401 when the login fails.
 */
public class LoginServlet {

    public static final String COOKIE_NAME = "WBESESSION";

    private final HttpServer m_server;

    private LoginServlet(HttpServer server) {
        m_server = server;
    }

    /**
     * Starts the servlet at path on 127.0.0.1 and a free port.
     */
    public static LoginServlet start(String path) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, LoginServlet::login);
        server.start();
        return new LoginServlet(server);
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    private static void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        int status;
        try {
            UserSessionContext uctx = LoginManager.getLoginManager().login(form.get("username"), form.get("password"),
                    new DefaultLoginContext());
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + uctx.getCookie() + "; Path=/");
            status = 200;
        } catch (Exception e) {
            status = 401;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
