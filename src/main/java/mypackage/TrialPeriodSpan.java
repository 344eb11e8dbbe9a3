/*
 * Holds a start and an end value as unparsed strings, filled one field at a time by
 * GetTrialPeriodSpan from response parts of the same names.
 */
package mypackage;

public class TrialPeriodSpan
{
  // Constructors
  public TrialPeriodSpan()
  {
  }

  public TrialPeriodSpan(String start, String end)
  {
    m_Start = start;
    m_End = end;
  }

  // Getters/setters for properties
  public void setStart(String start) { m_Start = start;}
  public String getStart() { return m_Start;}
  public void setEnd(String end) { m_End = end;}
  public String getEnd() { return m_End;}

  // Private members
  private String m_Start;
  private String m_End;
}
