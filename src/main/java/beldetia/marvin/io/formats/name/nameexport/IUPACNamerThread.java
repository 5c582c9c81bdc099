/*
 * Computes a name for a molecule through NamingCentral under a time limit. getName runs the naming
 * on a separate IUPACNamerThread, waits for it, stops it if it overruns, and rethrows whatever
 * run() stored in its fields. With a zero timeout it names on the calling thread instead.
 * generateName chooses between passing errors on and falling back to a placeholder built from the
 * SMILES string.
 */
package beldetia.marvin.io.formats.name.nameexport;

import beldetia.marvin.util.MarvinModule;
import beldetia.struc.Molecule;

/**
 *  todo: proper namer cleanup
 */
class IUPACNamerThread extends Thread {

    Molecule m;
    // fully qualified, since the inherited Thread.State would shadow the package class
    final beldetia.marvin.io.formats.name.nameexport.State state;

    IUPACNamer.Error error;
    RuntimeException runtimeException;
    String computedName;

    /**
     * Any RuntimeException, including one rethrown from the worker, surfaces as IUPACNamer.Error.
     */
    static String generateName(Molecule m, int timeoutInSecs, boolean throwError)
        throws IUPACNamer.Error {
        try {
            return throwError ?
                getName(m, timeoutInSecs) :
                getNameNoThrow(m, timeoutInSecs);
        } catch (RuntimeException e) {
            throw new IUPACNamer.Error("Runtime exception while computing name", e);
        }
    }

    private static String getNameNoThrow(Molecule m, int timeoutInSecs) {
        try {
            return getName(m, timeoutInSecs);
        } catch (IUPACNamer.Error e) {
            // A naming error becomes a placeholder: NO NAME: followed by the SMILES text.
            return "NO NAME: " + m.toFormat("smiles");
        }
    }

    /**
     * Throws a RuntimeException once the current time passes the timeoutStamp of the State from
     * State.getState().
     */
    static void checkTimeout() {
        if (System.currentTimeMillis() > beldetia.marvin.io.formats.name.nameexport.State.getState().timeoutStamp) {
            throw new RuntimeException(
                "Timeout after " + beldetia.marvin.io.formats.name.nameexport.State.getOptions().timeout + " seconds");
        }
    }

    static String getName(Molecule m, int timeoutInSecs) throws IUPACNamer.Error {
        Options.timeout = timeoutInSecs;
        S2NOptions options = Options.create();
        beldetia.marvin.io.formats.name.nameexport.State state = new beldetia.marvin.io.formats.name.nameexport.State(options);

        // A zero timeout means no limit, so no worker thread is started.
        if (timeoutInSecs == 0) {
            return new NamingCentral().getName(m, state);
        }
        try {
            IUPACNamerThread namer = new IUPACNamerThread(m, state);
            namer.start();
            // Waits two seconds beyond the limit, e.g. timeoutInSecs 10 gives a 12000 ms join.
            namer.join((timeoutInSecs + 2) * 1000);
            // keep waiting while a MarvinModule is still being loaded
            while (MarvinModule.isModuleLoadingInProgress()) {
                // Each extra wait is a tenth of the limit, e.g. 1000 ms for a 10-second limit.
                namer.join(timeoutInSecs * 100);
            }
            // A worker that is still running has overrun; its stack is captured for the
            // TimeoutError before it is stopped.
            if (namer.isAlive()) {
                String stackTrace = printStackTrace(namer.getStackTrace());
                namer.stop();
                if (options.traditionalFullNames) {
                    String name = NamingCentral.nameFromSmiles(m);
                    if (name != null) {
                        // do not throw timeout error
                        return name;
                    }
                }
                throw new IUPACNamer.TimeoutError(timeoutInSecs, stackTrace);
            }
            // The worker has ended here, so join makes the fields written in run() visible; a
            // stored Error takes precedence over a runtime exception.
            if (namer.error != null) {
                throw namer.error;
            }
            if (namer.runtimeException != null) {
                throw namer.runtimeException;
            }
            return namer.computedName;
        } catch (InterruptedException e) {
            throw new IUPACNamer.Error("Name generation interrupted", e);
        }
    }

    private static String printStackTrace(StackTraceElement[] stack) {
        if (stack == null) {
            return "Null stack trace";
        }
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < stack.length; i++) {
            res.append(stack[i]).append('\n');
        }
        return res.toString();
    }

    IUPACNamerThread(Molecule m, beldetia.marvin.io.formats.name.nameexport.State state) {
        this.m = m;
        this.state = state;
    }

    @Override
    public void run() {
        // todo: check if this is correct place to handle errors
        try {
            // Results go back through fields rather than being thrown, since an exception would
            // otherwise end only this thread.
            computedName = new NamingCentral().getName(m, state);
        } catch (IUPACNamer.Error e) {
            error = e;
        } catch (RuntimeException e) {
            runtimeException = e;
        } catch (StackOverflowError e) {
            // Deep recursion is wrapped as a RuntimeException so that getName rethrows it like
            // other runtime failures.
            runtimeException = new RuntimeException(e);
        }
    }
}
