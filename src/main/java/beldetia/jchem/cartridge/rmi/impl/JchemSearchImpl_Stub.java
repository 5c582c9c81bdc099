/*
 * Client-side proxy for a remote JchemSearch object. Each interface method packs its arguments
 * into an Object array and passes them to the RemoteRef given to the constructor, along with a
 * cached reflective Method and a fixed long value; the RemoteRef performs the remote call and
 * returns the server's result as an Object. That result is cast back to the declared type, and
 * primitive results are unboxed. The static initializer must resolve all seven Method handles
 * before any call can run. Every method keeps the same exception rule, so callers only see runtime
 * exceptions or RemoteException subclasses.
 */
package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.sharedorajcsrv.rmi.JchemSearch;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.TableScan;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.search.SearchExecInfo;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.search.SearchInfo;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class JchemSearchImpl_Stub
    extends RemoteStub
    implements JchemSearch {
    /**
     * Fixed so that a serialized stub keeps a stable stream version, because RMI stubs are
     * serialized when they are handed to clients.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * Method handles are resolved once, when the class loads, and shared by all instances;
     * RemoteRef.invoke receives them to know which interface method is being called.
     */
    private static java.lang.reflect.Method $method_disposeSearch_0;
    private static java.lang.reflect.Method $method_getHitCount_1;
    private static java.lang.reflect.Method $method_getNextHits_2;
    private static java.lang.reflect.Method $method_getSearchExecInfo_3;
    private static java.lang.reflect.Method $method_hitColorAndAlign_4;
    private static java.lang.reflect.Method $method_search_5;
    private static java.lang.reflect.Method $method_searchReturnSearchId_6;
    
    static {
        // getMethod matches parameter types exactly, so Long.class here only finds a method
        // declared with a boxed Long, not a primitive long.
        try {
            $method_disposeSearch_0 = beldetia.jchem.cartridge.sharedorajcsrv.rmi.JchemSearch.class.getMethod("disposeSearch", new java.lang.Class[] {java.lang.Long.class});
	    $method_getHitCount_1 = beldetia.jchem.cartridge.sharedorajcsrv.rmi.JchemSearch.class.getMethod("getHitCount", new java.lang.Class[] {beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.search.SearchInfo.class});
	    $method_getNextHits_2 = beldetia.jchem.cartridge.sharedorajcsrv.rmi.JchemSearch.class.getMethod("getNextHits", new java.lang.Class[] {java.lang.Long.class});
	    $method_getSearchExecInfo_3 = beldetia.jchem.cartridge.sharedorajcsrv.rmi.JchemSearch.class.getMethod("getSearchExecInfo", new java.lang.Class[] {java.lang.Long.class});
	    $method_hitColorAndAlign_4 = beldetia.jchem.cartridge.sharedorajcsrv.rmi.JchemSearch.class.getMethod("hitColorAndAlign", new java.lang.Class[] {beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.search.SearchInfo.class, java.lang.String.class, java.lang.String.class});
	    $method_search_5 = beldetia.jchem.cartridge.sharedorajcsrv.rmi.JchemSearch.class.getMethod("search", new java.lang.Class[] {beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.search.SearchInfo.class});
	    $method_searchReturnSearchId_6 = beldetia.jchem.cartridge.sharedorajcsrv.rmi.JchemSearch.class.getMethod("searchReturnSearchId", new java.lang.Class[] {beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.search.SearchInfo.class});
        } catch (java.lang.NoSuchMethodException e) {
            // Turning the checked lookup failure into an Error makes class initialization fail, so
            // this stub cannot load against an interface that lacks any of these signatures.
            throw new java.lang.NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    // constructors
    public JchemSearchImpl_Stub(RemoteRef ref) {
	// Stores the reference in the inherited ref field, which every method below invokes through.
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of disposeSearch(Long)
    public void disposeSearch(Long searchId)
	throws RemoteException
    {
	try {
	    // The trailing long identifies this method to the remote side, which uses it to select the
	    // method to run, so it must stay paired with this exact signature. No result is read
	    // because the method is void.
	    ref.invoke(this, $method_disposeSearch_0, new java.lang.Object[] {searchId}, -3897939293070083781L);
	} catch (RuntimeException e) {
	    // RuntimeException and RemoteException pass through unchanged. Only other checked
	    // exceptions, which the interface does not declare, reach the last catch.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // UnexpectedException is itself a RemoteException, so wrapping keeps the declared throws
	    // clause valid and keeps the original exception as its cause.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getHitCount(SearchInfo)
    public int getHitCount(SearchInfo searchInfo)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getHitCount_1, new java.lang.Object[] {searchInfo}, -168382835357090379L);
	    // The int comes back boxed as an Integer. A null or differently typed result fails here
	    // with a runtime exception, which the first catch rethrows as-is.
	    return ((java.lang.Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getNextHits(Long)
    public int[] getNextHits(Long searchId)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getNextHits_2, new java.lang.Object[] {searchId}, 8271762727294042903L);
	    // An array result needs only a cast, with no unboxing step.
	    return ((int[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getSearchExecInfo(Long)
    public SearchExecInfo getSearchExecInfo(Long searchId)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getSearchExecInfo_3, new java.lang.Object[] {searchId}, -4570124160288875588L);
	    return ((SearchExecInfo) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of hitColorAndAlign(SearchInfo, String, String)
    public String[] hitColorAndAlign(SearchInfo searchInfo, String colorSGroups, String alignSGroups)
	throws RemoteException
    {
	try {
	    // The argument order in the array must match the parameter order of the looked-up Method:
	    // SearchInfo first, then the two strings.
	    Object $result = ref.invoke(this, $method_hitColorAndAlign_4, new java.lang.Object[] {searchInfo, colorSGroups, alignSGroups}, 5764346987499764214L);
	    return ((java.lang.String[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of search(SearchInfo)
    public TableScan search(SearchInfo searchInfo)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_search_5, new java.lang.Object[] {searchInfo}, 5154851328467516542L);
	    return ((TableScan) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of searchReturnSearchId(SearchInfo)
    public long searchReturnSearchId(SearchInfo searchInfo)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_searchReturnSearchId_6, new java.lang.Object[] {searchInfo}, -5667297007642997068L);
	    // The long result arrives as a Long and is unboxed. For example, a null result throws
	    // NullPointerException at longValue, which the RuntimeException catch passes on.
	    return ((java.lang.Long) $result).longValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
