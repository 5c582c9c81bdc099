package beldetia.jchem.cartridge.oresident;

import beldetia.jchem.cartridge.JCFunctionsClob;
import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.dbsession.DbSessionBase;
import beldetia.jchem.cartridge.rmi.DuplicateStructureException;
import beldetia.jchem.cartridge.rmi.EvaluationException;
import beldetia.jchem.cartridge.rmi.IllegalOptionException;
import beldetia.jchem.cartridge.rmi.JccSecurityException;
import beldetia.jchem.cartridge.rmi.KilledTaskException;
import beldetia.jchem.cartridge.rmi.StructureFormatException;
import beldetia.jchem.cartridge.util.JCartLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import oracle.sql.CLOB;

/**
 * This class is where exceptions thrown by java stored procedures are
 * handled and converted to strings that will be returned to the SQL caller, 
 * if applicable. Unhandled exceptions are rethrown.
 * 
 * The format of the error message is as follows:
 * 
 *<PRE>
 *[errorNumber]~[error_message]
 *</PRE>
 */
public class JavaStoredProcExceptionHandler {	
	private final static JCartLogger logger = JCartLogger.getLogger(JavaStoredProcExceptionHandler.class);
	
	/**
	 * Read once when the class is loaded; later log level changes do not switch the logging path
	 * in handleTopLevelError.
	 */
	private final static boolean doSessionTrace = logger.isDebugEnabled(); 

	private final static boolean backwardCompatible = false; 
	
	/**
     * Contains true if the JDK older than 1.4. 
     */
    private static Boolean priorJdk14 = null;
	
    public final static int MAX_ERRMSG_LENGTH = 32696; 

    /**
     * Order matters: a class's 1-based position in this array plus 100 becomes the error number
     * returned to SQL.
     */
    public final static Class[] handledExceptions = { 
        StructureFormatException.class,
        IllegalOptionException.class,
        DuplicateStructureException.class,
        JccSecurityException.class,
        IllegalArgumentException.class,
        JccSecurityException.class,
        KilledTaskException.class,
        EvaluationException.class
    };
    
	/**
	 * Causes of the exception object are tested against the handled exception 
	 * classes. If there is a match then the error number and the cause's message 
	 * string are returned, otherwise the error is rethrown. 
 	 */
	public static String handleTopLevelError(Throwable error) throws Exception {
        if (logger.isDebugEnabled()) 
            logger.debug("handleTopLevelError: handling "+JCartLogger.stackTrace(error)); 
		// With debug logging the full trace goes to the logger; otherwise it goes to the
		// server-side log at WARNING level.
		if (doSessionTrace) {
			logger.error(JCartLogger.stackTrace(error));	
		}
		else {
			JFunctions.logServerSide(JCartLogger.stackTrace(error), Level.WARNING);
		}

		Throwable toHandle = null;
		int errNo = 0;
		// Stops at the first listed class found in the cause chain. errNo ends as that class's
		// 1-based position, e.g. IllegalOptionException at position 2 gives 2.
		for (int i=0; i<handledExceptions.length && toHandle==null; i++) {
			Class eClass = handledExceptions[i];
			toHandle = getFirstCauseOfType(error, eClass);
			errNo++;
		}
		
		if (toHandle == null) {
		    throwException(error);
            return error.getMessage();
        }
        // Format is "<100+position>~<cause message>", e.g. "101~..." for StructureFormatException.
        String errorMessage = (errNo+100)+"~"+toHandle.getMessage();//encode the rerror source and the error message into the exception message        
        // Cut to at most MAX_ERRMSG_LENGTH characters before it is stored and returned.
        errorMessage = errorMessage.substring(0, Math.min(errorMessage.length(), MAX_ERRMSG_LENGTH));        
        setLastError(errorMessage);//errorMessage is stored in jchem_core_pkg.lastError
        
        if (logger.isDebugEnabled()) 
            logger.debug("Returning error message: "+errorMessage); 
				
		return errorMessage;
	}
	
	
    private static void throwException(Throwable error) throws Exception {
        if (error instanceof Exception) {
            throw (Exception)error;
        }
        else {
            // Non-Exception throwables such as Error are wrapped in a RuntimeException. If the
            // Throwable constructor is missing, only the message is kept.
            try {//trying to construct a RuntimeException with constructor arg of Throwable
                Constructor constr = RuntimeException.class.getConstructor(new Class[]{Throwable.class});
                throw (RuntimeException)constr.newInstance(new Object[]{error});
            }
            catch (NoSuchMethodException nsme) {
                throw new RuntimeException(error.getMessage());
            }    
        }        
    }
    
