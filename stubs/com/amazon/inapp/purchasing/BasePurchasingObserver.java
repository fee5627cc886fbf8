// Stand-in for the purchasing SDK's observer base (first API): the SDK calls these on the main thread.
package com.amazon.inapp.purchasing;

public abstract class BasePurchasingObserver
{
	// The context is the running application; the stand-in needs nothing from it.
	public BasePurchasingObserver(Object context)
	{
	}

	public void onSdkAvailable(boolean isSandboxMode)
	{
	}

	public void onGetUserIdResponse(GetUserIdResponse response)
	{
	}

	public void onItemDataResponse(ItemDataResponse response)
	{
	}

	public void onPurchaseResponse(PurchaseResponse response)
	{
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
	}
}
