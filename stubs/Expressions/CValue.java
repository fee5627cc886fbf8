// Stand-in for the engine runtime's expression value: an int, a long or a string.
package Expressions;

public class CValue
{
	private final Object value;

	public CValue(int value)
	{
		this.value = value;
	}

	public CValue(long value)
	{
		this.value = value;
	}

	public CValue(String value)
	{
		this.value = value;
	}

	public int getInt()
	{
		return ((Number) value).intValue();
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
