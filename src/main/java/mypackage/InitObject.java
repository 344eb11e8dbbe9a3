/*
 * Declares one init method that takes another InitObject as its source.
 */
package mypackage;

public interface InitObject
{
  void init(InitObject source);
}
