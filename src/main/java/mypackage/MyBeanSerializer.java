package mypackage;

import org.apache.soap.encoding.soapenc.BeanSerializer;

/**
 * Serializer and deserializer for the service's user types; Apache SOAP's BeanSerializer does the
 * work, with the property names that CUltraMaxUserBeanInfo gives.
 */
public class MyBeanSerializer extends BeanSerializer
{
}
