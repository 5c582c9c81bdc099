package beldetia.jchem.cartridge.standin;

import beldetia.jchem.cartridge.rmi.impl.DmlImpl;
import beldetia.jchem.cartridge.rmi.impl.EvalTableScannerImpl;
import beldetia.jchem.cartridge.rmi.impl.MiscellaniousImpl;
import beldetia.jchem.cartridge.rmi.impl.MolSearchImpl;
import beldetia.jchem.cartridge.rmi.impl.RmiTunnelImpl;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cartridge's RMI server farm: a JDK registry on this machine binding
 * "DmlServer", "MolSearchServer", "MiscellaniousServer", "EvalTableScannerServer", "RmiTunnel" (the
 * program's own servers), "AdminServer", "EvaluatorServer" and "IndexServer" (stand-ins). The stored-procedure
 * entries find it through the settings jcart.server.host and jcart.server.port.
 * Start: {@code java -cp "target/classes:target/lib/*" beldetia.jchem.cartridge.standin.CartridgeServerFarm [port]}
 */
public class CartridgeServerFarm {

    /** The farm that main starts, held so that its servers stay exported (the RMI runtime holds them weakly). */
    private static CartridgeServerFarm running;

    private final Registry registry;

    private final List<Remote> servers = new ArrayList<Remote>();

    private CartridgeServerFarm(int port) throws RemoteException {
        registry = LocateRegistry.createRegistry(port);
        bind("DmlServer", new DmlImpl());
        bind("MolSearchServer", new MolSearchImpl());
        bind("MiscellaniousServer", new MiscellaniousImpl());
        bind("EvalTableScannerServer", new EvalTableScannerImpl());
        bind("AdminServer", new AdminServerStandIn());
        bind("EvaluatorServer", new EvaluatorServerStandIn());
        bind("IndexServer", new IndexServerStandIn());
        bind("RmiTunnel", new RmiTunnelImpl());
    }

    /** Starts the registry on the port and binds the servers. */
    public static CartridgeServerFarm start(int port) throws RemoteException {
        return new CartridgeServerFarm(port);
    }

    private void bind(String name, Remote server) throws RemoteException {
        servers.add(server);
        registry.rebind(name, UnicastRemoteObject.exportObject(server, 0));
    }

    /** Unexports the servers and the registry. */
    public void stop() throws NoSuchObjectException {
        for (Remote server : servers) {
            UnicastRemoteObject.unexportObject(server, true);
        }
        UnicastRemoteObject.unexportObject(registry, true);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Registry.REGISTRY_PORT;
        running = start(port);
        System.out.println("Cartridge servers bound in the registry on port " + port);
    }
}
