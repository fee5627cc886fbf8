// Stand-in for the engine runtime's object data file; CRunInAppPurchases reads nothing from it.
package Services;

public class CBinaryFile
{
}
