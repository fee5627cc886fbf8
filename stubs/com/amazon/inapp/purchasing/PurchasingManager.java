// Stand-in for the purchasing SDK's request entry points (first API), a sandbox with no billing service behind it.
// Answers are computed from the request and the settings file (stubs/purchasing.properties, or the path in the
// system property purchasing.settings): the signed-in user and the catalogue. No answer comes back inside a
// request: each waits until the host lets the main thread run (deliverAnswers). Purchases are unpaid; only a
// test's own call to testPayFollowingPurchases makes them paid.
package com.amazon.inapp.purchasing;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;

public final class PurchasingManager
{
	// receipts in one page of purchase updates
	static final int PAGE_SIZE = 2;

	private static BasePurchasingObserver observer;
	private static final Queue<Consumer<BasePurchasingObserver>> answers = new ArrayDeque<Consumer<BasePurchasingObserver>>();
	private static int requestCount = 0;
	private static int tokenCount = 0;
	private static boolean paid = false;
	// entitled items and subscriptions the user owns, in purchase order
	private static final Map<String, Receipt> owned = new LinkedHashMap<String, Receipt>();
	// skus revoked since the last purchase updates
	private static final Set<String> revoked = new LinkedHashSet<String>();

	private PurchasingManager()
	{
	}

	public static void registerObserver(BasePurchasingObserver registered)
	{
		observer = registered;
		// Always reports sandbox mode (true), whereas the SDK passes false when the app runs
		// against the live store.
		answers.add(o -> o.onSdkAvailable(true));
	}

	// The main thread runs: the waiting answers go to the registered observer.
	public static void deliverAnswers()
	{
		while (!answers.isEmpty()) {
			answers.remove().accept(observer);
		}
	}

	public static String initiateGetUserIdRequest()
	{
		String id = newRequestId();
		String user = user(settings());
		GetUserIdResponse response = new GetUserIdResponse(id, user.isEmpty()
				? GetUserIdResponse.GetUserIdRequestStatus.FAILED : GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, user);
		answers.add(o -> o.onGetUserIdResponse(response));
		return id;
	}

	public static String initiateItemDataRequest(Set<String> skus)
	{
		String id = newRequestId();
		Properties settings = settings();
		Map<String, Item> items = new LinkedHashMap<String, Item>();
		Set<String> unavailable = new LinkedHashSet<String>();
		for (String sku : skus) {
			Item item = item(settings, sku);
			if (item == null) {
				unavailable.add(sku);
			}
			else {
				items.put(sku, item);
			}
		}
		// Status is always SUCCESSFUL here, even when skus are unavailable or none were asked for;
		// the SDK can answer FAILED.
		ItemDataResponse response = new ItemDataResponse(id, ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL, items, unavailable);
		answers.add(o -> o.onItemDataResponse(response));
		return id;
	}

	public static String initiatePurchaseRequest(String sku)
	{
		String id = newRequestId();
		Properties settings = settings();
		Item item = item(settings, sku);
		PurchaseResponse.PurchaseRequestStatus status;
		Receipt receipt = null;
		if (item == null) {
			status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		}
		else if (owned.containsKey(sku)) {
			status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		}
		else if (!paid) {
			status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		}
		else {
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			Item.ItemType type = item.getItemType();
			SubscriptionPeriod period = (type == Item.ItemType.SUBSCRIPTION) ? new SubscriptionPeriod(new Date(), null) : null;
			receipt = new Receipt(sku, type, "token-" + (++tokenCount), period);
			if (type != Item.ItemType.CONSUMABLE) {
				owned.put(sku, receipt);
			}
		}
		PurchaseResponse response = new PurchaseResponse(id, user(settings), status, receipt);
		answers.add(o -> o.onPurchaseResponse(response));
		return id;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset)
	{
		String id = newRequestId();
		String user = user(settings());
		PurchaseUpdatesResponse response;
		if (user.isEmpty()) {
			response = new PurchaseUpdatesResponse(id, user, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED,
					new LinkedHashSet<Receipt>(), new LinkedHashSet<String>(), null);
		}
		else {
			List<Receipt> all = new ArrayList<Receipt>(owned.values());
			int from = Math.min(offset.position, all.size());
			int to = Math.min(from + PAGE_SIZE, all.size());
			response = new PurchaseUpdatesResponse(id, user, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
					new LinkedHashSet<Receipt>(all.subList(from, to)), new LinkedHashSet<String>(revoked),
					(to < all.size()) ? new Offset(to) : null);
			revoked.clear();
		}
		answers.add(o -> o.onPurchaseUpdatesResponse(response));
		return id;
	}

	// For tests only: the purchases that follow are paid (true) or unpaid again (false).
	public static void testPayFollowingPurchases(boolean pay)
	{
		paid = pay;
	}

	// For tests only: the sku's purchase is revoked; it is no longer owned.
	public static void testRevoke(String sku)
	{
		owned.remove(sku);
		revoked.add(sku);
	}

	// For tests only: nothing owned, revoked, paid or waiting; the registered observer stays.
	public static void testReset()
	{
		paid = false;
		owned.clear();
		revoked.clear();
		answers.clear();
	}

	private static String newRequestId()
	{
		return "request-" + (++requestCount);
	}

	private static Properties settings()
	{
		Properties settings = new Properties();
		try (Reader reader = new FileReader(System.getProperty("purchasing.settings", "stubs/purchasing.properties"))) {
			settings.load(reader);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return settings;
	}

	private static String user(Properties settings)
	{
		return settings.getProperty("user", "").trim();
	}

	// A catalogue entry: item.<sku> = type | price | title | description | small icon url
	private static Item item(Properties settings, String sku)
	{
		String entry = settings.getProperty("item." + sku);
		if (entry == null) {
			return null;
		}
		String[] fields = entry.split("\\|", -1);
		return new Item(sku, Item.ItemType.valueOf(fields[0].trim()), fields[1].trim(), fields[2].trim(), fields[3].trim(), fields[4].trim());
	}
}
