package beldetia.jchem.cartridge.rmi;

import beldetia.jchem.cartridge.tunnel.EvalChemTermInfo;
import beldetia.jchem.cartridge.tunnel.TableScanInfo;
import java.rmi.RemoteException;

/**
 * Cartridge server calls scanning a table with a chemical terms expression.
 */
public interface EvalTableScanner extends java.rmi.Remote {

    int getHitCount(EvalChemTermInfo info) throws RemoteException;

    TableScan scan(TableScanInfo info, int param) throws RemoteException;
}
