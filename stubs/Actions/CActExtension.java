// Stand-in for the engine runtime's action call: carries the action's text parameter.
package Actions;

import RunLoop.CRunHandler;

public class CActExtension
{
	private final String text;

	public CActExtension(String text)
	{
		this.text = text;
	}

	/**
	 * Index is ignored here: every parameter gets the same text, unlike the engine, which returns
	 * parameter index.
	 */
	public String getParamExpString(CRunHandler rh, int index)
	{
		return text;
	}
}
