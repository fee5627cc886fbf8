// Stand-in for the engine runtime's condition call; CRunInAppPurchases reads nothing from it.
package Conditions;

public class CCndExtension
{
}
