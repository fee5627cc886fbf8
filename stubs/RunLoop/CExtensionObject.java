// Stand-in for the engine runtime's handle of an extension object (an extension's ho):
// runs the events of the object's triggered conditions and hands out expression parameters.
package RunLoop;

import Conditions.CCndExtension;
import Expressions.CValue;
import Extensions.CRunExtension;

import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Queue;

public class CExtensionObject
{
	private final CRunExtension ext;
	private final PrintStream out;
	private final Queue<CValue> expParams = new ArrayDeque<CValue>();

	public CExtensionObject(CRunExtension ext, PrintStream out)
	{
		this.ext = ext;
		this.out = out;
	}

	// The events of condition code run when the condition is true for this object.
	public void generateEvent(int code, int param)
	{
		if (ext.condition(code, new CCndExtension())) {
			out.println("event " + code);
		}
	}

	// The parameters of the expression about to be evaluated, in order.
	public void setExpParams(Queue<CValue> params)
	{
		expParams.clear();
		expParams.addAll(params);
	}

	public CValue getExpParam()
	{
		return expParams.remove();
	}
}
