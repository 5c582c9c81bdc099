/*
 * Keeps a list of molecules as a Swing table and also offers the same rows as a ListModel of
 * molecules. Column 0 holds the structure, column 1 a name computed from it, and each further
 * column one named, typed property. The constructor reads any existing file and turns each
 * molecule's properties into typed cell values, and only after that attaches an internal listener.
 * From then on that listener recomputes names for inserted rows and changed structures. For any
 * change outside the name column it also schedules a full rewrite of the file as SD on a single
 * background thread. The columns list and typeMap are shared with callers, and user columns are
 * indexed with an offset of two.
 */
package com.beldetia.markush.components.structurelist;

import beldetia.common.swing.io.output.ArrayStorageHandler;
import beldetia.common.swing.io.output.StorageHandler;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.markush.util.DocumentReferenceUtils;
import com.beldetia.markush.util.RgMoleculeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Table model for the StructureList. Column 0 and 1 are reserved([
 * {@link DataModel#STRUCTURE_COLUMN_INDEX}, {@link DataModel#NAME_COLUMN_INDEX}]);
 * the name column can not be edited by the user and is calculated from the {@link Molecule}
 * of column 0. Every modification at DataModel is saved to the file in DataModel instantly.
 */
public class DataModel extends DefaultTableModel implements ListModel {

    private static final Logger LOGGER = Logger.getLogger(DataModel.class.getName());
    public static final String STRUCTURE_COLUMN_NAME = "Structure";
    public static final String NAME_COLUMN_NAME = "Name";
    static final int STRUCTURE_COLUMN_INDEX = 0;
    static final int NAME_COLUMN_INDEX = 1;
    /**
     * Its length is the count of reserved columns. Entry i of the columns list is table column i
     * plus this length, for example columns.get(0) is table column 2.
     */
    static final int[] SPECIAL_INDICES = {STRUCTURE_COLUMN_INDEX, NAME_COLUMN_INDEX};
    private File file;
    private final boolean editable;
    private final boolean compoundOnly = true;
    private final Map<String, ColumnType> typeMap;
    private final List<String> columns;
    /**
     * Detached during bulkImport, so mass inserts neither rename rows nor write the file once per
     * row.
     */
    private final TableModelListener modelListener = new TableModelListenerImpl();
    /**
     * Maps each list listener to the table listener that wraps it, so removeListDataListener can
     * find the wrapper.
     */
    private final HashMap<ListDataListener, TableModelListener> forgedListeners;
    /**
     * Starts empty and stays non-null, because setContextKey rejects null.
     */
    private String contextKey;
    /**
     * At most one worker with an unbounded queue, so file writes run one at a time in submission
     * order. With a core size of zero and no keep-alive, the worker thread ends when it is idle.
     */
    private final ThreadPoolExecutor threadPool;

    public DataModel(File file, boolean editable) throws IOException {
        this(file, editable, new ArrayList<String>(), new HashMap<String, ColumnType>());
    }

    /**
     * The given columns list and typeMap are kept by reference. Changes made by renameColumn,
     * insertColumn and deleteColumn are therefore visible to the caller.
     */
    public DataModel(File file, boolean editable, List<String> columns, Map<String, ColumnType> typeMap)
            throws IOException {
        forgedListeners = new HashMap<ListDataListener, TableModelListener>();
        contextKey = "";
        threadPool = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        this.file = file;
        this.columns = columns;
        this.typeMap = typeMap;
        this.editable = editable;

        // Reserved columns are added first, so user column names land at index 2 onward, matching
        // SPECIAL_INDICES.
        addColumn(STRUCTURE_COLUMN_NAME);
        addColumn(NAME_COLUMN_NAME);
        for (String columnName : columns) {
            addColumn(columnName);
        }

        // A missing file gives no rows.
        List<Molecule> molecules = initialImport();
        for (Molecule currentMol : molecules) {
            Object[] objects = new Object[columns.size() + SPECIAL_INDICES.length];
            objects[STRUCTURE_COLUMN_INDEX] = currentMol;
            objects[NAME_COLUMN_INDEX] = (currentMol.getName() != null) ? currentMol.getName() : "";

            for (int i = 0; i < columns.size(); i++) {
                String columnName = columns.get(i);
                Object property = currentMol.getPropertyObject(columnName);
                // Each stored property is converted by the column's declared type, so "42" in an
                // INTEGER column becomes 42.
                objects[i + SPECIAL_INDICES.length] = convertPropertyValue(columnName, property);
            }

            addRow(objects);
        }

        // Attached last, so filling rows from the file neither recomputes names nor writes the
        // file back.
        addTableModelListener(modelListener);
    }

    /**
     * Sets new file for the model
     * @param newFile
     */
    public void setFile(File newFile) {
        // Rows are not reloaded. Writes that run after this call target the new file.
        this.file = newFile;
    }

    /**
     * Initial import during constuction.
     * @return
     * @throws IOException
     */
    private List<Molecule> initialImport() throws IOException {
        List<Molecule> molecules = new ArrayList<Molecule>();

        if (file.exists()) {
            MolImporter importer = new MolImporter(file);
            Iterator<Molecule> molIterator = importer.getIterator();

            // The importer is closed even if reading a record fails.
            try {
                while (molIterator.hasNext()) {
                    molecules.add(molIterator.next());
                }
            } finally {
                importer.close();
            }
        }
        return molecules;
    }

    @Override
    public String getColumnName(int column) {
        if (column == STRUCTURE_COLUMN_INDEX) {
            return STRUCTURE_COLUMN_NAME;
        } else if (column == NAME_COLUMN_INDEX) {
            return NAME_COLUMN_NAME;
        }
        // User columns take their names from the columns list, not from the identifiers held by
        // the superclass, so renameColumn changes what views show.
        return getRealName(column);
    }

    /**
     * Renames a column of the table.
     * @param from
     * @param to
     */
    public void renameColumn(String from, String to) {
        // A target name already in use leaves everything unchanged. The from name must be a
        // current column name.
        if (columns.contains(to)) {
            return;
        }
        ColumnType columnType = typeMap.remove(from);
        typeMap.put(to, columnType);

        int index = columns.indexOf(from);
        columns.set(index, to);

        // The structure event makes views re-read names through getColumnName, and it also reaches
        // the internal listener, which rewrites the file.
        fireTableStructureChanged();
    }

    /**
     * Inserts an empty column at end of the table.
     * @param columnName
     * @param columnType
     */
    public void insertColumn(String columnName, ColumnType columnType) {
        // columns and typeMap are updated before addColumn because addColumn fires the structure
        // event. Views then query getColumnClass for the new column, and the internal listener
        // writes the file.
        columns.add(columnName);
        typeMap.put(columnName, columnType);
        addColumn(columnName);
    }

    /**
     * Deletes a column
     * @param columnIndex
     */
    public void deleteColumn(int columnIndex) {
        // columnIndex is a table index, while the columns list has no reserved entries, so table
        // column 3 removes entry 1. Each row vector and the identifier vector are trimmed
        // directly, and the structure event then also triggers a file write.
        columns.remove(columnIndex - SPECIAL_INDICES.length);
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            Vector<?> row = (Vector<?>) dataVector.elementAt(rowIndex);
            row.removeElementAt(columnIndex);
        }
        columnIdentifiers.removeElementAt(columnIndex);
        fireTableStructureChanged();
    }

    /**
     * Only String values in a typed column are converted; other objects and untyped columns pass
     * through as they are. A string that does not parse, such as "abc" for INTEGER, yields null,
     * which leaves the cell empty.
     */
    private Object convertPropertyValue(String columnName, Object obj) {
        ColumnType columnType = typeMap.get(columnName);

        if (!(obj instanceof String) || (columnType == null)) {
            return obj;
        }

        String stringValue = (String) obj;
        switch (columnType) {
            case STRING:
                return stringValue;
            case INTEGER:
                try {
                    return Integer.valueOf(stringValue);
                } catch (NumberFormatException nfe) {
                    LOGGER.log(Level.FINEST, nfe.getMessage(), nfe);
                }
                break;
            case DECIMAL:
                try {
                    return Double.valueOf(stringValue);
                } catch (NumberFormatException nfe) {
                    LOGGER.log(Level.FINEST, nfe.getMessage(), nfe);
                }
                break;
            case BOOLEAN:
                // Only the exact lower-case words are accepted, so "TRUE" gives null even though
                // Boolean.valueOf would read it as true.
                if ("false".equals(stringValue) || "true".equals(stringValue)) {
                    return Boolean.valueOf(stringValue);
                }
                break;
        }

        return null;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (column == STRUCTURE_COLUMN_INDEX) {
            return Molecule.class;
        }
        if (column == NAME_COLUMN_INDEX) {
            return String.class;
        }
        // User columns map through their declared type. The returned class lets JTable pick a
        // matching renderer and editor.
        String columnName = columns.get(column - SPECIAL_INDICES.length);
        ColumnType columnType = typeMap.get(columnName);
        switch (columnType) {
            case STRING:
                return String.class;
            case INTEGER:
                return Integer.class;
            case DECIMAL:
                return Double.class;
            case BOOLEAN:
                return Boolean.class;
        }
        return Object.class;
    }

    public int size() {
        return getRowCount();
    }

    /**
     * Adds a molecule to a specified index.
     * @param index
     * @param mol
     */
    public void addMolecule(int index, Molecule mol) {
        // The name cell is left null here. The INSERT event lets the internal listener compute the
        // name and write the file.
        Object[] objects = new Object[getColumnCount()];
        objects[STRUCTURE_COLUMN_INDEX] = mol;
        super.insertRow(index, objects);
    }

    /**
     * Inserts a molecule at end of the table.
     * @param mol
     */
    public void insertRow(Molecule mol) {
        Object[] objects = new Object[getColumnCount()];
        objects[STRUCTURE_COLUMN_INDEX] = mol;
        super.addRow(objects);
    }

    /**
     * Returns molecule at specified index.
     * @param index
     */
    public Molecule getMolecule(int index) {
        return (Molecule) super.getValueAt(index, STRUCTURE_COLUMN_INDEX);
    }

    /**
     * Removes molecule from specified index.
     * @param index
     */
    public void removeMolecule(int index) {
        super.removeRow(index);
    }

    /**
     * Sets molecule at specified index.
     * @param index
     * @param mol
     */
    public void setMolecule(int index, Molecule mol) {
        // Fires an UPDATE on column 0, so the name is recomputed and the file rewritten.
        super.setValueAt(mol, index, STRUCTURE_COLUMN_INDEX);
    }

    @Override
    public Molecule getElementAt(int index) {
        return (Molecule) getValueAt(index, STRUCTURE_COLUMN_INDEX);
    }

    @Override
    public int getSize() {
        return getRowCount();
    }

    @Override
    public void addListDataListener(ListDataListener l) {
        // List listeners receive table events through a wrapper that is remembered in
        // forgedListeners.
        BridgeListener listener = new BridgeListener(l);
        forgedListeners.put(l, listener);
        addTableModelListener(listener);
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
        // An unknown listener yields null from the map, and removing null from the table listeners
        // has no effect.
        TableModelListener listener = forgedListeners.remove(l);
        removeTableModelListener(listener);
    }

    /**
     * Add reference to target molecule.
     * @param index index of target molecule
     * @param ref reference
     */
    public void linkReference(int index, String ref) {
        // The reference is set directly on the stored molecule and fires no table event, so the
        // file is written explicitly here.
        Molecule molecule = getMolecule(index);
        DocumentReferenceUtils.setReferenceProperty(molecule, ref);
        writeListContentToFile();
    }

    /**
     * Bridges TableModel listener to ListModel listener.
     */
    class BridgeListener implements TableModelListener {

        final ListDataListener listener;

        BridgeListener(ListDataListener listener) {
            this.listener = listener;
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            // Row ranges pass through unchanged. A structure change arrives as UPDATE with the
            // header row, -1, as both bounds, and is forwarded as a contents change with that
            // range.
            switch (e.getType()) {
                case TableModelEvent.UPDATE:
                    listener.contentsChanged(new ListDataEvent(DataModel.this, ListDataEvent.CONTENTS_CHANGED,
                            e.getFirstRow(), e.getLastRow()));
                    break;
                case TableModelEvent.INSERT:
                    listener.intervalAdded(new ListDataEvent(DataModel.this, ListDataEvent.INTERVAL_ADDED,
                            e.getFirstRow(), e.getLastRow()));
                    break;
                case TableModelEvent.DELETE:
                    listener.intervalRemoved(new ListDataEvent(DataModel.this, ListDataEvent.INTERVAL_REMOVED,
                            e.getFirstRow(), e.getLastRow()));
                    break;
            }
        }
    }

    private void writeListContentToFile() {
        // A read-only model never writes its file.
        if (!isEditable()) {
            return; //editing list is impossible
        }

        LOGGER.log(Level.FINE, "Write table content to disk...");
        // The snapshot of cloned molecules is built on the calling thread, so the background task
        // does not read the live table.
        final List<Molecule> exportList = getExportList(true);
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Each task exports the complete snapshot to the file current at run time.
                    // Tasks run in order, so the most recently queued snapshot is written last. An
                    // IOException is only logged.
                    MolExporter exporter = new MolExporter(file.getAbsolutePath(), "sdf");
                    try {
                        for (Molecule mol : exportList) {
                            exporter.write(mol);
                        }
                    } finally {
                        exporter.close();
                    }
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, "Molecule creation failed.", e);
                }
            }
        });

    }

    /**
     * Returns all molecules and their properties in ArrayStorageHandler format.
     * @return
     */
    protected StorageHandler getExportStorageHandler() {
        // Unlike file writes, exported molecules carry no reference property.
        List<Molecule> exportList = getExportList(false);
        return new ArrayStorageHandler(exportList.toArray(new Molecule[exportList.size()]));
    }

    /**
     * For each row the molecule is cloned and given a new MDocument, and its properties are
     * cleared. The reference is restored only if asked, and then each user column's cell is stored
     * under its column name, so the exported properties follow the table rather than the stored
     * molecule.
     */
    private List<Molecule> getExportList(boolean containsReference) {
        List<Molecule> exportList = new ArrayList<Molecule>();
        int rowCount = getRowCount();
        int columnCount = getColumnCount();

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            Molecule mol = getMolecule(rowIndex).clone();
            new MDocument(mol);
            exportList.add(mol);
            // The reference must be read before clearProperties removes it.
            String ref = DocumentReferenceUtils.getReferenceProperty(mol);
            mol.clearProperties();
            if (containsReference) {
                DocumentReferenceUtils.setReferenceProperty(mol, ref);
            }

            for (int colIndex = SPECIAL_INDICES.length; colIndex < columnCount; colIndex++) {
                Object value = getValueAt(rowIndex, colIndex);
                mol.setPropertyObject(columns.get(colIndex - SPECIAL_INDICES.length), value);
            }

        }
        return exportList;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The name column is derived from the structure and is never editable; every other cell
        // follows the model's editable flag.
        return column != NAME_COLUMN_INDEX && isEditable();
    }

    /**
     * Model listener to maintain data consistency. If the first column is
     * changed, or if rows are inserted, the name is automatically
     * updated. Every change outside the name column is saved to the file.
     */
    private class TableModelListenerImpl implements TableModelListener {

        @Override
        public void tableChanged(TableModelEvent e) {
            int columnIndex = e.getColumn();
            int type = e.getType();
            // Names are refreshed for inserted rows and for updates aimed at column 0, for example
            // setValueAt(mol, 3, 0) renames row 3. Row and structure updates carry column -1 and
            // skip this step.
            boolean condition = (type == TableModelEvent.INSERT)
                    || ((type == TableModelEvent.UPDATE) && (columnIndex == STRUCTURE_COLUMN_INDEX));

            if (condition) {
                for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                    String nameOld = (String) getValueAt(i, NAME_COLUMN_INDEX);
                    Molecule mol = getMolecule(i);
                    String name;
                    try {
                        // The name is produced by exporting in the name:t format. Only a changed
                        // name is stored, keeping the cell and the molecule's own name equal; on
                        // failure both become N/A.
                        name = MolExporter.exportToFormat(mol, "name:t");
                        if (!name.equals(nameOld)) {
                            // This nested setValueAt fires an UPDATE on column 1, which re-enters
                            // this listener but neither renames nor writes.
                            setValueAt(name, i, NAME_COLUMN_INDEX);
                            mol.setName(name);
                        }
                    } catch (IOException ex) {
                        LOGGER.log(Level.FINEST, ex.getMessage(), ex);
                        setValueAt("N/A", i, NAME_COLUMN_INDEX);
                        mol.setName("N/A");
                    }
                }
            }
            // Every event except a name-column update leads to a write, including structure
            // changes caused by column edits.
            if (e.getColumn() != NAME_COLUMN_INDEX) {
                writeListContentToFile();
            }
        }
    }

    /**
     * Imports the compounds of a collection.
     * @param molecules
     * @return number of imported molecules
     */
    public int bulkImport(Collection<Molecule> molecules) {
        // With the listener detached, the new rows keep the molecules' own names instead of
        // computed ones, and the file is written once rather than once per row.
        removeTableModelListener(modelListener);
        int imported = 0;
        {
            Collection<Molecule> compounds = new ArrayList<Molecule>();
            for (Molecule molecule : molecules) {
                // Only molecules accepted by RgMoleculeUtils.isCompound are added. If 5 are given
                // and 2 are rejected, the method returns 3.
                if (RgMoleculeUtils.isCompound(molecule)) {
                    compounds.add(molecule);
                }
            }
            addMols(compounds);
            imported = compounds.size();
            writeListContentToFile();
        }
        addTableModelListener(modelListener);
        return imported;
    }

    /**
     * Appends molecules as new rows of the table.
     * @param molecules
     */
    private void addMols(Collection<Molecule> molecules) {
        for (Molecule mol : molecules) {
            Object[] row = new Object[getColumnCount()];
            row[STRUCTURE_COLUMN_INDEX] = mol;
            // The molecule's stored name is used as it is, with no recomputation.
            row[NAME_COLUMN_INDEX] = mol.getName();
            addRow(row);
        }
    }

    /**
     * Returns data property name at given column index.
     * @param column
     * @return data property name at given column index
     */
    public String getRealName(int column) {
        // Valid only for table column 2 and above; table column 2 maps to columns.get(0).
        return columns.get(column - SPECIAL_INDICES.length);
    }

    /**
     * Provide access to DataModels property column types.
     * @return
     */
    public Map<String, ColumnType> getTypeMap() {
        // Returns the live map, so a caller's changes affect value conversion and column classes.
        return typeMap;
    }

    /**
     * Provide access to DataModel column lists.
     * @return
     */
    public List<String> getColumns() {
        // Returns the live list that the model itself indexes and edits.
        return columns;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setContextKey(String contextKey) {
        if (contextKey == null) {
            throw new IllegalArgumentException("Context key can't be null.");
        }
        this.contextKey = contextKey;
    }

    public String getContextKey() {
        return contextKey;
    }
}
