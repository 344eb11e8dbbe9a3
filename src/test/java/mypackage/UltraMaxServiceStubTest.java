/*
 * Tests the UltraMaxServiceStub client end to end against an UltraMaxServer started once for the
 * whole class and stopped after all its tests. Each test builds its own client through newStub,
 * pointed at the port the server got. The server's accounts come from stubs/ultramax/accounts.txt,
 * so the expected names, passwords and dates follow that file.
 */
package mypackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.apache.soap.SOAPException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ultramax.UltraMaxServer;

/**
 * Runs the stub against the stand-in of the UltraMax service in stubs/, on a free port.
 */
public class UltraMaxServiceStubTest
{
  private static HttpServer server;

  @BeforeClass
  public static void startService() throws Exception
  {
    // Port 0 lets the system pick a free port, which newStub reads back. The path is relative, so
    // the tests must run from the project root.
    server = UltraMaxServer.start(0, Paths.get("stubs", "ultramax", "accounts.txt"));
  }

  @AfterClass
  public static void stopService()
  {
    // A delay of 0 stops the server without waiting for exchanges still in progress.
    server.stop(0);
  }

  private static UltraMaxServiceStub newStub() throws Exception
  {
    UltraMaxServiceStub ultramax = new UltraMaxServiceStub();
    // The server registers the context path /ultramax/UltraMax.dll, so this path must match it.
    // The Handler query takes no part in choosing the context.
    ultramax.setEndpoint("http://localhost:" + server.getAddress().getPort() + "/ultramax/UltraMax.dll?Handler=Default");
    return ultramax;
  }

  @Test
  public void logOnThenGetUserGivesTheLoggedOnAccount() throws Exception
  {
    UltraMaxServiceStub ultramax = newStub();
    ultramax.LogOn("jsmith", "s3cret");
    CUltraMaxUser user = ultramax.GetUser();
    assertEquals("John", user.getFirstName());
    assertEquals("Smith", user.getLastName());
  }

  @Test
  public void faultsReachTheCallerAsSOAPException() throws Exception
  {
    UltraMaxServiceStub ultramax = newStub();
    try
    {
      ultramax.LogOn("jsmith", "wrong");
      fail("LogOn with a wrong password must throw");
    }
    catch (SOAPException ex)
    {
      // The server sends the fault code SOAP-ENV:Client for every failure and puts the reason in
      // detail/message. The test expects that reason as the exception message, not the faultstring
      // "LogOn failed".
      assertEquals("SOAP-ENV:Client", ex.getFaultCode());
      assertEquals("wrong password for jsmith", ex.getMessage());
    }
    try
    {
      // The failed LogOn opened no session, so this call is expected to get the no-session fault.
      ultramax.GetUser();
      fail("GetUser without LogOn must throw");
    }
    catch (SOAPException ex)
    {
      assertEquals("no session: call LogOn first", ex.getMessage());
    }
  }

  @Test
  public void getUsersGivesEveryAccountInOrderAndNullWithoutLogOn() throws Exception
  {
    UltraMaxServiceStub ultramax = newStub();
    assertNull(ultramax.GetUsers());

    ultramax.LogOn("UltraMax", "PASSWORD_PLACEHOLDER");
    CUltraMaxUser[] users = ultramax.GetUsers();
    // The order follows the lines of accounts.txt, because the server keeps its accounts in a
    // LinkedHashMap in file order.
    String[][] expected = { {"Ultra", "Max"}, {"John", "Smith"}, {"Maria", "Lopez"} };
    assertEquals(expected.length, users.length);
    for (int i = 0; i < expected.length; i++)
    {
      assertEquals(expected[i][0], users[i].getFirstName());
      assertEquals(expected[i][1], users[i].getLastName());
    }
  }

  @Test
  public void getTrialPeriodSpanGivesTheAccountsPeriod() throws Exception
  {
    UltraMaxServiceStub ultramax = newStub();
    ultramax.LogOn("mlopez", "pa55word");
    TrialPeriodSpan span = ultramax.GetTrialPeriodSpan();
    // Start and end come back as the text of the account's last two fields, not as parsed dates.
    assertEquals("2026-10-01", span.getStart());
    assertEquals("2026-10-31", span.getEnd());
  }
}
