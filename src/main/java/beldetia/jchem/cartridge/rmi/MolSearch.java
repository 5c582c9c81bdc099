package beldetia.jchem.cartridge.rmi;

import beldetia.jchem.cartridge.tunnel.search.MolSearchParams;
import java.rmi.RemoteException;

/**
 * Cartridge server calls comparing one query with one target structure.
 */
public interface MolSearch extends java.rmi.Remote {

    /** The number of distinct matches of the query in the target. */
    int matchCount(MolSearchParams params) throws RemoteException, StructureFormatException;

    boolean search(MolSearchParams params) throws RemoteException, StructureFormatException;
}
