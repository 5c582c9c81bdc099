/*
 * Bundles what one node returns for a request: its list of result contexts, any throwable it
 * raised and its collected error observations, all filled through setters after construction.
 */
package beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed;

import java.io.Serializable;
import java.util.List;

public class ResultOnNode implements Serializable {

	private List iSContext;
	private Throwable exception;
	private ObservationData observationData;

	public ResultOnNode() {
	}

	public List getResultContexts() {
		return iSContext;
	}

	public void setResultContexts(List iSContext) {
		this.iSContext = iSContext;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public ObservationData getObservationData() {
		return observationData;
	}

	public void setObservationData(ObservationData observationData) {
		this.observationData = observationData;
	}

	/**
	 * Reads the size of the list given to setResultContexts, so that list has to be set before
	 * this is called.
	 */
	public String toString(){
		return "context size: "+iSContext.size()+", exception: "+exception;
	}
}
