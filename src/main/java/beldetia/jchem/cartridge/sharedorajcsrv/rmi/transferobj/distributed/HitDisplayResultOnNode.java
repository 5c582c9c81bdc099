package beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed;

import java.io.Serializable;
import java.util.List;

/**
 * Java object containing the data to display for a list of hits.
 *
 */
@SuppressWarnings("rawtypes")
public class HitDisplayResultOnNode implements Serializable {

	/**
	 * The matching structures.
	 */
	private Object molecules;
	/**
	 * Raw list of data field values for the hits. Its element type is not fixed here, hence the
	 * rawtypes suppression.
	 */
	private List dataFieldValues;

	public HitDisplayResultOnNode(Object molecules, List dataFieldValues) {
		this.molecules = molecules;
		this.dataFieldValues = dataFieldValues;
	}

	public Object getMolecules() {
		return molecules;
	}

	public List getDataFieldValues() {
		return dataFieldValues;
	}
}
