// Stand-in for the engine runtime's run handler (an extension's rh); CRunInAppPurchases only hands it on.
package RunLoop;

public class CRunHandler
{
}
