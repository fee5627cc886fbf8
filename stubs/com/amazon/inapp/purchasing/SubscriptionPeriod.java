// Stand-in for the purchasing SDK's subscription period.
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod
{
	private final Date startDate;
	private final Date endDate;

	SubscriptionPeriod(Date startDate, Date endDate)
	{
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() { return startDate; }
	// null while the subscription has not ended.
	public Date getEndDate() { return endDate; }
}
