// Stand-in for the engine runtime's base of an extension object: the members CRunInAppPurchases uses.
package Extensions;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import RunLoop.CCreateObjectInfo;
import RunLoop.CExtensionObject;
import RunLoop.CRunHandler;
import Services.CBinaryFile;

public abstract class CRunExtension
{
	public CExtensionObject ho;		// the object's handle in the engine
	public CRunHandler rh;			// the run handler

	public abstract int getNumberOfConditions();
	public abstract boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version);
	public abstract void destroyRunObject(boolean bFast);
	public abstract int handleRunObject();
	public abstract void action(int num, CActExtension act);
	public abstract boolean condition(int num, CCndExtension cnd);
	public abstract CValue expression(int num);
}
