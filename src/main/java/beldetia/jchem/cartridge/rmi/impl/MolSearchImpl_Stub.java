/*
 * Client-side proxy for a remote MolSearch object: matchCount and search each send one
 * MolSearchParams through the RemoteRef given to the constructor, then unbox the returned Integer
 * or Boolean. Both Method handles are resolved when the class loads. Runtime and remote exceptions
 * pass through unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.tunnel.search.MolSearchParams;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class MolSearchImpl_Stub
    extends RemoteStub
    implements beldetia.jchem.cartridge.rmi.MolSearch {
    private static final long serialVersionUID = 2L;
    
    private static java.lang.reflect.Method $method_matchCount_0;
    private static java.lang.reflect.Method $method_search_1;
    
    static {
        try {
            // Both lookups must succeed, or class initialization aborts with NoSuchMethodError and
            // neither method can be called.
            $method_matchCount_0 = beldetia.jchem.cartridge.rmi.MolSearch.class.getMethod("matchCount", new java.lang.Class[] {beldetia.jchem.cartridge.tunnel.search.MolSearchParams.class});
	    $method_search_1 = beldetia.jchem.cartridge.rmi.MolSearch.class.getMethod("search", new java.lang.Class[] {beldetia.jchem.cartridge.tunnel.search.MolSearchParams.class});
        } catch (java.lang.NoSuchMethodException e) {
            throw new java.lang.NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    // constructors
    public MolSearchImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of matchCount(MolSearchParams)
    public int matchCount(MolSearchParams params)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_matchCount_0, new java.lang.Object[] {params}, -2921017231628727183L);
	    // The count arrives as an Integer; a null result would fail at intValue with a runtime
	    // exception that is rethrown unchanged.
	    return ((java.lang.Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of search(MolSearchParams)
    public boolean search(MolSearchParams params)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_search_1, new java.lang.Object[] {params}, 2958937974149524670L);
	    // The boolean answer arrives as a Boolean object and is unboxed here; a null would fail at
	    // booleanValue.
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
