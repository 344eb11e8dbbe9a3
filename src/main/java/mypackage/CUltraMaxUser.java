/*
 * Plain bean holding a user's first and last name as strings; the no-argument constructor leaves
 * both null.
 */
package mypackage;

public class CUltraMaxUser
{
  // Constructors
  public CUltraMaxUser()
  {
  }
  public CUltraMaxUser(String FirstName, String LastName)
  {
    m_FirstName = FirstName;
    m_LastName = LastName;
  }

  // Getters/setters for properties
  public void setFirstName(String FirstName) {m_FirstName = FirstName;}
  /**
   * MapType scans these getters and maps the FirstName and LastName elements to the string
   * deserializer.
   */
  public String getFirstName() { return m_FirstName;}
  public void setLastName(String LastName) {m_LastName = LastName;}
  public String getLastName() { return m_LastName;}

  // Private members
  private String m_FirstName;
  private String m_LastName;
}
