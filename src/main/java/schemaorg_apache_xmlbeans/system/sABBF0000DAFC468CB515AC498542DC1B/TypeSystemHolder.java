/*
 * Builds one SchemaTypeSystem when the class initializes, by reflectively constructing the
 * XMLBeans implementation and passing it this holder's Class. The two static Class fields cache
 * lookups made through class$, which turns a checked ClassNotFoundException into a
 * NoClassDefFoundError.
 */
package schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B;

import org.apache.xmlbeans.SchemaTypeSystem;

public class TypeSystemHolder {
  /**
   * An exception thrown while building this value surfaces as an ExceptionInInitializerError on
   * first use of the class.
   */
  public static final SchemaTypeSystem typeSystem = loadTypeSystem();

  private TypeSystemHolder() {
  }

  // Instantiates the XMLBeans implementation reflectively through this holder's class loader.
  private static final SchemaTypeSystem loadTypeSystem() {
    try
    {
        // The implementation is found through the constructor that takes a single Class argument,
        // and that argument is this holder's Class.
        return (SchemaTypeSystem)Class.forName("org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true, (typeSystemHolderClass == null ? (typeSystemHolderClass = class$("schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B.TypeSystemHolder")) : typeSystemHolderClass).getClassLoader()).getConstructor(new Class[] {
            classClass == null ? (classClass = class$("java.lang.Class")) : classClass
        }).newInstance(new Object[] {
            typeSystemHolderClass == null ? (typeSystemHolderClass = class$("schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B.TypeSystemHolder")) : typeSystemHolderClass
        });
    }
    catch(ClassNotFoundException cnf)
    {
        // A missing implementation class gets its own message, separate from other reflective
        // failures.
        throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", cnf);
    }
    catch(Exception e)
    {
        throw new RuntimeException((new StringBuffer()).append("Could not instantiate SchemaTypeSystemImpl (").append(e.toString()).append("): is the version of xbean.jar correct?").toString(), e);
    }
  }

  static Class class$(String s)
  {
      
      try
      {
          return Class.forName(s);
      }
      catch(ClassNotFoundException e)
      {
          // initCause returns Throwable, hence the cast, and it keeps the lookup failure as the
          // cause.
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
  }
  /**
   * Stays null until loadTypeSystem first resolves it through class$.
   */
  static Class typeSystemHolderClass;
  static Class classClass;
}
