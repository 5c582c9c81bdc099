/*
 * Client-side proxy for the NodeIndexData remote interface. Each interface method packs its
 * arguments into an object array, boxing primitives, and passes them to the RemoteRef held by
 * RemoteStub, which makes the remote call and returns the result. The call also carries a cached
 * reflective Method and a method hash. The static initializer looks up these Method objects once,
 * before any call, and all instances share them. Checked exceptions other than RemoteException are
 * wrapped, so callers only see what the interface declares.
 */
package beldetia.jchem.cartridge.rmi.impl.distributed;

import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.cartridge.rmi.NodeIndexData;
import beldetia.jchem.cartridge.servlets.indexing.errorhandling.IndexingErrorHandler;
import beldetia.jchem.cartridge.servlets.indexing.indexers.IndexEntryData;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.IndexingInfo;
import beldetia.jchem.db.UpdateHandlerMetaData;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class NodeIndexDataImpl_Stub extends RemoteStub implements NodeIndexData {
    /**
     * Stubs are serialized when passed between JVMs, so this fixed value keeps both sides' class
     * versions compatible.
     */
    private static final long serialVersionUID = 2;
    /**
     * These Method objects are set only in the static block and identify the target method to
     * ref.invoke.
     */
    private static Method createRowDataCreatorMethod;
    private static Method deleteRowDataCreatorMethod;
    private static Method getIndexEntryDataMethod;
    private static Method insertIndexEntryDataMethod;
    /**
     * These Class caches start null and are filled on first use by the ternaries below, so
     * repeated lookups reuse one load.
     */
    static Class nodeIndexDataClass;
    static Class indexingInfoClass;
    static Class updateHandlerMetaDataClass;
    static Class structureRecordClass;
    static Class byteArrayClass;
    static Class stringClass;

    static {
        try {
            // The parameter types must match the interface signature exactly, including the five
            // primitive booleans given as Boolean.TYPE, or getMethod throws.
            createRowDataCreatorMethod = (nodeIndexDataClass != null ? nodeIndexDataClass : (nodeIndexDataClass = loadClass("beldetia.jchem.cartridge.rmi.NodeIndexData"))).getMethod("createRowDataCreator", new Class[] { indexingInfoClass != null ? indexingInfoClass : (indexingInfoClass = loadClass("beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.indexing.IndexingInfo")), updateHandlerMetaDataClass != null ? updateHandlerMetaDataClass : (updateHandlerMetaDataClass = loadClass("beldetia.jchem.db.UpdateHandlerMetaData")), structureRecordClass != null ? structureRecordClass : (structureRecordClass = loadClass("beldetia.jchem.base.persist.update.StructureRecord")), Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE });
            deleteRowDataCreatorMethod = (nodeIndexDataClass != null ? nodeIndexDataClass : (nodeIndexDataClass = loadClass("beldetia.jchem.cartridge.rmi.NodeIndexData"))).getMethod("deleteRowDataCreator", new Class[] { Integer.TYPE });
            // "[B" is the JVM name for byte[] as accepted by Class.forName.
            getIndexEntryDataMethod = (nodeIndexDataClass != null ? nodeIndexDataClass : (nodeIndexDataClass = loadClass("beldetia.jchem.cartridge.rmi.NodeIndexData"))).getMethod("getIndexEntryData", new Class[] { Integer.TYPE, byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")), Boolean.TYPE });
            insertIndexEntryDataMethod = (nodeIndexDataClass != null ? nodeIndexDataClass : (nodeIndexDataClass = loadClass("beldetia.jchem.cartridge.rmi.NodeIndexData"))).getMethod("insertIndexEntryData", new Class[] { Integer.TYPE, Long.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")), Boolean.TYPE });
        }
        catch (final NoSuchMethodException e) {
            // Rethrown as an Error so class initialization fails outright instead of leaving null
            // Method fields that later calls would use.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * RemoteStub stores ref as the protected field that every method below invokes through.
     */
    public NodeIndexDataImpl_Stub(final RemoteRef ref) {
        super(ref);
    }

    /**
     * A static initializer cannot throw checked exceptions, so a missing class becomes
     * NoClassDefFoundError.
     */
    static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (final ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    @Override
    public int createRowDataCreator(final IndexingInfo indexingInfo, final UpdateHandlerMetaData updateHandlerMetaData, final StructureRecord structureRecord, final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5) throws RemoteException {
        try {
            // The last argument is the method hash the server uses to select the method. The
            // result comes back as Object and is cast to Integer, then unboxed.
            return (Integer)this.ref.invoke(this, NodeIndexDataImpl_Stub.createRowDataCreatorMethod, new Object[] { indexingInfo, updateHandlerMetaData, structureRecord, b ? Boolean.TRUE : Boolean.FALSE, b2 ? Boolean.TRUE : Boolean.FALSE, b3 ? Boolean.TRUE : Boolean.FALSE, b4 ? Boolean.TRUE : Boolean.FALSE, b5 ? Boolean.TRUE : Boolean.FALSE }, 513049881117776306L);
        }
        catch (final RuntimeException ex) {
            // Runtime exceptions are rethrown before the general Exception catch below, which
            // would otherwise wrap them.
            throw ex;
        }
        catch (final RemoteException ex2) {
            throw ex2;
        }
        catch (final Exception ex3) {
            // The interface declares only RemoteException, so any other checked exception is
            // wrapped in UnexpectedException, itself a RemoteException.
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }

    @Override
    public IndexingErrorHandler deleteRowDataCreator(final int n) throws RemoteException {
        try {
            // The int is boxed because invoke takes only objects.
            return (IndexingErrorHandler)this.ref.invoke(this, NodeIndexDataImpl_Stub.deleteRowDataCreatorMethod, new Object[] { new Integer(n) }, -841558668970165595L);
        }
        catch (final RuntimeException ex) {
            throw ex;
        }
        catch (final RemoteException ex2) {
            throw ex2;
        }
        catch (final Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }

    @Override
    public IndexEntryData getIndexEntryData(final int n, final byte[] array, final boolean b) throws RemoteException {
        try {
            // The byte array is passed as is, and the remote call serializes it along with the
            // boxed flag.
            return (IndexEntryData)this.ref.invoke(this, NodeIndexDataImpl_Stub.getIndexEntryDataMethod, new Object[] { new Integer(n), array, b ? Boolean.TRUE : Boolean.FALSE }, -5941488804548150818L);
        }
        catch (final RuntimeException ex) {
            throw ex;
        }
        catch (final RemoteException ex2) {
            throw ex2;
        }
        catch (final Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }

    @Override
    public StructureRecord insertIndexEntryData(final int n, final long n2, final String s, final byte[] array, final boolean b) throws RemoteException {
        try {
            // n2 is boxed as Long to match the Long.TYPE parameter used in the lookup.
            return (StructureRecord)this.ref.invoke(this, NodeIndexDataImpl_Stub.insertIndexEntryDataMethod, new Object[] { new Integer(n), new Long(n2), s, array, b ? Boolean.TRUE : Boolean.FALSE }, -4550801547554526572L);
        }
        catch (final RuntimeException ex) {
            throw ex;
        }
        catch (final RemoteException ex2) {
            throw ex2;
        }
        catch (final Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
}
