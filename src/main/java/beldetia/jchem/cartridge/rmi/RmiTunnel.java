package beldetia.jchem.cartridge.rmi;

import beldetia.jchem.cartridge.tunnel.JcTableInfo;

/**
 * Cartridge server calls on JChem structure tables.
 */
public interface RmiTunnel extends java.rmi.Remote {

    /** Runs the table operation the info names (2: regenerate the table). */
    void process(JcTableInfo info) throws Exception;
}
