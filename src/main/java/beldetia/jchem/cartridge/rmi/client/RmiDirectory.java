package beldetia.jchem.cartridge.rmi.client;

import beldetia.jchem.cartridge.dbsession.DbSession;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Looks up the cartridge servers by name ("DmlServer", "IndexServer" ...) in the RMI registry of
 * the cartridge server, at the settings {@code jcart.server.host} and {@code jcart.server.port}
 * (system properties; localhost and 1099 when unset).
 */
public class RmiDirectory {

    private static RmiDirectory instance;

    private final String host;

    private final int port;

    private RmiDirectory(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static synchronized RmiDirectory instance() {
        String host = System.getProperty("jcart.server.host", "localhost");
        int port = Integer.getInteger("jcart.server.port", Registry.REGISTRY_PORT);
        if (instance == null || !instance.host.equals(host) || instance.port != port) {
            instance = new RmiDirectory(host, port);
        }
        return instance;
    }

    /** The directory for the session: one cartridge server serves all sessions. */
    public static RmiDirectory instance(DbSession dbSession) {
        return instance();
    }

    public Remote getServer(String name) throws RemoteException, NotBoundException {
        return LocateRegistry.getRegistry(host, port).lookup(name);
    }
}
