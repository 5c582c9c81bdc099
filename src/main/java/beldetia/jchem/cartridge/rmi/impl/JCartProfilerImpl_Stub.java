/*
 * Client-side proxy for the JCartProfiler remote interface, forwarding its five calls through the
 * RemoteRef given at construction. It uses Method handles resolved once when the class initializes
 * and a fixed hash per method. Calls without parameters pass a null argument array, and replies
 * are cast or unboxed to the declared return types. Exceptions are sorted as in the Index stub:
 * unchecked ones and RemoteException pass through, and any other is wrapped in
 * UnexpectedException.
 */
package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.sharedorajcsrv.profiling.HostEnv;
import beldetia.jchem.cartridge.sharedorajcsrv.profiling.JcsrvHost;
import beldetia.jchem.cartridge.sharedorajcsrv.profiling.OraSearchProfile;
import beldetia.jchem.cartridge.sharedorajcsrv.profiling.SearchProfile;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.JCartProfiler;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class JCartProfilerImpl_Stub extends RemoteStub implements JCartProfiler {
    /**
     * Fixed version for the serialized stub, so stubs written and read by different JVMs holding
     * this class match.
     */
    private static final long serialVersionUID = 2;

    private static java.lang.reflect.Method $method_createHostEnv_0;
    private static java.lang.reflect.Method $method_createJcsrvHost_1;
    private static java.lang.reflect.Method $method_getSearchProfile_2;
    private static java.lang.reflect.Method $method_startSearchProfiling_3;
    private static java.lang.reflect.Method $method_stopSearchProfiling_4;
    /**
     * Cache filled lazily by class$: JCartProfiler is resolved on the first lookup and reused for
     * the other four, and Long is resolved once and shared by getSearchProfile and
     * stopSearchProfiling.
     */
    static Class class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler;
    static Class class$java$lang$Long;
    static Class class$beldetia$jchem$cartridge$sharedorajcsrv$profiling$OraSearchProfile;

    static {
        try {
            // An empty parameter array makes getMethod match only the no-argument form.
            $method_createHostEnv_0 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler = JCartProfilerImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.JCartProfiler"))).getMethod("createHostEnv", new Class[0]);
            $method_createJcsrvHost_1 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler = JCartProfilerImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.JCartProfiler"))).getMethod("createJcsrvHost", new Class[0]);
            // The Long class, not Long.TYPE, because this parameter is declared as the object type
            // and getMethod matches types exactly.
            $method_getSearchProfile_2 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler = JCartProfilerImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.JCartProfiler"))).getMethod("getSearchProfile", new Class[]{class$java$lang$Long != null ? class$java$lang$Long : (class$java$lang$Long = JCartProfilerImpl_Stub.class$("java.lang.Long"))});
            $method_startSearchProfiling_3 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler = JCartProfilerImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.JCartProfiler"))).getMethod("startSearchProfiling", new Class[0]);
            $method_stopSearchProfiling_4 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$JCartProfiler = JCartProfilerImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.JCartProfiler"))).getMethod("stopSearchProfiling", new Class[]{class$java$lang$Long != null ? class$java$lang$Long : (class$java$lang$Long = JCartProfilerImpl_Stub.class$("java.lang.Long")), class$beldetia$jchem$cartridge$sharedorajcsrv$profiling$OraSearchProfile != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$profiling$OraSearchProfile : (class$beldetia$jchem$cartridge$sharedorajcsrv$profiling$OraSearchProfile = JCartProfilerImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.profiling.OraSearchProfile"))});
        } catch (NoSuchMethodException e) {
            // Converted to an Error so the failure can leave the static initializer; the class
            // then cannot initialize.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    public JCartProfilerImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    public HostEnv createHostEnv() throws RemoteException {
        try {
            // No arguments are sent, so the array is null; the reply is cast to HostEnv.
            Object result = this.ref.invoke(this, $method_createHostEnv_0, (Object[]) null, 504586269751009777L);
            return (HostEnv) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public JcsrvHost createJcsrvHost() throws RemoteException {
        try {
            Object result = this.ref.invoke(this, $method_createJcsrvHost_1, (Object[]) null, 6270529283034423521L);
            return (JcsrvHost) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * profileId is an object, so a null id is sent as is rather than failing on this side.
     */
    public SearchProfile getSearchProfile(Long profileId) throws RemoteException {
        try {
            Object result = this.ref.invoke(this, $method_getSearchProfile_2, new Object[]{profileId}, 7301304028677772666L);
            return (SearchProfile) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public long startSearchProfiling() throws RemoteException {
        try {
            Object result = this.ref.invoke(this, $method_startSearchProfiling_3, (Object[]) null, 712012104470456566L);
            // The reply is unboxed from Long; a null reply throws NullPointerException, which
            // passes through the RuntimeException branch.
            return ((Long) result).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void stopSearchProfiling(Long profileId, OraSearchProfile profile) throws RemoteException {
        try {
            // Both arguments travel in one array in declaration order, which has to match the
            // parameter order of the Method handle.
            this.ref.invoke(this, $method_stopSearchProfiling_4, new Object[]{profileId, profile}, -4243525968305572077L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Resolves a class by name for the cache fields, turning ClassNotFoundException into
     * NoClassDefFoundError with the same message.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
