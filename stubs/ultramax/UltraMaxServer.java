/*
 * A stand-in for the UltraMax SOAP service (urn:UltraMaxService), which can't be had here. It
 * answers LogOn, GetUser, GetUsers and GetTrialPeriodSpan, rpc/encoded, for the accounts in
 * accounts.txt beside this file. Start it from the project's root:
 *   java stubs/ultramax/UltraMaxServer.java [port]
 */
package ultramax;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UltraMaxServer
{
  static final String PATH = "/ultramax/UltraMax.dll";
  static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
  static final String SERVICE_NS = "urn:UltraMaxService";

  // login -> {login, password, first name, last name, trial start, trial end}, in file order
  private final Map<String, String[]> m_accounts = new LinkedHashMap<String, String[]>();
  // session id -> account
  private final Map<String, String[]> m_sessions = new ConcurrentHashMap<String, String[]>();

  public static void main(String[] args) throws Exception
  {
    int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
    start(port, Paths.get("stubs", "ultramax", "accounts.txt"));
    System.out.println("UltraMax stand-in at http://localhost:" + port + PATH + "?Handler=Default");
  }

  public static HttpServer start(int port, Path accountsFile) throws IOException
  {
    final UltraMaxServer service = new UltraMaxServer(accountsFile);
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext(PATH, service::handle);
    server.start();
    return server;
  }

  UltraMaxServer(Path accountsFile) throws IOException
  {
    for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8))
    {
      if (line.trim().isEmpty() || line.startsWith("#"))
        continue;
      String[] account = line.split(",", -1);
      if (account.length != 6)
        throw new IOException("An account needs 6 fields: " + line);
      m_accounts.put(account[0], account);
    }
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    String method = "?";
    String login = "-";
    String header = "";
    String content = "";
    String fault = null;
    try
    {
      if (!"POST".equals(exchange.getRequestMethod()))
        throw new IllegalArgumentException("only POST is served");
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Document request;
      try (InputStream in = exchange.getRequestBody())
      {
        request = factory.newDocumentBuilder().parse(in);
      }
      Element call = firstChild(firstChild(request.getDocumentElement(), "Body"), null);
      if (call == null)
        throw new IllegalArgumentException("the body names no method");
      method = call.getLocalName();
      if (!SERVICE_NS.equals(call.getNamespaceURI()))
        throw new IllegalArgumentException("unknown method " + method);

      if (method.equals("LogOn"))
      {
        login = text(firstChild(call, "login"));
        String[] account = m_accounts.get(login);
        if (login.isEmpty())
          throw new IllegalArgumentException("empty login");
        if (account == null)
          throw new IllegalArgumentException("unknown login " + login);
        if (!account[1].equals(text(firstChild(call, "password"))))
          throw new IllegalArgumentException("wrong password for " + login);
        String sessionId = UUID.randomUUID().toString();
        m_sessions.put(sessionId, account);
        header = "<m_Header><m_SessionID>" + sessionId + "</m_SessionID></m_Header>";
      }
      else
      {
        NodeList ids = request.getElementsByTagName("m_SessionID");
        String sessionId = (ids.getLength() > 0) ? text((Element)ids.item(0)) : "";
        String[] account = m_sessions.get(sessionId);
        if (account == null)
          throw new IllegalArgumentException(sessionId.isEmpty() ? "no session: call LogOn first" : "unknown session " + sessionId);
        login = account[0];
        if (method.equals("GetUser"))
          content = "<return>" + names(account) + "</return>";
        else if (method.equals("GetUsers"))
        {
          StringBuilder items = new StringBuilder();
          for (String[] user : m_accounts.values())
            items.append("<item>").append(names(user)).append("</item>");
          content = "<return soapenc:arrayType=\"ns:CUltraMaxUser[" + m_accounts.size() + "]\">" + items + "</return>";
        }
        else if (method.equals("GetTrialPeriodSpan"))
          content = "<start>" + escape(account[4]) + "</start><end>" + escape(account[5]) + "</end>";
        else
          throw new IllegalArgumentException("unknown method " + method);
      }
    }
    catch (Exception ex)
    {
      fault = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
    }

    String body;
    if (fault == null)
      body = "<ns:" + method + "Response SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
        + content + "</ns:" + method + "Response>";
    else
      body = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + escape(method) + " failed</faultstring>"
        + "<detail><message>" + escape(fault) + "</message></detail></SOAP-ENV:Fault>";
    byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\""
      + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns=\"" + SERVICE_NS + "\">"
      + (header.isEmpty() ? "" : "<SOAP-ENV:Header>" + header + "</SOAP-ENV:Header>")
      + "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);

    System.out.println(method + " " + login + ((fault == null) ? "" : " fault: " + fault));
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders((fault == null) ? 200 : 500, reply.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(reply);
    }
  }

  // The first child element with this local name, or the first child element when name is null.
  private static Element firstChild(Element parent, String name)
  {
    for (Node node = (parent == null) ? null : parent.getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (node.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(node.getLocalName())))
        return (Element)node;
    }
    return null;
  }

  private static String text(Element element)
  {
    return (element == null) ? "" : element.getTextContent().trim();
  }

  private static String names(String[] account)
  {
    return "<FirstName>" + escape(account[2]) + "</FirstName><LastName>" + escape(account[3]) + "</LastName>";
  }

  private static String escape(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
