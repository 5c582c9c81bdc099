/*
 * Holds one table column definition, built from values or from a column metadata row, and renders
 * it as an SQL column specification in toString. equals and hashCode look only at the name, so two
 * descriptors with one name but different types are equal; isSame compares every field.
 */
package beldetia.jchem.cartridge;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ColumnDescriptor {

    public String colName;
    /**
     * OTHER and -1 stay when the metadata type string matches no branch below; toString then
     * throws for OTHER.
     */
    public int colType = Types.OTHER;
    public int colSize = -1;
    public String dfltValue;
    public boolean notNull;

    public ColumnDescriptor(String name, int type, int size,
            String dfltValue, boolean notNull) {
        // The name is upper-cased here, but the ResultSet constructor keeps COLUMN_NAME as
        // returned; a null name throws NullPointerException.
        this.colName = name.toUpperCase();
        this.colType = type;
        this.colSize = size;
        this.dfltValue = dfltValue;
        this.notNull = notNull;
    }

    public ColumnDescriptor(String name, int type, int size) {
        this(name, type, size, null, false);
    }

    public ColumnDescriptor(String name, int type) {
        this(name, type, -1, null, false);
    }

    /**
     * Reads a column definition from the current row of a result set
     * describing table columns.
     *
     * @param rs Result of the column meta data query.
     * @throws SQLException
     */
    public ColumnDescriptor(ResultSet rs) throws SQLException {
        this.colName = rs.getString("COLUMN_NAME");
        String typeStr = rs.getString("DATA_TYPE");
        // Only NUMBER and VARCHAR2 read a size, from DATA_PRECISION and DATA_LENGTH; BLOB, CLOB,
        // FLOAT and DATE keep size -1.
        if (typeStr.equals("BLOB")) {
            this.colType = Types.BLOB;
        } else if (typeStr.equals("CLOB")) {
            this.colType = Types.CLOB;
        } else if (typeStr.equals("NUMBER")) {
            this.colType = Types.NUMERIC;
            this.colSize = rs.getInt("DATA_PRECISION");
        } else if (typeStr.equals("VARCHAR2")) {
            this.colType = Types.VARCHAR;
            this.colSize = rs.getInt("DATA_LENGTH");
        } else if (typeStr.equals("FLOAT")) {
            this.colType = Types.FLOAT;
        } else if (typeStr.equals("DATE")) {
            this.colType = Types.DATE;
        }

        byte[] dfltValueAsBytes = JFunctions.readBytes(rs, "DATA_DEFAULT");
        if (dfltValueAsBytes != null) {
            // Decoded with the platform default charset; with no bytes the default stays null.
            this.dfltValue = new String(dfltValueAsBytes);
        }

        // Only the exact value N marks the column NOT NULL.
        this.notNull = rs.getString("NULLABLE").equals("N");
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Built from the name alone to stay consistent with equals.
        result = prime * result + ((colName == null) ? 0 : colName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ColumnDescriptor other = (ColumnDescriptor) obj;
        if (colName == null) {
            if (other.colName != null) {
                return false;
            }
        } else if (!colName.equals(other.colName)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the column definition as an SQL column specification.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Example: new ColumnDescriptor("cd_hash", Types.NUMERIC, 10, null, true) gives "CD_HASH
        // NUMBER(10,0) NOT NULL".
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.colName).append(" ");

        switch (this.colType) {
            case Types.NUMERIC:
                // Scale is always written as 0, whatever the column metadata held.
                buffer.append("NUMBER(").append(this.colSize).append(",0)");
                break;
            // BIT maps to NUMBER(1,0) but is never set by the ResultSet constructor.
            case Types.BIT:
                buffer.append("NUMBER(1,0)");
                break;
            case Types.FLOAT:
                buffer.append("FLOAT");
                break;
            case Types.VARCHAR:
                buffer.append("VARCHAR2(").append(colSize).append(")");
                break;
            case Types.BLOB:
                buffer.append("BLOB");
                break;
            case Types.CLOB:
                buffer.append("CLOB");
                break;
            case Types.DATE:
                buffer.append("DATE");
                break;
            // Types.OTHER, the initial type, lands here.
            default:
                throw new IllegalArgumentException("Unexpected SQL type: " + colType);
        }

        if (dfltValue != null) {
            // The default is appended as stored, so "0" yields " DEFAULT 0".
            buffer.append(" DEFAULT ").append(dfltValue);
        }

        if (notNull) {
            buffer.append(" NOT NULL");
        }

        return buffer.toString();
    }

    /**
     * True if the two column definitions are exactly the same.
     *
     * @param other the column definition to compare with
     * @return true if name, size, type, default value and nullability match
     */
    public boolean isSame(ColumnDescriptor other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // Exact class match, so a subclass instance never counts as the same.
        if (getClass() != other.getClass()) {
            return false;
        }
        if (colName == null) {
            if (other.colName != null) {
                return false;
            }
        } else if (!colName.equals(other.colName)) {
            return false;
        }
        // Size and type must match too; equals ignores both.
        if (colSize != other.colSize) {
            return false;
        }
        if (colType != other.colType) {
            return false;
        }
        if (dfltValue == null) {
            if (other.dfltValue != null) {
                return false;
            }
        } else if (other.dfltValue == null
                || !dfltValue.trim().equals(other.dfltValue.trim())) {
            return false;
        }
        if (notNull != other.notNull) {
            return false;
        }
        return true;
    }
}
