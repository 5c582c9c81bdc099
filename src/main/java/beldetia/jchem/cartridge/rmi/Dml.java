package beldetia.jchem.cartridge.rmi;

import beldetia.jchem.cartridge.tunnel.InsertFpReqData;
import beldetia.jchem.cartridge.tunnel.InsertReqData;
import beldetia.jchem.cartridge.tunnel.InsertRespData;
import java.rmi.RemoteException;

/**
 * Cartridge server calls that compute the values a structure row stores.
 */
public interface Dml extends java.rmi.Remote {

    InsertRespData createInsertData(InsertFpReqData insertInfo) throws RemoteException;

    InsertRespData createInsertData(InsertReqData insertInfo) throws RemoteException, StructureFormatException;

    InsertRespData[] createMultiInsertData(InsertReqData insertInfo) throws RemoteException,
            StructureFormatException;

    /** Whether the structure can be stored in a table of the given table type. */
    boolean isInsertable(String structure, int tableType) throws Exception;
}
