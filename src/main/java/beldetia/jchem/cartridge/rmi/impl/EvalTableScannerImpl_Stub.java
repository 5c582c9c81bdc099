/*
 * Client-side proxy for EvalTableScanner that forwards getHitCount and scan to the remote object
 * through its RemoteRef. Both Method handles are resolved once when the class loads. Each call
 * passes its arguments as an Object array with the method's hash and casts the returned Object to
 * the declared type. It rethrows runtime and remote exceptions and wraps any other checked
 * exception in UnexpectedException.
 */
package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.rmi.EvalTableScanner;
import beldetia.jchem.cartridge.rmi.TableScan;
import beldetia.jchem.cartridge.tunnel.EvalChemTermInfo;
import beldetia.jchem.cartridge.tunnel.TableScanInfo;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class EvalTableScannerImpl_Stub
    extends RemoteStub
    implements EvalTableScanner {
  private static final long serialVersionUID = 2;

  private static Method $method_getHitCount_0;
  private static Method $method_scan_1;

  static {
    try {
      // If EvalTableScanner lacks a method with these exact parameter types, the lookup throws and
      // class initialization fails with NoSuchMethodError.
      $method_getHitCount_0 = EvalTableScanner.class.getMethod("getHitCount",
          new java.lang.Class[] {
          EvalChemTermInfo.class});
      $method_scan_1 = EvalTableScanner.class.getMethod("scan",
          new java.lang.Class[] {
          TableScanInfo.class, int.class});
    }
    catch (java.lang.NoSuchMethodException e) {
      throw new java.lang.NoSuchMethodError(
          "stub class initialization failed");
    }
  }

  // constructors
  public EvalTableScannerImpl_Stub(RemoteRef ref) {
    super(ref);
  }

  // methods from remote interfaces

  // implementation of getHitCount(EvalChemTermInfo)
  public int getHitCount(EvalChemTermInfo info) throws RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getHitCount_0, new java.lang.Object[] {info},
          1490283578545061805L);
      // The int hit count arrives boxed as an Integer and is unboxed here.
      return ((java.lang.Integer) $result).intValue();
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new UnexpectedException(
          "undeclared checked exception", e);
    }
  }

  // implementation of scan(TableScanInfo, int)
  public TableScan scan(TableScanInfo info, int param) throws RemoteException {
    try {
      // The int argument is boxed to fit the Object array. If the returned object is not a
      // TableScan, the cast below throws ClassCastException.
      Object $result = ref.invoke(this, $method_scan_1, new java.lang.Object[] {info, new java.lang.Integer(param)},
          -1057492831251181992L);
      return ((TableScan) $result);
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new UnexpectedException(
          "undeclared checked exception", e);
    }
  }

}
