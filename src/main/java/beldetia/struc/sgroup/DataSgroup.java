package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.Sgroup;

/**
 * Data attached to atoms, shown as text lines at the atoms or at an absolute place.
 */
public class DataSgroup extends Sgroup {
    private static final long serialVersionUID = 1L;
    private final String data;
    private DPoint3 absoluteXY;
    private String fieldName = "";

    public DataSgroup(String data) {
        this.data = data;
    }

    @Override
    public beldetia.struc.SgroupType getSgroupType() {
        return beldetia.struc.SgroupType.DATA;
    }

    @Override
    protected beldetia.struc.Sgroup newSgroup() {
        DataSgroup sg = new DataSgroup(data);
        sg.fieldName = fieldName;
        sg.absoluteXY = absoluteXY == null ? null : new DPoint3(absoluteXY);
        return sg;
    }

    /** The value, lines separated by new lines. */
    public String getData() {
        return data;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String name) {
        fieldName = name == null ? "" : name;
    }

    /** The field type; 0 for plain data. */
    public int getFieldType() {
        return 0;
    }

    public boolean isDataDetached() {
        return absoluteXY != null;
    }

    public void setAbsoluteXY(DPoint3 p) {
        absoluteXY = p;
    }

    public DPoint3 getAbsoluteXY() {
        return absoluteXY == null ? null : new DPoint3(absoluteXY);
    }

    public int getDataLineCount() {
        return data.split("\n", -1).length;
    }

    /** The number of lines shown, 0 for all. */
    public int getDisplayedLines() {
        return 0;
    }

    public String getLineOnScreen(int i) {
        return data.split("\n", -1)[i];
    }
}
