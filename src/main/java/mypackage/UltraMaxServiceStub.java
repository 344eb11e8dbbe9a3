/*
 * Client-side proxy for a SOAP RPC service: each public call builds a Call through InitializeCall,
 * sends it with InvokeCall over one shared HTTP connection, and turns the response into mypackage
 * beans. Type mappings live in m_smr, which the result helpers extend just before a call and
 * ResetBeanSerializer replaces after every call, so no mapping carries over to the next call.
 * LogOn must run first, since it stores the session id that makeHeader puts into each later
 * request header. ReportFault turns faults into SOAPException, and InvokeCallEmpty turns a client
 * fault into a null result.
 */
package mypackage;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLElement;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.Header;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.ArraySerializer;
import org.apache.soap.encoding.soapenc.BooleanDeserializer;
import org.apache.soap.encoding.soapenc.ByteDeserializer;
import org.apache.soap.encoding.soapenc.DateSerializer;
import org.apache.soap.encoding.soapenc.FloatDeserializer;
import org.apache.soap.encoding.soapenc.IntDeserializer;
import org.apache.soap.encoding.soapenc.ShortDeserializer;
import org.apache.soap.encoding.soapenc.StringDeserializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.QName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UltraMaxServiceStub
{
  public UltraMaxServiceStub() throws MalformedURLException
  {
    m_httpConnection = new SOAPHTTPConnection();
    // Field initializers run before this body, so this checks the default _endpoint; InvokeCall
    // posts to the endpoint last set.
    m_endpointURL = new URL(_endpoint);
    m_stringSer = new StringDeserializer();
    m_boolSer = new BooleanDeserializer();
    m_beanSer = new MyBeanSerializer();
    m_intSer = new IntDeserializer();
    m_byteSer = new ByteDeserializer();
    m_shortSer = new ShortDeserializer();
    m_floatSer =  new FloatDeserializer();
    m_arraySer = new ArraySerializer();
    // This must run after m_beanSer is created, because the registry it builds maps CUltraMaxUser
    // to that serializer.
    ResetBeanSerializer();
  }

  //----------------------------------
  private SOAPHTTPConnection m_httpConnection = null;
  private URL m_endpointURL = null;
  /**
   * ResetBeanSerializer rebuilds this after each call, so mappings added for one request are gone
   * by the next.
   */
  private SOAPMappingRegistry m_smr = null; 
  private MyBeanSerializer m_beanSer = null; 
  private BooleanDeserializer m_boolSer = null;
  private StringDeserializer m_stringSer = null;
  private IntDeserializer m_intSer = null;
  private ByteDeserializer m_byteSer = null;
  private ShortDeserializer m_shortSer = null;
  private FloatDeserializer m_floatSer = null;
  private ArraySerializer  m_arraySer = null;

  //----------------------------------
  public static void main(String args[])
  {
    try 
    {
      UltraMaxServiceStub ultramax;
      // LogOn comes first so the session id exists; the three fetch results are then discarded,
      // and any failure is only printed.
      ultramax = new UltraMaxServiceStub();

      String login = "UltraMax";
      String password = "PASSWORD_PLACEHOLDER";
      ultramax.LogOn(login, password);

      ultramax.GetUser();
      ultramax.GetUsers();
      ultramax.GetTrialPeriodSpan();
    }
    catch (Exception ex) 
    {
      ex.printStackTrace();
    }
  }

  // Object Type mapping methods

  // Method GetUser returning class CUltraMaxUser
  public CUltraMaxUser GetUser()
    throws Exception
  {
    // The bean class makes InvokeUdtTemplate pick m_beanSer, and MapType registers FirstName and
    // LastName as strings.
    return (CUltraMaxUser) InvokeUdtTemplate("GetUser", CUltraMaxUser.class, null);
  }

  // Method GetUsers returning array of class CUltraMaxUser
  public CUltraMaxUser[] GetUsers()
    throws Exception
  {
    // A fault with code SOAP-ENV:Client yields null here instead of an exception, through
    // InvokeCallEmpty.
    return (CUltraMaxUser[]) InvokeUdtArrayTemplate("GetUsers", CUltraMaxUser[].class, null );
  }

  // Method GetTrialPeriodSpan returning TrialPeriodSpan
  public TrialPeriodSpan GetTrialPeriodSpan()
    throws Exception
  {
    // Define return value type mapping
    m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("", "start"), 
      String.class, null, m_stringSer);
    // Both mappings must be in place before InvokeCall, because the registry is reset as soon as
    // it returns.
    m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("", "end"), 
      String.class, null, m_stringSer);

    // 2. Call InvokeCall
    Response resp = InvokeCall("GetTrialPeriodSpan", null);

    // 3. Process result from InvokeCall
    TrialPeriodSpan gen_Result = new TrialPeriodSpan();
    // Output parameters are matched by name: any name other than start or end is ignored, and each
    // matched value is cast to String.
    Vector params = resp.getParams();
    for (int i = 0; i < params.size(); i++)
    {
      Parameter p = (Parameter)params.get(i);
      String pName = p.getName();
      Object pValue = p.getValue();

      if (pName.compareTo("start") == 0) {
        gen_Result.setStart((String)pValue);
        continue;
      }
      if (pName.compareTo("end") == 0) {
        gen_Result.setEnd((String)pValue);
        continue;
      }
    }
 
    // Get return value
    Parameter rvPar = resp.getReturnValue();
    // The return value fills a field too when it is named start or end, so a server that returns
    // one and sends the other as an output parameter still fills both.
    String rName = rvPar.getName();
    String rValue = (String)rvPar.getValue();
    // Process Return Parameter
    if (rName.compareTo("start") == 0) {
      gen_Result.setStart(rValue);
    } else if (rName.compareTo("end") == 0) {
      gen_Result.setEnd(rValue);
    } 

    return gen_Result; 
  }

  // Method LogOn(String login, String password)
  public void LogOn(String login, String password)
    throws Exception
  {
    // 1. Init parameters
    Vector params = new Vector();
    params.addElement(new Parameter("login", String.class, login, null));
    params.addElement(new Parameter("password", String.class, password, null));

    // 2. Call InvokeCall
    Response resp = InvokeCall("LogOn", params); 

    // Initialize SessionID 

    Header header = resp.getHeader();

    // The first header entry must contain an m_SessionID child; its text becomes the session id
    // that makeHeader sends in every later call.
    Vector headerEntries = header.getHeaderEntries();
    XMLElement headerElement = (XMLElement)headerEntries.firstElement();
    XMLElement node = (XMLElement)headerElement.selectSingleNode("m_SessionID");
    setSessionId(node.getText());
  }

  //----------------------------------
  private String _endpoint = "http://localhost:8080/ultramax/UltraMax.dll?Handler=Default";
  /**
   * This stays null until LogOn stores the value from the response header.
   */
  private String _sessionid;

  // ----------------------------------
  public String getEndpoint()
  {
    return _endpoint;
  }

  public void setEndpoint(String endpoint)
  {
    // The change takes effect on the next request, because InvokeCall builds its URL from this
    // field on every call.
    _endpoint = endpoint;
  }

  public String getSessionId()
  {
    return _sessionid;
  }

  public void setSessionId(String sessionId)
  {
    _sessionid = sessionId;
  }

  // header generation rule
  public Header makeHeader() throws ParserConfigurationException
  {
    // A new namespace-aware document is created on each call just to own the elements built below.
    DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
    dbfactory.setNamespaceAware (true);
    DocumentBuilder docBuilder = dbfactory.newDocumentBuilder();
    Document doc = docBuilder.newDocument();
    Header value = new Header();

    // Create list of Header Entries
    Vector headerEntries = new Vector();

    Element headerElement;
    Element sessionElement;

    headerElement = doc.createElement("m_Header");

    sessionElement = doc.createElement("m_SessionID");
    // The attribute is written under the literal name xsi:type, marking the session id as a
    // string.
    sessionElement.setAttribute("xsi:type", "xsd:string");
    // The session id is read here on every call, so LogOn must have set it before any other
    // request.
    sessionElement.appendChild(doc.createTextNode(getSessionId()));
    headerElement.appendChild(sessionElement);

    headerEntries.add(headerElement);

    value.setHeaderEntries(headerEntries);

    return value;
  }

  //
  // Map Class entity to the registry
  //
  private static final String CLASS_PREFIX = "mypackage.";

  // Define UDT type mapping
  public void MapType(Class cls) throws Exception
  {
    // For an array class, its element type is scanned; for example, CUltraMaxUser[] maps the
    // properties of CUltraMaxUser.
    if (cls.isArray())
      cls = cls.getComponentType();

    String className = cls.getName();
    // Only classes of this package are mapped
    int pos = className.indexOf(CLASS_PREFIX);
    // Classes whose name does not start with mypackage., such as String, return without any
    // mapping.
    if (pos != 0)
      return;

    Method[] methods = cls.getMethods();

    // Every public method whose name starts with get counts as a property, inherited ones
    // included; getClass returns java.lang.Class, matches no branch and adds nothing.
    for (int i = 0; i < methods.length; i++ ) 
    {
      String mname = methods[i].getName();
      pos = mname.indexOf("get");
      if (pos == 0) // getter
      {
        // The element name is the text after get; for example, getFirstName gives FirstName, the
        // same name the bean info descriptors use.
        String elementName = mname.substring(3);
        Class elementClass = methods[i].getReturnType();
        String elementClassName = elementClass.getName();
        // These mappings pass no Java type and no serializer, so they only decode incoming
        // elements of that name.
        if (elementClassName.compareTo("java.lang.String") == 0)
          m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("", elementName), null, null, m_stringSer);
        else if (elementClassName.compareTo("java.util.Date") == 0)
          m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("", elementName), null, null, new DateSerializer());
        else if (elementClassName.compareTo("boolean") == 0)
          m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("", elementName), null, null, m_boolSer);
        else if ((elementClassName.compareTo("java.lang.Integer") == 0) ||
                 (elementClassName.compareTo("int") == 0))
          m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("", elementName), null, null, m_intSer);
        else if ((elementClassName.compareTo("java.lang.Float") == 0) ||
                 (elementClassName.compareTo("float") == 0))
          m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("", elementName), null, null, m_floatSer);
        else // maybe, this is UDT
        {
          pos = elementClassName.indexOf(CLASS_PREFIX);
          if (pos == 0) // We found, this is UDT
          {
            String shortName = elementClassName.substring(CLASS_PREFIX.length());
            // A nested bean is registered both under its element name and under its short type
            // name in the service namespace, then scanned the same way; for a
            // mypackage.TrialPeriodSpan getter, shortName is TrialPeriodSpan.
            m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("", elementName), elementClass, m_beanSer, m_beanSer);
            m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:UltraMaxService", shortName), elementClass, m_beanSer, m_beanSer);
            
            // Recursively run for user class elements
            MapType(elementClass);
          }
        }
      }
    }
  }

  public void ReportFault(Response resp) throws SOAPException
  {
    String detailText = null;

    // Error Handling
    Fault fault = resp.getFault();
    // When any detail entry is present, the text of the first one is used in place of the fault
    // string.
    Vector detailEntries = fault.getDetailEntries();
    if (detailEntries.size() > 0)
    {
      XMLElement child = (XMLElement)detailEntries.get(0);
      detailText = child.getText();
    }
    else
      detailText = fault.getFaultString();

    // This always throws, so InvokeCall never hands a fault response back to its callers.
    throw new SOAPException(fault.getFaultCode(), detailText);
  }

  //------------------------------------
  //
  private void ResetBeanSerializer()
  {
    // A fresh registry starts with only the CUltraMaxUser mapping; the helpers add their per-call
    // mappings before each request.
    m_smr = new SOAPMappingRegistry();

    m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:UltraMaxService", "CUltraMaxUser"), 
      CUltraMaxUser.class, m_beanSer, m_beanSer);
  }

  // create SOAP::call
  private Call InitializeCall(String methodName, Vector parameters) throws ParserConfigurationException
  {
    // A new Call is built per request; it shares the connection and takes the current registry and
    // a freshly built header with the latest session id.
    Call call = new Call();
    call.setSOAPTransport(m_httpConnection);
    call.setTargetObjectURI("urn:UltraMaxService");
    call.setMethodName(methodName);
    call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
    call.setParams(parameters);
    call.setHeader(makeHeader());
    call.setSOAPMappingRegistry(m_smr); 

    return call;
  }

  // Invoke SOAP::call
  private Response InvokeCall(String methodName, Vector parameters) throws Exception
  {
    Response resp = null;
    // The SOAPAction is # plus the method name; for example, LogOn is sent with #LogOn.
    try
    {
      // 1. Prepare call object
      Call call = InitializeCall(methodName, parameters);

      // 2. Call InvokeCall
      resp = call.invoke(new URL(_endpoint), "#" + call.getMethodName());
      if (resp.generatedFault()) 
        ReportFault(resp);
    } catch (Exception ex) {
      throw ex;
    } finally {
      // This runs whether the call succeeded or threw, so the mappings for this call never reach
      // the next one.
      ResetBeanSerializer();
    }

    return resp;
  }


  // Send SOAP::call expecting no data in the response
  private Response InvokeCallEmpty(String methodName, Vector parameters) throws Exception
  {
    Response resp = null;
    try
    {
      resp = InvokeCall(methodName, parameters);
    } 
    catch (SOAPException ex)
    {
      // Analyze exception
      String faultCode = ex.getFaultCode();
      // Only a SOAP-ENV:Client fault becomes a null response; other fault codes and other
      // exceptions propagate.
      if (faultCode.compareTo("SOAP-ENV:Client") == 0) {
        // Most likely, it's NULL return
        return null;
      }
      throw ex;
    } 


    return resp;
  }

  // Pattern for Calls returning objects
  public Object InvokeUdtArrayTemplate(String methodName, Class parameterClass, Vector parameters) throws Exception
  {
    // Define return value type mapping
    m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("", "return"), parameterClass, m_arraySer, m_arraySer);
 
    // Define type mapping for elements inside the class
    MapType(parameterClass);

    Object result = null;
    Response resp = InvokeCallEmpty(methodName, parameters);
    // A null response from a client fault gives a null result, not an empty array.
    if (resp != null)
    {
      // Get return value
      Parameter rvPar = resp.getReturnValue();
      result = rvPar.getValue();
    }
 
    return result; 
  }

  // Pattern for Calls returning objects
  public Object InvokeUdtTemplate(String methodName, Class parameterClass, Vector parameters) throws Exception
  {
    Deserializer deser = null;
    // The String, Integer, Boolean and Float classes get their own deserializers; any other class,
    // such as CUltraMaxUser, uses m_beanSer.
    if (parameterClass == String.class)
      deser = m_stringSer;
    else if (parameterClass == Integer.class)
      deser = m_intSer;
    else if (parameterClass == Boolean.class)
      deser = m_boolSer;
    else if (parameterClass == Float.class)
      deser = m_floatSer;
    else
      deser = m_beanSer;

    // Define return value type mapping
    m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("", "return"), parameterClass, null, deser);
    // The return element is mapped both unqualified and in the service namespace, so either form
    // in the response decodes.
    m_smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:UltraMaxService", "return"), parameterClass, null, deser);
 
    // 2. Define type mapping for elements inside the class
    MapType(parameterClass);

    // InvokeCall is called directly here, so unlike in the array helper a client fault throws
    // instead of yielding null.
    Response resp = InvokeCall(methodName, parameters);

    // Get return value
    Parameter rvPar = resp.getReturnValue();
    Object result = rvPar.getValue();
 
    return result; 
  }
}
