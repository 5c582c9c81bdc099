package beldetia.jchem.cartridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.jchem.TestDatabase;
import beldetia.jchem.cartridge.oresident.nonidxscan.NonIdxScanException;
import beldetia.jchem.cartridge.rmi.client.RmiDirectory;
import beldetia.jchem.cartridge.rmi.impl.DmlImpl_Stub;
import beldetia.jchem.cartridge.rmi.impl.MolSearchImpl_Stub;
import beldetia.jchem.cartridge.standin.CartridgeServerFarm;
import beldetia.util.ConnectionHandler;

import java.rmi.NotBoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stored-procedure entries against the server farm, with MariaDB as the session's database.
 */
public class CartridgeEntriesTest {

    private static CartridgeServerFarm farm;

    private static ConnectionHandler ch;

    @BeforeClass
    public static void startFarm() throws Exception {
        ch = TestDatabase.emptyDatabase();
        System.setProperty("jcart.db.url", TestDatabase.URL);
        System.setProperty("jcart.db.user", TestDatabase.USER);
        System.setProperty("jcart.db.password", TestDatabase.PASSWORD);
        System.setProperty("jcart.server.port", "11435");
        farm = CartridgeServerFarm.start(11435);
    }

    @AfterClass
    public static void stopFarm() throws Exception {
        farm.stop();
        ch.close();
    }

    private static String exec(String op, String target, String query, String options) throws Exception {
        String[] result = new String[1];
        assertNull(JFunctions.execFunction(op, target, query, options, null, null, null, null, null, null, null,
                null, 0, 0, result));
        return result[0];
    }

    @Test
    public void farmBindsTheServersAsTheirStubs() throws Exception {
        assertTrue(RmiDirectory.instance().getServer("DmlServer") instanceof DmlImpl_Stub);
        assertTrue(RmiDirectory.instance().getServer("MolSearchServer") instanceof MolSearchImpl_Stub);
        RmiDirectory.instance().getServer("AdminServer");
        try {
            RmiDirectory.instance().getServer("NoSuchServer");
            fail();
        } catch (NotBoundException e) {
            // expected
        }
    }

    @Test
    public void operatorsWithoutIndex() throws Exception {
        assertEquals("1", exec("CONTAINS", "Oc1ccccc1", "c1ccccc1", null));
        assertEquals("0", exec("CONTAINS", "CC(=O)O", "c1ccccc1", null));
        assertEquals("1", exec("EQUALS", "CC1=CC=CC=C1", "Cc1ccccc1", null));
        assertEquals("2", exec("MATCHCOUNT", "OCCO", "O", null));
        assertEquals(1.0, Double.parseDouble(exec("SIMILARITY", "Cc1ccccc1", "Cc1ccccc1", null)), 1e-9);
        double sim = Double.parseDouble(exec("SIMILARITY", "Cc1ccccc1", "c1ccccc1", null));
        assertTrue(sim > 0 && sim < 1);
        assertEquals(1 - sim, Double.parseDouble(exec("DISSIMILARITY", "Cc1ccccc1", "c1ccccc1", null)), 1e-9);
        assertEquals("0", exec("COMPARE", "Cc1ccccc1", "c1ccccc1", "t:t simThreshold:0.9"));
        try {
            exec("COMPARE", "Cc1ccccc1", "c1ccccc1", "t:r");
            fail();
        } catch (NonIdxScanException e) {
            assertTrue(e.getMessage().contains("inverted query"));
        }
    }
}
