/*
 * Client-side proxy for the Dml remote interface. Each method packs its arguments into an Object
 * array and forwards them through the RemoteRef given at construction; that reference sends the
 * call to the remote object and returns its result. The Method objects for the four remote
 * operations are looked up once in a static initializer and passed with each call, together with a
 * per-method hash. Results are cast back to the declared return types. Runtime and remote
 * exceptions pass through unchanged, while any other checked exception becomes an
 * UnexpectedException.
 */
package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.rmi.Dml;
import beldetia.jchem.cartridge.tunnel.InsertFpReqData;
import beldetia.jchem.cartridge.tunnel.InsertReqData;
import beldetia.jchem.cartridge.tunnel.InsertRespData;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DmlImpl_Stub
    extends RemoteStub
    implements Dml {
  private static final long serialVersionUID = 2;

  /**
   * The two createInsertData overloads need separate handles, told apart by the parameter type
   * given in the lookups below.
   */
  private static Method $method_createInsertData_0;
  private static Method $method_createInsertData_1;
  private static Method $method_createMultiInsertData_2;
  private static Method $method_isInsertable_3;

  static {
    try {
      // The lookup throws NoSuchMethodException if Dml does not declare a method with exactly
      // these parameter types; the catch turns that into an Error, so the class cannot be
      // initialized.
      $method_createInsertData_0 = Dml.class.getMethod("createInsertData",
          new java.lang.Class[] {
          InsertFpReqData.class});
      $method_createInsertData_1 = Dml.class.getMethod("createInsertData",
          new java.lang.Class[] {
          InsertReqData.class});
      $method_createMultiInsertData_2 = Dml.class.getMethod("createMultiInsertData",
          new java.lang.Class[] {
          InsertReqData.class});
      $method_isInsertable_3 = Dml.class.getMethod("isInsertable",
          new java.lang.Class[] {
          String.class, int.class});
    }
    catch (java.lang.NoSuchMethodException e) {
      throw new java.lang.NoSuchMethodError(
          "stub class initialization failed");
    }
  }

  // constructors
  public DmlImpl_Stub(RemoteRef ref) {
    // RemoteStub keeps this reference in the protected field ref, which every method below uses
    // for its call.
    super(ref);
  }

  // methods from remote interfaces

  // implementation of createInsertData(InsertFpReqData)
  public InsertRespData createInsertData(InsertFpReqData insertInfo) throws
      RemoteException {
    try {
      // The long argument is the method hash the RMI runtime uses to identify the operation on the
      // server side.
      Object $result = ref.invoke(this, $method_createInsertData_0, new java.lang.Object[] {insertInfo},
          -2858701486570399949L);
      return ((InsertRespData) $result);
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      // Only checked exceptions other than RemoteException reach this point. Wrapping them keeps
      // the method within its declared throws clause.
      throw new UnexpectedException(
          "undeclared checked exception", e);
    }
  }

  // implementation of createInsertData(InsertReqData)
  public InsertRespData createInsertData(InsertReqData insertInfo) throws
      RemoteException {
    try {
      Object $result = ref.invoke(this, $method_createInsertData_1, new java.lang.Object[] {insertInfo},
          7778208450385567289L);
      return ((InsertRespData) $result);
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

  // implementation of createMultiInsertData(InsertReqData)
  public InsertRespData[] createMultiInsertData(InsertReqData insertInfo) throws
      RemoteException {
    try {
      Object $result = ref.invoke(this, $method_createMultiInsertData_2, new java.lang.Object[] {insertInfo},
          -536503150648241792L);
      return ((InsertRespData[]) $result);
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

  // implementation of isInsertable(String, int)
  public boolean isInsertable(java.lang.String name, int param) throws Exception {
    // The int is boxed because invoke takes an Object array. Since this method declares Exception,
    // any exception from invoke propagates unwrapped.
    Object $result = ref.invoke(this, $method_isInsertable_3, new java.lang.Object[] {name, new java.lang.Integer(
                                param)},
                                -2935845755309512303L);
    // The remote boolean comes back boxed as a Boolean and is unboxed here.
    return ((java.lang.Boolean) $result).booleanValue();
  }

}
