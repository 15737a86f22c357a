/*
 * Creates business objects for an object type by mapping the type to a class name through the
 * persistence manager's ObjectTypeHelper, loading that class by reflection and instantiating it,
 * then stamping the result with a freshly created NCObjectId. One path uses the public no-argument
 * constructor; the other tries each public constructor with a caller-supplied argument array until
 * one accepts it. Most failures are logged on the trace logger with audit properties and rethrown
 * as LogictierException carrying an I18N code and the class name. The only state kept between
 * calls is the lazily loaded base-interface class.
 */
package jaltevio.logictier;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.AuditStatus;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.lang.reflect.InvocationTargetException;
import java.security.Principal;

import jaltevio.datatier.base.ObjectTypeHelper;
import jaltevio.exceptions.LogictierException;
import jaltevio.exceptions.NCException;
import jaltevio.logictier.base.INCBaseObject;
import jaltevio.services.RepositoryServicesImpl;

/**
 *  The NCObjectFactoryImpl class implements the creation of names objects.
 */
public class NCObjectFactoryImpl implements INCObjectFactory
{
    static final long serialVersionUID = 70009003L;

    /**
     * Cached Class for mLocalClassName; stays null until getLocalBaseClass first loads it
     * successfully, and is then reused by every later call.
     */
    private  Class mINCBaseObjectClass = null;

    private final String mLocalClassName =  "jaltevio.logictier.base.INCBaseObject";

    public NCObjectFactoryImpl()
    {
        SDSLogger.getLogger(JSMCommonCategory.TRACE).debug("NCObjectFactoryImpl constructor is called.");
    }

