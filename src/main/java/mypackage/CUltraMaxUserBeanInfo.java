package mypackage;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CUltraMaxUserBeanInfo extends SimpleBeanInfo 
{
  static Class stringClass;
  static Class ultraMaxUserClass; 

  static Class loadClass(String name) 
  {
    try { 
      return Class.forName(name); 
    } catch (ClassNotFoundException e) { 
      // Turns the checked exception into an Error so the lookup can sit inside static field
      // initializers and ternary expressions.
      throw new NoClassDefFoundError(e.getMessage()); 
    } 
  } 
  /**
   * Resolved once when this class initializes; a missing CUltraMaxUser fails here with
   * NoClassDefFoundError.
   */
  private final static Class target = (ultraMaxUserClass == null) ? (ultraMaxUserClass = loadClass("mypackage.CUltraMaxUser")) : ultraMaxUserClass;
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      // Accessors are looked up by name, so renaming one in CUltraMaxUser breaks only at runtime,
      // as an Error below.
      return new PropertyDescriptor[]
        {          // Properties
          new PropertyDescriptor("FirstName",target.getMethod("getFirstName", null), target.getMethod("setFirstName", new Class[]{(stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass})),
          new PropertyDescriptor("LastName",target.getMethod("getLastName", null), target.getMethod("setLastName", new Class[]{(stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass})),
        };
    }
    catch(IntrospectionException exception)
    {
      throw new Error(exception.toString());
    }
    catch(NoSuchMethodException exception)
    {
      throw new Error(exception.toString());
    }
  }
}
