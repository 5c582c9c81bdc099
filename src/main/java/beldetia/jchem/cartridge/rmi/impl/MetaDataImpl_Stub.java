/*
 * Client-side proxy for a remote MetaData object. Each of its three methods sends a TableOpInfo,
 * plus a boolean flag for two of them, through the shared RemoteRef. It then casts the returned
 * Object back to a Map, an MdMetaData array or an unboxed int. The static initializer resolves the
 * three Method handles that invoke needs. Each method rethrows runtime and remote failures
 * unchanged and wraps any other checked exception in UnexpectedException.
 */
package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.sharedorajcsrv.rmi.MetaData;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.MdMetaData;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.TableOpInfo;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;

public final class MetaDataImpl_Stub
    extends RemoteStub
    implements MetaData {
    private static final long serialVersionUID = 2L;
    
    private static java.lang.reflect.Method $method_getChemTermsMap_0;
    private static java.lang.reflect.Method $method_getMdMetaData_1;
    private static java.lang.reflect.Method $method_idxCompatibility_2;
    
    static {
        try {
            $method_getChemTermsMap_0 = beldetia.jchem.cartridge.sharedorajcsrv.rmi.MetaData.class.getMethod("getChemTermsMap", new java.lang.Class[] {beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.TableOpInfo.class});
	    // Boolean.TYPE names the primitive boolean parameter. Looking up Boolean.class instead
	    // would find no method and make class loading fail.
	    $method_getMdMetaData_1 = beldetia.jchem.cartridge.sharedorajcsrv.rmi.MetaData.class.getMethod("getMdMetaData", new java.lang.Class[] {beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.TableOpInfo.class, java.lang.Boolean.TYPE});
	    $method_idxCompatibility_2 = beldetia.jchem.cartridge.sharedorajcsrv.rmi.MetaData.class.getMethod("idxCompatibility", new java.lang.Class[] {beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.TableOpInfo.class, java.lang.Boolean.TYPE});
        } catch (java.lang.NoSuchMethodException e) {
            throw new java.lang.NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    // constructors
    public MetaDataImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of getChemTermsMap(TableOpInfo)
    public Map getChemTermsMap(TableOpInfo tableOpInfo)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getChemTermsMap_0, new java.lang.Object[] {tableOpInfo}, -5401165499306052113L);
	    // The map is returned raw and unchecked; its keys and values are whatever the server
	    // placed in it.
	    return ((Map) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getMdMetaData(TableOpInfo, boolean)
    public MdMetaData[] getMdMetaData(TableOpInfo tableOpInfo, boolean includeAtoms)
	throws RemoteException
    {
	try {
	    // The primitive flag has to be boxed because the argument array holds only objects. The
	    // shared Boolean constants are used, so with includeAtoms true the array is {tableOpInfo,
	    // Boolean.TRUE}.
	    Object $result = ref.invoke(this, $method_getMdMetaData_1, new java.lang.Object[] {tableOpInfo, includeAtoms ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE}, -3043519785928968739L);
	    return ((MdMetaData[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of idxCompatibility(TableOpInfo, boolean)
    public int idxCompatibility(TableOpInfo tableOpInfo, boolean checkChemicalIndex)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_idxCompatibility_2, new java.lang.Object[] {tableOpInfo, checkChemicalIndex ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE}, -3661060788115675897L);
	    // A null result would throw NullPointerException at intValue, and the RuntimeException
	    // catch rethrows it unchanged.
	    return ((java.lang.Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
