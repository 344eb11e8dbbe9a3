/*
 * Declares one init method that takes another InitObject as its source.
 */
package WebServiceClient;

public interface InitObject
{
  void init(InitObject source);
}
