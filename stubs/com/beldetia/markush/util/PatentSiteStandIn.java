/*
 * Stand-in for the public patent web site that GooglePatentDownloader reads, which cannot be reached
 * here: a plain file server on 127.0.0.1 (the JDK's com.sun.net.httpserver) over a folder. A path is
 * served from the file of that name, from "index.html" for a folder, or from the name plus ".html"
 * (so "/patents/US1234567" serves patents/US1234567.html); the query string is ignored; anything
 * else is 404. Point the downloader at it with -Dbeldetia.patent.url=<getBaseUrl()>.
 * Start: java -cp "target/classes:target/lib/*" com.beldetia.markush.util.PatentSiteStandIn folder [port]
 */
package com.beldetia.markush.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PatentSiteStandIn {

    private final File root;
    private final HttpServer server;

    /** Serves the folder on the port of this machine (0: any free port). */
    public PatentSiteStandIn(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** The base URL of the patent pages. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/patents/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = find(exchange.getRequestURI().getPath());
        try {
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private File find(String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath())) {
            return null;
        }
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        if (!file.isFile()) {
            file = new File(file.getPath() + ".html");
        }
        return file.isFile() ? file : null;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("html")) {
            return "text/html; charset=utf-8";
        } else if (ext.equals("css")) {
            return "text/css";
        } else if (ext.equals("pdf")) {
            return "application/pdf";
        } else if (ext.equals("png") || ext.equals("gif")) {
            return "image/" + ext;
        }
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        PatentSiteStandIn site = new PatentSiteStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("Patent site stand-in: " + site.getBaseUrl());
    }
}
