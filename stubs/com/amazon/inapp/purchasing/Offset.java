// Stand-in for the purchasing SDK's position in the purchase updates: the index of a page's first receipt.
package com.amazon.inapp.purchasing;

public class Offset
{
	public static final Offset BEGINNING = new Offset(0);

	final int position;

	Offset(int position)
	{
		this.position = position;
	}
}
