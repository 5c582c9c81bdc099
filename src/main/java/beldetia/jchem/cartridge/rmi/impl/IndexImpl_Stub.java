/*
 * Client-side proxy for the Index remote interface. Each Index call becomes a RemoteRef.invoke on
 * the reference given at construction, carrying the arguments in an Object array, a reflective
 * Method and a fixed hash. The reply is cast or unboxed to the declared return type. The Method
 * handles are looked up once, when the class initializes, and are shared by all instances, while
 * the Class fields cache each resolved class so a name is looked up only once. Callers see only
 * unchecked exceptions, RemoteException, or UnexpectedException wrapping any other checked
 * exception.
 */
package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.sharedorajcsrv.rmi.Index;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.FetchIndexStats;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.TableOpInfo;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.AlterIndexInfo;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.IndexCreateInfo;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.IndexRebuildInfo;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.IndexingInfo;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.IndexingTask;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class IndexImpl_Stub extends RemoteStub implements Index {
    /**
     * The fixed value pins the serialized form, so a stub written by one JVM can be read by
     * another that holds this class.
     */
    private static final long serialVersionUID = 2;

    /**
     * Reflective handles for the ten remote methods, numbered in the order the static block fills
     * them; invoke needs them to tell the remote reference which method is being called.
     */
    private static java.lang.reflect.Method $method_alterIndex_0;
    private static java.lang.reflect.Method $method_createIndex_1;
    private static java.lang.reflect.Method $method_deleteAllMolDesc_2;
    private static java.lang.reflect.Method $method_disposeLongop_3;
    private static java.lang.reflect.Method $method_fetchIndexStats_4;
    private static java.lang.reflect.Method $method_getLongopStatusSofar_5;
    private static java.lang.reflect.Method $method_rebuildIndex_6;
    private static java.lang.reflect.Method $method_truncateIndex_7;
    private static java.lang.reflect.Method $method_truncateUpdateLogTable_8;
    private static java.lang.reflect.Method $method_waitForProgressRefresh_9;
    /**
     * Class cache, null until the static block first needs an entry; once set, later lookups reuse
     * the stored Class instead of calling class$ again, so Index is resolved during the alterIndex
     * lookup and reused by the nine lookups after it.
     */
    static Class class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index;
    static Class class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$AlterIndexInfo;
    static Class class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexCreateInfo;
    static Class class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$TableOpInfo;
    static Class class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$FetchIndexStats;
    static Class class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexRebuildInfo;
    static Class class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexingInfo;

    static {
        // Each lookup names a method and its exact parameter types on Index, so if the interface
        // no longer declares that signature, getMethod throws NoSuchMethodException.
        try {
            $method_alterIndex_0 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.Index"))).getMethod("alterIndex", new Class[]{class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$AlterIndexInfo != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$AlterIndexInfo : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$AlterIndexInfo = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.AlterIndexInfo"))});
            $method_createIndex_1 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.Index"))).getMethod("createIndex", new Class[]{class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexCreateInfo != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexCreateInfo : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexCreateInfo = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.IndexCreateInfo"))});
            $method_deleteAllMolDesc_2 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.Index"))).getMethod("deleteAllMolDesc", new Class[]{class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$TableOpInfo != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$TableOpInfo : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$TableOpInfo = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.TableOpInfo"))});
            // A primitive long parameter is matched with Long.TYPE, not Long.class, because
            // getMethod compares parameter types exactly; getLongopStatusSofar and
            // waitForProgressRefresh do the same.
            $method_disposeLongop_3 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.Index"))).getMethod("disposeLongop", new Class[]{Long.TYPE});
            $method_fetchIndexStats_4 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.Index"))).getMethod("fetchIndexStats", new Class[]{class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$FetchIndexStats != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$FetchIndexStats : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$FetchIndexStats = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.FetchIndexStats"))});
            $method_getLongopStatusSofar_5 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.Index"))).getMethod("getLongopStatusSofar", new Class[]{Long.TYPE});
            $method_rebuildIndex_6 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.Index"))).getMethod("rebuildIndex", new Class[]{class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexRebuildInfo != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexRebuildInfo : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexRebuildInfo = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.IndexRebuildInfo"))});
            // truncateIndex and truncateUpdateLogTable take the same IndexingInfo type, so the
            // second lookup finds it already cached.
            $method_truncateIndex_7 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.Index"))).getMethod("truncateIndex", new Class[]{class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexingInfo != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexingInfo : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexingInfo = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.IndexingInfo"))});
            $method_truncateUpdateLogTable_8 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.Index"))).getMethod("truncateUpdateLogTable", new Class[]{class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexingInfo != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexingInfo : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$transferobj$indexing$IndexingInfo = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.IndexingInfo"))});
            $method_waitForProgressRefresh_9 = (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index != null ? class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index : (class$beldetia$jchem$cartridge$sharedorajcsrv$rmi$Index = IndexImpl_Stub.class$("beldetia.jchem.cartridge.sharedorajcsrv.rmi.Index"))).getMethod("waitForProgressRefresh", new Class[]{Long.TYPE});
        } catch (NoSuchMethodException e) {
            // An Error can leave a static initializer where a checked exception cannot; the class
            // then fails to initialize, and later attempts to use it get NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * RemoteStub keeps this reference in the inherited ref field, through which every method below
     * reaches the server.
     */
    public IndexImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Sends info in a one-element array and returns the reply as an IndexingTask; a reply of
     * another type fails the cast with ClassCastException, which passes through the
     * RuntimeException branch unwrapped.
     */
    public IndexingTask alterIndex(AlterIndexInfo info) throws RemoteException {
        try {
            // The last argument is the hash that identifies this method to the remote side; it
            // belongs to this exact signature, and each method below carries its own.
            Object result = this.ref.invoke(this, $method_alterIndex_0, new Object[]{info}, 3200556076438290062L);
            return (IndexingTask) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same path as alterIndex, with IndexCreateInfo as the argument and its own method hash.
     */
    public IndexingTask createIndex(IndexCreateInfo info) throws RemoteException {
        try {
            Object result = this.ref.invoke(this, $method_createIndex_1, new Object[]{info}, -5374217695188676242L);
            return (IndexingTask) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply from invoke is ignored, so a normal return only means no exception came back.
     */
    public void deleteAllMolDesc(TableOpInfo info) throws RemoteException {
        try {
            this.ref.invoke(this, $method_deleteAllMolDesc_2, new Object[]{info}, -4135962435726889592L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void disposeLongop(long longopId) throws RemoteException {
        try {
            // The primitive id is boxed into a Long because invoke takes its arguments as an
            // Object array.
            this.ref.invoke(this, $method_disposeLongop_3, new Object[]{new Long(longopId)}, -2284217625509080842L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to String, so a null reply comes back as null rather than failing.
     */
    public String fetchIndexStats(FetchIndexStats stats) throws RemoteException {
        try {
            Object result = this.ref.invoke(this, $method_fetchIndexStats_4, new Object[]{stats}, -5666379740579074870L);
            return (String) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public int getLongopStatusSofar(long longopId) throws RemoteException {
        try {
            Object result = this.ref.invoke(this, $method_getLongopStatusSofar_5, new Object[]{new Long(longopId)}, 2782986203936515414L);
            // Unboxing a null reply throws NullPointerException, which leaves through the
            // RuntimeException branch, not as a RemoteException.
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same pattern as createIndex, taking IndexRebuildInfo and returning the reply cast to
     * IndexingTask.
     */
    public IndexingTask rebuildIndex(IndexRebuildInfo info) throws RemoteException {
        try {
            Object result = this.ref.invoke(this, $method_rebuildIndex_6, new Object[]{info}, 2031907254134334662L);
            return (IndexingTask) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Fire-and-check call: the IndexingInfo is sent and any reply is discarded.
     */
    public void truncateIndex(IndexingInfo info) throws RemoteException {
        try {
            this.ref.invoke(this, $method_truncateIndex_7, new Object[]{info}, 5948424194572713127L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same IndexingInfo parameter type as truncateIndex, but a different Method handle and hash,
     * so the server tells the two calls apart.
     */
    public void truncateUpdateLogTable(IndexingInfo info) throws RemoteException {
        try {
            this.ref.invoke(this, $method_truncateUpdateLogTable_8, new Object[]{info}, -2205420919993769476L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean waitForProgressRefresh(long longopId) throws RemoteException {
        try {
            Object result = this.ref.invoke(this, $method_waitForProgressRefresh_9, new Object[]{new Long(longopId)}, 2729611531227930587L);
            // The reply must be a non-null Boolean; null gives NullPointerException and another
            // type gives ClassCastException, both passed through unchanged.
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Resolves a class by its full name for the cache fields; the checked ClassNotFoundException
     * becomes NoClassDefFoundError with the same message, so it can escape the static initializer.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
