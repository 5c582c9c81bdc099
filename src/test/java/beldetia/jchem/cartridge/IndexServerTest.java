/*
 * Tests the cartridge index server end to end. A class-level setup empties the test database,
 * publishes its connection settings and a free port as system properties, and starts a server farm
 * on that port. Every test then reaches the farm through the static Indexing and JCartDml entries,
 * the AdminSp task calls, or the "IndexServer" RMI object. All tests share the one connection and
 * farm, so tables and tasks they create live in the same schema and server. The index-creation
 * tests build their own tables first; the task tests build JCartIndexCreate tasks from one fixed
 * IndexCreateInfo, then query, kill or drop them.
 */
package beldetia.jchem.cartridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.jchem.TestDatabase;
import beldetia.jchem.cartridge.oresident.AdminSp;
import beldetia.jchem.cartridge.rmi.Index;
import beldetia.jchem.cartridge.rmi.KilledTaskException;
import beldetia.jchem.cartridge.rmi.client.RmiDirectory;
import beldetia.jchem.cartridge.servlets.indexing.operations.JCartIndexBaseAsync;
import beldetia.jchem.cartridge.servlets.indexing.operations.JCartIndexCreate;
import beldetia.jchem.cartridge.standin.CartridgeServerFarm;
import beldetia.jchem.cartridge.tunnel.SessionInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexCreateInfo;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.db.StructureTableOptions;
import beldetia.jchem.db.UpdateHandler;
import beldetia.util.ConnectionHandler;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The index server of the farm, reached through the stored-procedure entries.
 */
public class IndexServerTest {

    /**
     * Started once in startFarm and stopped in stopFarm, so every test talks to the same running
     * farm.
     */
    private static CartridgeServerFarm farm;

    /**
     * Connection to the emptied test database, used for all SQL the tests run directly; it is
     * closed only after the farm has stopped.
     */
    private static ConnectionHandler ch;

    @BeforeClass
    public static void startFarm() throws Exception {
        ch = TestDatabase.emptyDatabase();
        DatabaseProperties.createPropertyTable(ch);
        // These properties and the port are set before CartridgeServerFarm.start, so anything read
        // from them during startup already sees these values.
        System.setProperty("jcart.db.url", TestDatabase.URL);
        System.setProperty("jcart.db.user", TestDatabase.USER);
        System.setProperty("jcart.db.password", TestDatabase.PASSWORD);
        // Binding port 0 lets the operating system pick a free port. The socket is closed again at
        // once so that the farm can bind the same port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        System.setProperty("jcart.server.port", String.valueOf(port));
        farm = CartridgeServerFarm.start(port);
    }

    @AfterClass
    public static void stopFarm() throws Exception {
        // The farm is stopped before the connection it was given the database of is closed.
        farm.stop();
        ch.close();
    }

    /** A second index creation in the schema would first drop the index by Oracle's DELETE form. */
    private static void dropIndexMetadata() throws SQLException {
        // Removes jc_idx_property and the Indexing.IDXSEQ sequence. IF EXISTS keeps the call from
        // failing when neither exists yet, as on the first test that runs.
        Statement st = ch.getConnection().createStatement();
        st.executeUpdate("DROP TABLE IF EXISTS jc_idx_property");
        st.executeUpdate("DROP SEQUENCE IF EXISTS " + Indexing.IDXSEQ);
        st.close();
    }

