// Backend stand-in: command-line start (port argument, default 8080; optional seed file path).
package backend;

import java.nio.file.Paths;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = args.length > 1 ? BackendServer.start(port, Paths.get(args[1])) : BackendServer.start(port);
        System.out.println(server.baseUrl());
        System.out.println("[backend stand-in] " + server.routeCount() + " routes; SMS codes are printed here. Ctrl-C stops it.");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
