// Stand-in for the purchasing SDK's receipt of a purchase.
package com.amazon.inapp.purchasing;

public class Receipt
{
	private final String sku;
	private final Item.ItemType itemType;
	private final String purchaseToken;
	private final SubscriptionPeriod subscriptionPeriod;

	Receipt(String sku, Item.ItemType itemType, String purchaseToken, SubscriptionPeriod subscriptionPeriod)
	{
		this.sku = sku;
		this.itemType = itemType;
		this.purchaseToken = purchaseToken;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getSku() { return sku; }
	public Item.ItemType getItemType() { return itemType; }
	public String getPurchaseToken() { return purchaseToken; }
	// Only a subscription's receipt has one.
	public SubscriptionPeriod getSubscriptionPeriod() { return subscriptionPeriod; }
}
