// Stand-in for the engine runtime's object creation data; CRunInAppPurchases reads nothing from it.
package RunLoop;

public class CCreateObjectInfo
{
}
