/*
 * Forwards each NodeSearch operation to a remote object over Java RMI. A static initializer looks
 * up one reflective Method per interface operation once, when the class is initialized. Each
 * public method then boxes its arguments and passes that Method, the argument array and a fixed
 * long to RemoteRef.invoke on the reference given to the constructor, and casts or unboxes the
 * reply. RemoteException and unchecked exceptions reach the caller unchanged, and any other
 * checked exception is wrapped in UnexpectedException. The only state is the shared remote
 * reference and the static Method fields, so the methods can be called in whatever order the
 * remote side accepts.
 */
package beldetia.jchem.cartridge.rmi.impl.distributed;

import beldetia.jchem.cartridge.rmi.NodeSearch;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed.AvailableHitsOnNode;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed.HitDisplayResultOnNode;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed.ObservationData;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed.ResultOnNode;
import beldetia.jchem.db.distributed.DistributedSearchParameters;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;

/**
 * Because RemoteStub is serializable, an instance can be written into RMI messages and read in
 * another JVM. What travels is the wrapped remote reference; the static Method fields are rebuilt
 * in each JVM when this class is initialized there.
 */
public final class NodeSearchImpl_Stub
    extends RemoteStub
    implements NodeSearch {
    /**
     * Must equal the value in the class loaded by the receiving JVM, otherwise deserializing a
     * sent stub fails with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Assigned once by the static block and only read afterwards, by dispose. The matching fields
     * for the other operations are declared at the end of the class with no initializers. An
     * initializer there would run after the static block, because static code runs in textual
     * order, and would overwrite the looked-up value.
     */
    private static Method $method_dispose_0;

    // Lazily resolved classes used to look up the remote interface methods
    static Class nodeSearchClass;
    /**
     * Holds the int[] class, loaded through its JVM name "[I"; only the getHitsAsMolecules lookup
     * uses it.
     */
    static Class intArrayClass;
    static Class stringClass;
    /**
     * The raw List type is enough because getMethod matches erased parameter types, so element
     * types play no part.
     */
    static Class listClass;
    /**
     * Only the startSearchOnNode lookup uses it, and loading it needs DistributedSearchParameters
     * on the class path of this JVM.
     */
    static Class distributedSearchParametersClass;

    static {
        // All lookups share one try block, so the first method that cannot be found aborts the
        // whole initializer and every later Method field stays unset.
        try {
            // Each lookup repeats the null check on nodeSearchClass, so only the first one loads
            // the interface and the rest reuse the cached Class. Integer.TYPE is int.class, which
            // matches a primitive int parameter rather than Integer.
            NodeSearchImpl_Stub.$method_dispose_0 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("dispose",
                          new Class<?>[] { Integer.TYPE });

            NodeSearchImpl_Stub.$method_getAvailableNewHits_1 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("getAvailableNewHits",
                          new Class<?>[] { Integer.TYPE });

            // Parameter types must be listed in declaration order: int, int[], String, List.
            // getMethod needs an exact match, so a changed interface signature that is not
            // mirrored here makes class initialization fail.
            NodeSearchImpl_Stub.$method_getHitsAsMolecules_2 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("getHitsAsMolecules",
                          new Class<?>[] {
                              Integer.TYPE,
                              (intArrayClass != null ? intArrayClass : (intArrayClass =
                                             loadClass("[I"))),
                              (stringClass != null ? stringClass : (stringClass =
                                         loadClass("java.lang.String"))),
                              (listClass != null ? listClass : (listClass =
                                         loadClass("java.util.List")))
                          });

            NodeSearchImpl_Stub.$method_getNextHit_3 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("getNextHit",
                          new Class<?>[] { Integer.TYPE });

            NodeSearchImpl_Stub.$method_getNumberOfProcessingThreads_4 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("getNumberOfProcessingThreads",
                          new Class<?>[] { Integer.TYPE });

            NodeSearchImpl_Stub.$method_getResults_5 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("getResults",
                          new Class<?>[] { Integer.TYPE });

            NodeSearchImpl_Stub.$method_getScreenedCount_6 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("getScreenedCount",
                          new Class<?>[] { Integer.TYPE });

            NodeSearchImpl_Stub.$method_getScreenedCountTotal_7 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("getScreenedCountTotal",
                          new Class<?>[] { Integer.TYPE });

            NodeSearchImpl_Stub.$method_getScreenedCountUnique_8 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("getScreenedCountUnique",
                          new Class<?>[] { Integer.TYPE });

            NodeSearchImpl_Stub.$method_getScreeningTime_9 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("getScreeningTime",
                          new Class<?>[] { Integer.TYPE });

            NodeSearchImpl_Stub.$method_getSearchTime_10 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("getSearchTime",
                          new Class<?>[] { Integer.TYPE });

            NodeSearchImpl_Stub.$method_hasMoreHits_11 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("hasMoreHits",
                          new Class<?>[] { Integer.TYPE });

            NodeSearchImpl_Stub.$method_isRunning_12 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("isRunning",
                          new Class<?>[] { Integer.TYPE });

            // Both parameters are primitive ints, so both entries are Integer.TYPE; an
            // Integer.class entry would not match.
            NodeSearchImpl_Stub.$method_setNumberOfProcessingThreads_13 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("setNumberOfProcessingThreads",
                          new Class<?>[] {
                              Integer.TYPE,
                              Integer.TYPE
                          });

            NodeSearchImpl_Stub.$method_startSearchOnNode_14 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("startSearchOnNode",
                          new Class<?>[] {
                              Integer.TYPE,
                              (distributedSearchParametersClass != null ? distributedSearchParametersClass : (distributedSearchParametersClass =
                                                loadClass("beldetia.jchem.db.distributed.DistributedSearchParameters")))
                          });

            NodeSearchImpl_Stub.$method_stopSearch_15 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("stopSearch",
                          new Class<?>[] { Integer.TYPE });

            NodeSearchImpl_Stub.$method_waitUntilSearchComplete_16 =
              (nodeSearchClass != null ? nodeSearchClass : (nodeSearchClass =
                          loadClass("beldetia.jchem.cartridge.rmi.NodeSearch"))).getMethod("waitUntilSearchComplete",
                          new Class<?>[] { Integer.TYPE });
        } catch (NoSuchMethodException e) {
            // NoSuchMethodError is an Error, so it leaves the static initializer without being
            // wrapped. The class is then unusable, and later uses of it in the same class loader
            // fail with NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Stores the reference in the protected ref field inherited from RemoteObject. Every method
     * below calls invoke on it, so it has to be non-null.
     */
    public NodeSearchImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Class.forName here resolves the name through the class loader that defined this stub. The
     * checked ClassNotFoundException becomes a NoClassDefFoundError so it can be thrown from the
     * static initializer. Only the message is carried over, not the cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The int is boxed into an Integer because invoke takes an Object array. The reply is cast to
     * ObservationData, and a reply of another type would surface as ClassCastException through the
     * RuntimeException clause.
     */
    public ObservationData dispose(int index0) throws RemoteException {
        try {
            // The long is the method hash the server side uses to choose which method to run. It
            // has to stay paired with this Method, so pairing it with another operation's hash
            // would make the call fail or reach the wrong operation.
            Object $result = ref.invoke(this, NodeSearchImpl_Stub.$method_dispose_0,
                                        new Object[] { new Integer(index0) },
                                        -5915462770932176851L);

            return (ObservationData)$result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Uses the same forwarding and exception handling as dispose, with the reply cast to
     * AvailableHitsOnNode.
     */
    public AvailableHitsOnNode getAvailableNewHits(int index0)
        throws RemoteException {
        try {
            Object $result =
              ref.invoke(this, NodeSearchImpl_Stub.$method_getAvailableNewHits_1,
                         new Object[] { new Integer(index0) }, 6731662032160974513L);

            return (AvailableHitsOnNode)$result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Only the first int is boxed; the array, String and List go into the argument array as they
     * are. RMI serializes them, so the remote side works on copies, and a List element that is
     * neither serializable nor remote makes the call fail while marshalling.
     */
    public HitDisplayResultOnNode getHitsAsMolecules(int index0, int[] index1,
                                                     String index2,
                                                     List index3)
        throws RemoteException {
        try {
            Object $result =
              ref.invoke(this, NodeSearchImpl_Stub.$method_getHitsAsMolecules_2,
                         new Object[] {
                             new Integer(index0), index1, index2, index3
                         }, -889070081734977884L);

            return (HitDisplayResultOnNode)$result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * A primitive int reply arrives boxed as an Integer, so it is cast and then unboxed.
     */
    public int getNextHit(int index0) throws RemoteException {
        try {
            Object $result = ref.invoke(this, NodeSearchImpl_Stub.$method_getNextHit_3,
                                        new Object[] { new Integer(index0) },
                                        -1271534807645878010L);

            return ((Integer)$result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same single-int forwarding, with an Integer reply unboxed to int.
     */
    public int getNumberOfProcessingThreads(int index0)
        throws RemoteException {
        try {
            Object $result =
              ref.invoke(this, NodeSearchImpl_Stub.$method_getNumberOfProcessingThreads_4,
                         new Object[] { new Integer(index0) }, -6452574432717869057L);

            return ((Integer)$result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to ResultOnNode; otherwise this follows the dispose pattern.
     */
    public ResultOnNode getResults(int index0) throws RemoteException {
        try {
            Object $result = ref.invoke(this, NodeSearchImpl_Stub.$method_getResults_5,
                                        new Object[] { new Integer(index0) },
                                        -1473090486911008194L);

            return (ResultOnNode)$result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Integer reply, unboxed; the same pattern as getNextHit.
     */
    public int getScreenedCount(int index0) throws RemoteException {
        try {
            Object $result = ref.invoke(this, NodeSearchImpl_Stub.$method_getScreenedCount_6,
                                        new Object[] { new Integer(index0) },
                                        -6109099008570839674L);

            return ((Integer)$result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Integer reply, unboxed; differs from getScreenedCount only in the Method and hash it sends.
     */
    public int getScreenedCountTotal(int index0) throws RemoteException {
        try {
            Object $result = ref.invoke(this, NodeSearchImpl_Stub.$method_getScreenedCountTotal_7,
                                        new Object[] { new Integer(index0) },
                                        3031147543364197104L);

            return ((Integer)$result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Integer reply, unboxed; same forwarding as the other screened-count methods.
     */
    public int getScreenedCountUnique(int index0) throws RemoteException {
        try {
            Object $result =
              ref.invoke(this, NodeSearchImpl_Stub.$method_getScreenedCountUnique_8,
                         new Object[] { new Integer(index0) }, 2121228821448963933L);

            return ((Integer)$result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * A long return arrives boxed as a Long, so the cast has to be to Long; casting to Integer
     * would throw ClassCastException.
     */
    public long getScreeningTime(int index0) throws RemoteException {
        try {
            Object $result = ref.invoke(this, NodeSearchImpl_Stub.$method_getScreeningTime_9,
                                        new Object[] { new Integer(index0) },
                                        7031587421308217749L);

            return ((Long)$result).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Long reply, unboxed to long, as in getScreeningTime.
     */
    public long getSearchTime(int index0) throws RemoteException {
        try {
            Object $result = ref.invoke(this, NodeSearchImpl_Stub.$method_getSearchTime_10,
                                        new Object[] { new Integer(index0) },
                                        9000541662338005538L);

            return ((Long)$result).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * A boolean reply arrives boxed as a Boolean and is unboxed here.
     */
    public boolean hasMoreHits(int index0) throws RemoteException {
        try {
            Object $result = ref.invoke(this, NodeSearchImpl_Stub.$method_hasMoreHits_11,
                                        new Object[] { new Integer(index0) },
                                        -1125504854374382770L);

            return ((Boolean)$result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Boolean reply, unboxed; same forwarding as hasMoreHits.
     */
    public boolean isRunning(int index0) throws RemoteException {
        try {
            Object $result = ref.invoke(this, NodeSearchImpl_Stub.$method_isRunning_12,
                                        new Object[] { new Integer(index0) },
                                        -1746799389451846219L);

            return ((Boolean)$result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * This is a void operation, so the value returned by invoke is ignored. The call still waits
     * for the remote side to finish, and any failure there reaches the caller as an exception.
     */
    public void setNumberOfProcessingThreads(int index0, int index1)
        throws RemoteException {
        try {
            ref.invoke(this,
                       NodeSearchImpl_Stub.$method_setNumberOfProcessingThreads_13,
                       new Object[] {
                           new Integer(index0), new Integer(index1)
                       }, -7200460276919353990L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The parameters object is serialized into the call, so the node receives a copy. Changes the
     * caller makes to its own object afterwards do not reach the node.
     */
    public void startSearchOnNode(int index0,
                                  DistributedSearchParameters index1)
        throws RemoteException {
        try {
            ref.invoke(this, NodeSearchImpl_Stub.$method_startSearchOnNode_14,
                       new Object[] { new Integer(index0), index1 },
                       -3597927892852177227L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to ObservationData, the same type dispose returns.
     */
    public ObservationData stopSearch(int index0) throws RemoteException {
        try {
            Object $result = ref.invoke(this, NodeSearchImpl_Stub.$method_stopSearch_15,
                                        new Object[] { new Integer(index0) },
                                        -4032119777396427960L);

            return (ObservationData)$result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Blocks the calling thread for as long as the remote call takes, and nothing here sets a
     * timeout.
     */
    public void waitUntilSearchComplete(int index0)
        throws RemoteException {
        try {
            ref.invoke(this,
                       NodeSearchImpl_Stub.$method_waitUntilSearchComplete_16,
                       new Object[] { new Integer(index0) }, 8627834458584253551L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * These fields are declared with no initializers so the values the static block assigned
     * earlier are kept. Each one is read only by the public method with the matching name.
     */
    private static Method $method_getAvailableNewHits_1;
    private static Method $method_getHitsAsMolecules_2;
    private static Method $method_getNextHit_3;
    private static Method $method_getNumberOfProcessingThreads_4;
    private static Method $method_getResults_5;
    private static Method $method_getScreenedCount_6;
    private static Method $method_getScreenedCountTotal_7;
    private static Method $method_getScreenedCountUnique_8;
    private static Method $method_getScreeningTime_9;
    private static Method $method_getSearchTime_10;
    private static Method $method_hasMoreHits_11;
    private static Method $method_isRunning_12;
    private static Method $method_setNumberOfProcessingThreads_13;
    private static Method $method_startSearchOnNode_14;
    private static Method $method_stopSearch_15;
    private static Method $method_waitUntilSearchComplete_16;
}