    /**
     * Returns the cached base class, loading it by name on the first call. On a security or
     * class-not-found failure the error is logged and rethrown, and the cache stays null, so the
     * next call tries the load again.
     */
    private Class getLocalBaseClass ()
    throws LogictierException
    {
        if (mINCBaseObjectClass == null)
        {
            try
            {
                mINCBaseObjectClass = Class.forName(mLocalClassName);
                if (mINCBaseObjectClass == null)
                {
                    String errMsg = "the class for "+ mLocalClassName + " was not found";
                    throw new LogictierException(I18NCode.MSG_CLASSNOTF_EXCP, new String[]{ mLocalClassName});
                }
            }
            catch ( SecurityException ex)
            {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.MSG_ACCESSRIGHT_EXCP, new String[]{mLocalClassName},ap);
                
                throw new LogictierException(I18NCode.MSG_ACCESSRIGHT_EXCP, new String[]{ mLocalClassName});
            }
            catch ( java.lang.ClassNotFoundException ex)
            {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_CLASSNOTF_EXCP, new String[]{mLocalClassName},ap);
	                
                throw new LogictierException(I18NCode.MSG_CLASSNOTF_EXCP, new String[]{ mLocalClassName});
            }
        }
        return mINCBaseObjectClass;
    }

    /**
     * This lookup a class for creating a new object based on assumption that<br>
     * the string will be a fully qualified name of a class that implements the <br>
     * NCObject interface
     *
     * @param   String   a fully qualified path of the class to be used to create <br>
     *                   a local object.
     *
     * @return   NCBaseObject a newly created business object.
     *
     * @throws   LogicTierException if the object is not instantiated correctly
     *
     *
     */
    private INCBaseObject getLocal(String className)
    throws LogictierException
    {
        // Relies on Class.newInstance, so the class needs an accessible no-argument constructor. A
        // class that does not implement INCBaseObject fails the cast with a ClassCastException,
        // which none of the catches below handles, so it reaches the caller unwrapped.
        INCBaseObject theObject  = null;
        try
        {
            Class theClass = Class.forName(className);
            theObject = (INCBaseObject) theClass.newInstance();
            // A new id is set before returning, so an object from this path always carries a fresh
            // NCObjectId.
            NCObjectId theId = NCObjectId.createNew();
            theObject.setNCObjectId(theId);
        }
        catch ( java.lang.IllegalAccessException ex)
        {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.MSG_ACCESSRIGHT_EXCP, new String[]{className},ap);
             
            throw new LogictierException(I18NCode.MSG_ACCESSRIGHT_EXCP, new String[] { className } );
        }
        catch (InstantiationException ex)
        {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.MSG_OBJECT_CREATE_EXCP, new String[]{className},ap);
 
            throw new LogictierException(I18NCode.MSG_OBJECT_CREATE_EXCP, new Object[] { className } );
        }
        catch(java.lang.SecurityException ex)
        {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.MSG_ACCESSRIGHT_EXCP, new String[]{className},ap);
 
            throw new LogictierException(I18NCode.MSG_ACCESSRIGHT_EXCP, new Object[] { className } );
        }
        catch ( java.lang.ClassNotFoundException ex)
        {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_CLASSNOTF_EXCP, new String[]{className},ap);
	                
            throw new LogictierException(I18NCode.MSG_CLASSNOTF_EXCP, new Object[] { className } );
        }
        return theObject;
    }

    /**
     * This creates a new object based on the given object type<br>
     *
     * @param   NCObjectType The object type.
     *
     * @return   NCBaseObject a newly created business object.
     *
     * @throws   LogicTierException if the object is not instantiated correctly
     *
     *
     */
    public INCBaseObject makeByValue( NCObjectType objectType, Principal incoming)
    throws LogictierException{

        INCBaseObject madeObject = null;
        try 
        {
            // The class name comes from the repository's type mapping; a type with no mapping
            // yields null, which is handled just below.
            ObjectTypeHelper typeHelper = RepositoryServicesImpl.instance().getPersistManager().getObjectTypeHelper();
            String theClassName = typeHelper.getLocalClassName(objectType);
            if (theClassName == null)
            {
                
                // The log entry records only a fixed text, while the exception carries the object
                // type itself.
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_CLASS_NOT_DEFINED_FOR_TYPE, new String[]{"theClassName is null."},ap);

                throw new LogictierException(I18NCode.MSG_CLASS_NOT_DEFINED_FOR_TYPE,
								new Object[]{  objectType });
            }
            INCBaseObject localObject = this.getLocal(theClassName);
            madeObject = localObject;
        }
        catch (NCException ex)
        {
            
            // Any NCException thrown in the try block is logged with the type's string form and
            // rethrown as MSG_OBJ_FAILED_FOR_TYPE, with the original exception kept as the cause.
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_OBJ_FAILED_FOR_TYPE, new String[]{objectType.toString()},ap);
 

            throw new LogictierException( I18NCode.MSG_OBJ_FAILED_FOR_TYPE,
							new Object[]{  objectType},ex);
        }
        return madeObject;
    }

    public INCBaseObject makeByValue( NCObjectType objectType, Object[] parameters, Principal incoming)
    throws LogictierException
    {
        INCBaseObject madeObject = null;

	String className = null;
	// Unlike the no-argument variant, a missing mapping is thrown without logging, and exceptions
	// from getLocal are passed on unchanged rather than rewrapped.
	ObjectTypeHelper typeHelper = RepositoryServicesImpl.instance().getPersistManager().getObjectTypeHelper();
	className = typeHelper.getLocalClassName(objectType);
	if (className == null)
	{
	    throw new LogictierException(I18NCode.MSG_CLASS_NOT_DEFINED_FOR_TYPE, new Object[]{ objectType });
	}

	madeObject = this.getLocal(className,parameters);
        return madeObject;
	
    }

    /**
     * Finds a public constructor that accepts the given arguments. Constructor.newInstance throws
     * IllegalArgumentException when the count or types do not fit, so that case moves on to the
     * next constructor, while any other reflective failure ends the whole search. For example,
     * with constructors (String) and (String, int) and parameters {"a"}, the two-argument one is
     * rejected and the one-argument one builds the object. The JDK does not fix the order of
     * getConstructors, so if two constructors both accept the arguments, which one runs is not
     * determined. A null parameters array can match only a no-argument constructor.
     */
    private INCBaseObject getLocal(String className, Object[] parameters)
    throws LogictierException
    {
        INCBaseObject theObject  = null;
        try
        {
            Class theClass = Class.forName(className);
            //
            //Test if the created object is based on NCBaseObject.
            //
            Class tmp = getLocalBaseClass();

            // Checks that the loaded class implements INCBaseObject before any construction, so
            // the cast after a successful newInstance cannot fail. A LogictierException from
            // getLocalBaseClass is not caught here and propagates directly.
            if( !tmp.isAssignableFrom(theClass))
            {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_INCORRECT_HIERARCHY_EXCP, new String[]{className, className},ap);
		                
                throw new LogictierException(I18NCode.MSG_INCORRECT_HIERARCHY_EXCP,
                                                      new Object[] { className, className });
            }
            //
            //Try each public constructor in turn until one accepts the given parameters.
            //
            java.lang.reflect.Constructor[] availableConstructors = theClass.getConstructors();

            Object createdObject = null;
            boolean tryAgain = true;
            int theCounter = 0;
            // The loop stops at the first constructor that yields an object, or after every
            // constructor has been tried.
            while (tryAgain && (theCounter < availableConstructors.length))
            {
                try
                {
                    // An InvocationTargetException here means a constructor with fitting arguments
                    // ran and itself threw, so the search stops instead of trying the remaining
                    // constructors.
                    createdObject = availableConstructors[theCounter].newInstance(parameters);

                    if( createdObject != null)
                    {
                        theObject = (INCBaseObject)createdObject;
                        NCObjectId theId = NCObjectId.createNew();
                        theObject.setNCObjectId(theId);
                        // Clearing the flag ends the loop, so later constructors are never run
                        // once an object exists.
                        tryAgain = false;
                    }
                }
                catch (InstantiationException ex)
                {
                    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
                    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.MSG_OBJECT_CREATE_EXCP, new String[]{className},ap);
	        
                    throw new LogictierException(I18NCode.MSG_OBJECT_CREATE_EXCP, new Object[] { className } );
                }
                catch (InvocationTargetException ex)
                {
                    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
                    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.MSG_OBJECT_CREATE_EXCP, new String[]{className},ap);
	
                    throw new LogictierException(I18NCode.MSG_OBJECT_CREATE_EXCP, new Object[] { className } );
                }
                catch (IllegalAccessException ex)
                {
                    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
                    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.MSG_ACCESSRIGHT_EXCP, new String[]{className},ap);
	
                    throw new LogictierException(I18NCode.MSG_ACCESSRIGHT_EXCP, new Object[] {className } );
                }
                catch(IllegalArgumentException ex)
                {
                    //
                    //even though this exception is a bad thing to have, is required for the flow of this method
                    //such this can be ignored and another signature might work.
                    //
                    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), AuditStatus.BLANK);
                    // A mismatched signature is logged only at INFO with a blank audit status,
                    // because it is the expected outcome for every constructor that does not fit.
                    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO,I18NCode.MSG_ACCESSRIGHT_EXCP, new String[]{className},ap);
                }
                theCounter++;
            }
            // Reached when the class has no public constructors or every one rejected the
            // arguments; both cases report MSG_OBJECT_CREATE_EXCP.
            if (theObject == null)
            {
                throw new LogictierException(I18NCode.MSG_OBJECT_CREATE_EXCP, new Object[] { className } );
            }
        }
        catch ( java.lang.ClassNotFoundException ex)
        {
            // Only a missing class from Class.forName is handled at this level; the other failures
            // above have already been turned into LogictierException.
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_CLASSNOTF_EXCP, new String[]{className},ap);
	            
            throw new LogictierException(I18NCode.MSG_CLASSNOTF_EXCP, new Object[] {className } );
        }
        return theObject;
    }


}
