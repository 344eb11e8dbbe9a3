/*
 * Supplies JavaBeans introspection for CUltraMaxUser with exactly two properties, FirstName and
 * LastName, each bound by reflection to its getter and its String setter.
 */
package mypackage;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CUltraMaxUserBeanInfo extends SimpleBeanInfo 
{
  private final static Class target = CUltraMaxUser.class;
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      // A null type array makes getMethod find the no-argument getter, and each setter is looked
      // up with one String parameter.
      return new PropertyDescriptor[]
        {          // Properties
          new PropertyDescriptor("FirstName",target.getMethod("getFirstName", null), target.getMethod("setFirstName", new Class[]{String.class})),
          new PropertyDescriptor("LastName",target.getMethod("getLastName", null), target.getMethod("setLastName", new Class[]{String.class})),
        };
    }
    catch(IntrospectionException exception)
    {
      // A reflection or introspection failure becomes an unchecked Error that carries only the
      // exception text.
      throw new Error(exception.toString());
    }
    catch(NoSuchMethodException exception)
    {
      throw new Error(exception.toString());
    }
  }
}