    @Test
    public void indexCreateOnAPlainTable() throws Exception {
        // The metadata is dropped first, so the check below that jc_idx_property exists shows that
        // this failed create made it again.
        dropIndexMetadata();
        String schema = ch.getConnection().getCatalog();
        Statement st = ch.getConnection().createStatement();
        st.executeUpdate("CREATE TABLE MOLS (SMILES VARCHAR2(200))");
        st.executeUpdate("INSERT INTO MOLS VALUES ('c1ccccc1')");
        st.close();
        try {
            // MOLS has no ROWID column, so the call must throw an SQLException whose message
            // mentions rowid. A returned string means no error was raised, and fail(r) reports it.
            String r = Indexing.indexCreate(schema, "MOLIDX", null, schema, "MOLS", null, "SMILES", "VARCHAR2", "");
            fail(r);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("rowid"));
        }
        // The property table exists even though the build failed, so the call created it before
        // reaching the rowid step.
        assertTrue(DatabaseProperties.getExistingTables(ch).toString().toLowerCase().contains("jc_idx_property"));
    }

    /** A build that fails on the server, after the rows were counted, fails the entry too. */
    @Test
    public void indexCreateReportsTheServersBuildError() throws Exception {
        dropIndexMetadata();
        String schema = ch.getConnection().getCatalog();
        Statement st = ch.getConnection().createStatement();
        // a column named ROWID lets MariaDB count the rows by rowid
        st.executeUpdate("CREATE TABLE MOLS2 (ROWID VARCHAR2(20), SMILES VARCHAR2(200))");
        st.executeUpdate("INSERT INTO MOLS2 VALUES ('r1', 'c1ccccc1')");
        st.close();
        try {
            // If indexCreate returns instead of throwing, its result becomes the failure message.
            fail(Indexing.indexCreate(schema, "MOLIDX2", null, schema, "MOLS2", null, "SMILES", "VARCHAR2", ""));
        } catch (SQLException e) {
            // no table type given: a molecule index, whose table has an Oracle ROWID column
            assertTrue(e.getMessage(), e.getMessage().contains("'ROWID'"));
        }
    }

    /** On a JChem structure table the entry registers the cache in the schema's JChemProperties_CR, again and again. */
    @Test
    public void indexCreateOnAJChemTableRegistersTheCache() throws Exception {
        String schema = ch.getConnection().getCatalog();
        UpdateHandler.createStructureTable(ch, new StructureTableOptions("JMOLS", 0));
        // The create runs twice and must return null both times. The single row counted below
        // shows that the second run adds no second registration.
        for (int i = 0; i < 2; i++) {
            assertNull(Indexing.indexCreate(schema, "JMOLIDX", null, schema, "JMOLS", null, "CD_STRUCTURE", "VARCHAR2", ""));
        }
        ResultSet rs = ch.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM JChemProperties_CR");
        rs.next();
        assertEquals(1, rs.getInt(1));
    }

    /** The server's cache, registered under the schema-qualified property table, gets the update log rows. */
    @Test
    public void updateMolLogsForTheCacheThatIndexCreateRegisters() throws Exception {
        String schema = ch.getConnection().getCatalog();
        UpdateHandler.createStructureTable(ch, new StructureTableOptions("H3_VC_LOG", 0));
        UpdateHandler uh = new UpdateHandler(ch, UpdateHandler.INSERT, "H3_VC_LOG", null, null, null);
        // Two structures are inserted one by one, so the table holds the row that updateMol
        // addresses with 2 below.
        for (String s : new String[] {"CCO", "CCN"}) {
            uh.setStructure(s.getBytes());
            uh.execute(true);
        }
        uh.close();
        assertNull(Indexing.indexCreate(schema, "H3_VC_LOG_IDX", null, schema, "H3_VC_LOG", null, "CD_STRUCTURE",
                "VARCHAR2", ""));
        // The table and the property table are both passed schema-qualified, and the call must
        // return 0.
        assertEquals(0, JCartDml.updateMol("CCCl", schema + ".H3_VC_LOG", 2, schema + ".JChemProperties", null));
        // The update must leave exactly the log row "Update:2" in the H3_VC_LOG_UL table.
        ResultSet rs = ch.getConnection().createStatement().executeQuery("SELECT update_info FROM H3_VC_LOG_UL");
        assertTrue(rs.next());
        assertEquals("Update:2", rs.getString(1));
    }

    /**
     * Writes the settings to a temporary properties file and points jcart.config at it. Each call
     * replaces the path; idleTimeout clears it in its finally block.
     */
    private static void config(String settings) throws Exception {
        File f = File.createTempFile("jcart", ".properties");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(settings);
        w.close();
        System.setProperty("jcart.config", f.getPath());
    }

    /**
     * Builds the creation request for index MOLIDX on MOLS in the current schema, changing only
     * the session user. The tests use that user to tell tasks apart when killing them.
     */
    private static IndexCreateInfo info(String user) throws Exception {
        String schema = ch.getConnection().getCatalog();
        return new IndexCreateInfo(schema, "MOLS", schema, "MOLIDX", null, null, 0,
                DatabaseProperties.DEFAULT_PROPERTY_TABLE, new SessionInfo(user, schema), null, 1, "SMILES", 0,
                false, 0, null, null, null, null, null, false, null, "y", "molecules", null, null, 50,
                Types.VARCHAR, null);
    }

    /**
     * Looks up the server named "IndexServer" in the RMI directory and uses it as the Index
     * interface.
     */
    private static Index index() throws Exception {
        return (Index) RmiDirectory.instance().getServer("IndexServer");
    }

    @Test
    public void idleTimeout() throws Exception {
        try {
            // With a timeout of 1, four status queries 500 ms apart keep the task alive for 2 s in
            // all, so each query restarts the idle clock. The next 1600 ms with no query lets the
            // task expire.
            config("JCartIndexCreate.timeout=1\nscanresult.timeout=9\n");
            JCartIndexCreate task = new JCartIndexCreate(info("JCHEM"));
            assertEquals(Integer.valueOf(1), task.getTimeout());
            for (int i = 0; i < 4; i++) {
                Thread.sleep(500);
                assertEquals("Creating index MOLIDX", index().getLongopStatusOpName(task.getId()));
            }
            Thread.sleep(1600);
            // killTask returns 0 because the task has already expired.
            assertEquals(0, AdminSp.killTask(task.getId()));
            try {
                index().getLongopStatusSofar(task.getId());
                fail();
            } catch (IllegalStateException e) {
                assertEquals("Results are already unavailable (possibly due to idle timeout)", e.getMessage());
            }
            // A timeout of 0 leaves getTimeout null. With no JCartIndexCreate.timeout at all, the
            // scanresult.timeout value of 9 is used.
            config("JCartIndexCreate.timeout=0\nscanresult.timeout=9\n");
            task = new JCartIndexCreate(info("JCHEM"));
            assertNull(task.getTimeout());
            task.dispose();
            config("scanresult.timeout=9\n");
            task = new JCartIndexCreate(info("JCHEM"));
            assertEquals(Integer.valueOf(9), task.getTimeout());
            task.dispose();
        } finally {
            // Clears the setting so later tests run without this temporary configuration.
            System.clearProperty("jcart.config");
        }
    }

    @Test
    public void killAndZombies() throws Exception {
        JCartIndexCreate mine = new JCartIndexCreate(info("JCHEM"));
        JCartIndexCreate others = new JCartIndexCreate(info("OTHER"));
        // killTask returns 0 for the task created under OTHER and 1 for the one created under
        // JCHEM.
        assertEquals(0, AdminSp.killTask(others.getId()));
        assertEquals(1, AdminSp.killTask(mine.getId()));
        try {
            // Waiting on a killed task throws KilledTaskException.
            index().waitForRefresh(mine.getId());
            fail();
        } catch (KilledTaskException e) {
            // expected
        }
        // a task whose work has ended
        JCartIndexBaseAsync ended = new JCartIndexBaseAsync(info("JCHEM")) {
            protected int calcTotalWork() {
                return 1;
            }

            public int getSofar() {
                return 1;
            }

            public String getOpName() {
                return "probe";
            }

            protected void executePayLoad() {
            }
        };
        assertFalse(ended.executeAsynch());
        // waitForRefresh returns true once the work has ended; the loop keeps calling it until
        // then.
        while (!index().waitForRefresh(ended.getId())) {
            // refreshes until the work ends
        }
        // After removeZombies both the killed task and the ended task are gone, so status lookups
        // on them throw IllegalStateException.
        AdminSp.removeZombies();
        for (long id : new long[] {mine.getId(), ended.getId()}) {
            try {
                index().getLongopStatusOpName(id);
                fail();
            } catch (IllegalStateException e) {
                // dropped
            }
        }
        // The other user's live task is not dropped and still answers; it is disposed at the end.
        assertEquals("Creating index MOLIDX", index().getLongopStatusOpName(others.getId()));
        others.dispose();
    }
}
