package beldetia.jchem.cartridge.oresident.longop;

/**
 * The row index and slot number that DBMS_APPLICATION_INFO.SET_SESSION_LONGOPS hands back for
 * the next call; null before the first.
 */
public class LongOpOracleParams {

    private Integer rindex;

    private Integer slno;

    public Integer getRindex() {
        return rindex;
    }

    public void setRindex(Integer rindex) {
        this.rindex = rindex;
    }

    public Integer getSlno() {
        return slno;
    }

    public void setSlno(Integer slno) {
        this.slno = slno;
    }
}