	/**
	 * Looks for the first cause of specified type in the cause hierarchy 
	 * @param exception
	 * @param cause
	 * @return The first cause of the specified class in the exception cause
	 * hierarchy or null.
	 */
	public static Throwable getFirstCauseOfType(Throwable exception, Class cause) throws Exception {
        if (logger.isDebugEnabled()) 
            logger.debug("exception="+exception.getClass().getName()+"[\""+exception.getMessage()+"\"], cause="+cause.getName()); 
		// Older JDKs have no cause chain, so the cause is found by searching its class name in the
		// message text.
		if (isJdkOlderThan14()) {
			return getFirstCauseOfTypePriorJdk14(exception,cause);
		} else {
			Throwable next = exception;
			while ( next != null ) {
			    if (logger.isDebugEnabled())
			        logger.debug("Checking "+next.getClass().getName()+"[\""+next.getMessage()+"\"]..."); 
				// Exact class match: subclasses of the wanted type are not matched.
				if ( next.getClass().equals(cause)) {
					return next;
				} 
				next = getNextCause(next);
			}
			return null;
		}
	}

	/**
	 * The check for a class is done by matching the class name against
	 * the message text returned by the parent exception(). It's a try-and-see
	 * type, thus may cause problems in the future. 
	 */
	private static Throwable getFirstCauseOfTypePriorJdk14(Throwable exception, Class cause)
	throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
		if (exception.getClass().equals(cause)) {
			return exception;
		} 
		
		String message = exception.getMessage();
		String causeName = cause.getName();
		int causeNameStartPos = message.indexOf(causeName);
		if (logger.isDebugEnabled()) 
			logger.debug("causeNameStartPos="+causeNameStartPos); 
		if (causeNameStartPos==-1) {
			return null;
		}
		//NOTE: a colon and a space follows the class name if there was additional text to add 
		int causeMessageStartPos = causeNameStartPos + causeName.length() + 2;
		String causeMessage = message.substring(causeMessageStartPos);
		try {
			// Returns a new instance of the cause type built from the extracted text. Without a
			// String constructor, a no-arg instance is returned and the text is dropped.
			Constructor c = cause.getConstructor(new Class[]{String.class});
			return (Throwable)c.newInstance(new Object[]{ causeMessage });
		} catch (NoSuchMethodException nsme) {
			return (Throwable)cause.newInstance();
		}
	}

	/**
	 * returns the next level cause or null if exhausted
	 */
	private static Throwable getNextCause(Throwable throwable) throws Exception {
		try {
			// Called through reflection; if the call fails, the throwable being examined is
			// rethrown.
			Method getCauseMethod = Throwable.class.getMethod("getCause", (Class[])null);
			return (Throwable)getCauseMethod.invoke(throwable, (Object[])null);
		} catch (Exception e) {
		    if (throwable instanceof Exception) {
		        throw (Exception)throwable;
		    } else {
		        throw new Exception(throwable.getMessage());
		    }
		}		
	}
	
	/**
	 * Returns true if the JDK older than 1.4.
	 */
	private static boolean isJdkOlderThan14(){
        // Checked once; the result is kept in priorJdk14.
        if (priorJdk14 == null) {
            try {
                Throwable.class.getMethod("getCause", (Class[])null);
                priorJdk14 = new Boolean(false);
            } catch (NoSuchMethodException nsme) {
                priorJdk14 = new Boolean(true);
            }
        }
		return priorJdk14;
	}
	
	/**
	 * Stores the message in the jchem_core_pkg.lastError package variable.
	 */
    public static void setLastError(String message) throws Exception {
    	// The message is passed as a temporary CLOB, and dbms_lob.substr copies it into the
    	// package variable.
    	String sql = 
    	    "declare templob CLOB; " +
    	    "begin " +
    	    "templob:=?;" +
    	    "jchem_core_pkg.lastError := dbms_lob.substr(templob); " +
    	    "end;";
    	PreparedStatement pstmt = DbSessionBase.getCurrent().prepareStatement(sql);
    	CLOB tempClob = null;
    	try {
    	    tempClob = CLOB.createTemporary(DbSessionBase.getCurrent().getConnection(), true, 10);
    	    JCFunctionsClob.stringToTmpClob(message, tempClob);
    	    pstmt.setClob(1, tempClob);
    	    pstmt.execute();
    	} catch (SQLException sqlException) {
    	    throw new SQLException("\""+sql + "\" failed with " + sqlException.getMessage());
    	} finally { 
    	    // The statement is closed and the temporary CLOB freed whether or not execution succeeds.
    	    try {
    	        DbSessionBase.getCurrent().close(null, pstmt);
    	    } finally {
    	        if (tempClob != null) tempClob.freeTemporary();
    	    }
    	}
    	
	}

}
