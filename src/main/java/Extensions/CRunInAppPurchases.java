/*
 * Connects the host runtime's extension interface to an in-app purchasing SDK. Actions start
 * user-id, item-data, purchase and purchase-history requests, conditions report outcomes, and
 * expressions read stored results by index. Each send stores the returned request id in the
 * instance's requestIds map and in the static instanceRequestLookup, which routes the id back to
 * its instance. One observer, registered by the first instance created, receives SDK callbacks and
 * hands each response to the matching on*Response method. That method copies the data into last*
 * fields and raises the result event, at once or, for purchases, on the next handleRunObject tick
 * through queuedEvent.
 */
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.MMFRuntime;

import Services.CBinaryFile;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CRunInAppPurchases extends CRunExtension
{
	/**
	 * Condition numbers double as the event numbers passed to ho.generateEvent and, for 6 and 7,
	 * as the values stored in lastPurchaseError; getNumberOfConditions returns 13 to cover 0
	 * through 12.
	 */
	public static final int CONDITION_USER_ID_REQUEST_SUCCEEDED	=  	0;
	public static final int CONDITION_USER_ID_REQUEST_FAILED	=  	1;
	public static final int CONDITION_ITEM_DATA_REQUEST_SUCCEEDED	=  	2;
	public static final int CONDITION_ITEM_DATA_REQUEST_FAILED	=  	3;
	public static final int CONDITION_PURCHASE_REQUEST_SUCCEEDED	=  	4;
	public static final int CONDITION_PURCHASE_REQUEST_FAILED	=  	5;
	public static final int CONDITION_PURCHASE_REQUEST_SKU_ALREADY_OWEND	=  	6;
	public static final int CONDITION_PURCHASE_REQUEST_INVALID_SKU	=  	7;
	public static final int CONDITION_TRANSACTION_REQUEST_SUCCEEDED	=  	8;
	public static final int CONDITION_TRANSACTION_REQUEST_FAILED	=  	9;
	public static final int CONDITION_TRANSACTION_REQUEST_MORE_AVAILABLE	=  	10;
	/**
	 * These two numbers are also the values written to the static mode field, so the SDK mode
	 * conditions test mode against their own constants.
	 */
	public static final int CONDITION_SDK_LIVE	=  	11;
	public static final int CONDITION_SDK_SANDBOX	=  	12;

	/**
	 * Action numbers are matched in action(); 1 to 4 build and send a single item-data request,
	 * and 6 and 7 page through purchase history.
	 */
	public static final int ACTION_USER_ID_REQUEST	=  	0;	
	public static final int ACTION_ITEM_DATA_REQUEST_ADD	=  	1;	
	public static final int ACTION_ITEM_DATA_REQUEST_REMOVE	=  	2;	
	public static final int ACTION_ITEM_DATA_REQUEST_CLEAR	=  	3;	
	public static final int ACTION_ITEM_DATA_REQUEST	=  	4;	
	public static final int ACTION_PURCHASE_REQUEST	=  	5;	
	public static final int ACTION_TRANSACTION_REQUEST_FIRST	=  	6;	
	public static final int ACTION_TRANSACTION_REQUEST_NEXT	=  	7;	

	/**
	 * Expression numbers are matched in expression(); those that read one entry of a list take an
	 * integer index from ho.getExpParam().
	 */
	public static final int EXPRESSION_REQUEST_ID	=  	0;	
	public static final int EXPRESSION_USER_ID	=  	1;	
	public static final int EXPRESSION_ITEM_TOTAL	=  	2;	
	public static final int EXPRESSION_ITEM_DESCRIPTION	=  	3;	
	public static final int EXPRESSION_ITEM_TYPE	=  	4;	
	public static final int EXPRESSION_ITEM_PRICE	=  	5;	
	public static final int EXPRESSION_ITEM_SKU	=  	6;	
	public static final int EXPRESSION_ITEM_ICON	=  	7;	
	public static final int EXPRESSION_ITEM_TITLE	=  	8;	
	public static final int EXPRESSION_INVALID_SKU_TOTAL	=  	9;
	public static final int EXPRESSION_INVALID_SKU	=  	10;
	public static final int EXPRESSION_PURCHASE_SKU	=  	11;
	public static final int EXPRESSION_PURCHASE_TYPE	=  	12;
	public static final int EXPRESSION_PURCHASE_TOKEN	=  	13;
	/**
	 * Purchase date expressions 14 to 31 read lastPurchaseSubscriptionStart and
	 * lastPurchaseSubscriptionEnd and give 0 or an empty string when the last purchase failed or
	 * was not a subscription.
	 */
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_START_TIMESTAMP	=  	14;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_START_DMY	=  	15;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_START_MDY	=  	16;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_START_SECONDS	=  	17;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_START_MINUTES	=  	18;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_START_HOURS	=  	19;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_START_DAY	=  	20;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_START_MONTH	=  	21;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_START_YEAR	=  	22;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_END_TIMESTAMP	=  	23;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_END_DMY	=  	24;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_END_MDY	=  	25;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_END_SECONDS	=  	26;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_END_MINUTES	=  	27;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_END_HOURS	=  	28;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_END_DAY	=  	29;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_END_MONTH	=  	30;
	public static final int EXPRESSION_PURCHASE_SUBSCRIPTION_END_YEAR	=  	31;
	/**
	 * Receipt expressions 33 to 53 take an index into lastTransactionReceipts; their date parts
	 * come from the receipt's subscription period and are 0 or empty for other receipt types.
	 */
	public static final int EXPRESSION_RECEIPT_TOTAL	=  	32;
	public static final int EXPRESSION_RECEIPT_SKU	=  	33;
	public static final int EXPRESSION_RECEIPT_TYPE	=  	34;
	public static final int EXPRESSION_RECEIPT_TOKEN	=  	35;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_START_TIMESTAMP	=  	36;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_START_DMY	=  	37;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_START_MDY	=  	38;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_START_SECONDS	=  	39;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_START_MINUTES	=  	40;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_START_HOURS	=  	41;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_START_DAY	=  	42;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_START_MONTH	=  	43;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_START_YEAR	=  	44;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_END_TIMESTAMP	=  	45;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_END_DMY	=  	46;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_END_MDY	=  	47;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_END_SECONDS	=  	48;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_END_MINUTES	=  	49;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_END_HOURS	=  	50;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_END_DAY	=  	51;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_END_MONTH	=  	52;
	public static final int EXPRESSION_RECEIPT_SUBSCRIPTION_END_YEAR	=  	53;
	public static final int EXPRESSION_REVOKED_TOTAL	=  	54;
	public static final int EXPRESSION_REVOKED_SKU	=  	55;
	
	
	// State
	public static int mode = 0;				// CONDITION_SDK_LIVE or CONDITION_SDK_SANDBOX once the SDK is available
	/**
	 * Static, so all instances share it; it is written by successful user-id responses and by each
	 * handled purchase and purchase-updates response, whatever their status.
	 */
	public static String lastUserId = "";
	
	// instance request lookup for callbacks
	public static HashMap<String, CRunInAppPurchases> instanceRequestLookup;
	
	// shared by all instances, registered by the first one created
 	public static Skn3Observer observer;
	
	// last request
	public String lastRequestId = "";
	/**
	 * Collects SKUs from the add, remove and clear item-data actions; sendDataRequest sends it and
	 * then sets it to null, so the next add starts a fresh set.
	 */
	public Skn3Request buildRequest;
	public Skn3Request currentRequest;			// looked up again when the id changes
	public String currentRequestLastId;		
	
	// last item data request
	public int lastItemsTotal = 0;
	/**
	 * Items and invalid SKUs from the last successful item-data response, null whenever the
	 * matching total is 0; the index getters check both the total and null.
	 */
	public Item []lastItems;
	public int lastInvalidSkusTotal = 0;
	public String [] lastInvalidSkus;
	
	// last purchase request
	public String lastPurchaseSku = "";
	public String lastPurchaseType = "";
	public String lastPurchaseToken = "";
	public Date lastPurchaseSubscriptionStart;
	public Date lastPurchaseSubscriptionEnd;
	public int lastPurchaseError = -1;		// -1 = none, 6 = sku already owned, 7 = invalid sku
	
	// last transaction request
	public Offset lastTransactionOffset;
	/**
	 * Receipts and revoked SKUs of the last purchase-updates page, reset to 0 and null before each
	 * history request and on a failed response.
	 */
	public int lastTransactionReceiptsTotal = 0; 
	public Receipt[] lastTransactionReceipts;
	public int lastTransactionRevokedTotal = 0;
	public String [] lastTransactionRevoked;
		
	// active requests
	public HashMap<String, Skn3Request> requestIds = new HashMap<String, Skn3Request>();
	
	// event to be queued next tick after a event
	public int queuedEvent = -1;
	
	// static method to find a instance from a request ID for callbacks
	public static CRunInAppPurchases findInstanceFromRequestId(String id) 
	{
		// Null until the first instance runs createRunObject, so a lookup made before then finds
		// no instance.
		if (instanceRequestLookup == null) return null;
		return instanceRequestLookup.get(id);
	}
	
	// find the right instance and set the responce
	private class Skn3Observer extends BasePurchasingObserver
	{
		/**
		 * Each callback below resolves its request id through findInstanceFromRequestId; a
		 * response whose id is unknown, or whose instance was destroyed, is dropped without
		 * effect.
		 */
		public Skn3Observer() 
		{
			super(MMFRuntime.inst);
		}

		@Override
		public void onSdkAvailable(boolean isSandboxMode) 
		{
			// Until this callback arrives mode stays 0, so both SDK mode conditions return false.
			if (isSandboxMode) mode = CONDITION_SDK_SANDBOX;
			else mode = CONDITION_SDK_LIVE;
		}

		@Override
		public void onGetUserIdResponse(final GetUserIdResponse response) 
		{
			CRunInAppPurchases ext = findInstanceFromRequestId(response.getRequestId());
			if (ext != null) ext.onGetUserIdResponse(response);
		}
		
		@Override
		public void onItemDataResponse(final ItemDataResponse response) 
		{
			CRunInAppPurchases ext = findInstanceFromRequestId(response.getRequestId());
			if (ext != null) ext.onItemDataResponse(response);
		}

		@Override
		public void onPurchaseResponse(final PurchaseResponse response) 
		{
			CRunInAppPurchases ext = findInstanceFromRequestId(response.getRequestId());
			if (ext != null) ext.onPurchaseResponse(response);
		}
		
		@Override
		public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) 
		{
			CRunInAppPurchases ext = findInstanceFromRequestId(response.getRequestId());
			if (ext != null) ext.onPurchaseUpdatesResponse(response);
	    }
		
	}
	
	@Override
	public int getNumberOfConditions() 
	{
		// Must match the count of CONDITION_ constants, 0 through 12.
		return 13;
	}

	/**
	 * Only the first instance creates the static lookup map and registers the observer; because
	 * observer is never reset, later instances reuse both and do not register again.
	 */
	@Override
    public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version)
	{
		// create a single observer
		if (observer == null) 
		{
			instanceRequestLookup = new HashMap<String, CRunInAppPurchases>();
			observer = new Skn3Observer();
			PurchasingManager.registerObserver(observer);
		}
		
		return true;
	}
	
	@Override
	public void destroyRunObject(boolean bFast)
	{
		// make all remaining request for us invalid
		Iterator<Map.Entry<String, CRunInAppPurchases> > it = instanceRequestLookup.entrySet().iterator();
		// Removing through the iterator drops each request id mapped to this instance without a
		// ConcurrentModificationException, so later callbacks for those ids resolve to null.
		while (it.hasNext()) 
		{
			Map.Entry<String, CRunInAppPurchases> entry = it.next();
			if (entry.getValue() == this) 
			{
				it.remove();
			}
		}
	}
	
	@Override
	public int handleRunObject()
	{
		// fire the event queued by a callback on this tick
		if (queuedEvent != -1) {
			// Clears the slot before firing, so at most one queued event fires per call; a second
			// callback that queues before the next tick overwrites the first.
			int event = queuedEvent;
			queuedEvent = -1;
			ho.generateEvent(event, 0);
		}		
		return 0;		// no REFLAG_DISPLAY
	}
	
	// Actions
	// --------------------------------------------------

	@Override
	public void action(int num, CActExtension act) 
	{
		switch (num) {
		case ACTION_USER_ID_REQUEST:
			sendUserIdRequest();
			break;
		case ACTION_ITEM_DATA_REQUEST_ADD:
			// Actions that take a SKU read it from the first string parameter.
			addDataRequestSku(act.getParamExpString(rh, 0));
			break;
		case ACTION_ITEM_DATA_REQUEST_REMOVE:
			removeDataRequestSku(act.getParamExpString(rh, 0));
			break;		
		case ACTION_ITEM_DATA_REQUEST_CLEAR:
			clearDataRequest();
			break;
		case ACTION_ITEM_DATA_REQUEST:
			sendDataRequest();
			break;

		case ACTION_PURCHASE_REQUEST:
			sendPurchaseRequest(act.getParamExpString(rh, 0));
			break;
			
		case ACTION_TRANSACTION_REQUEST_FIRST:
			startTransactionRequest();
			break;
			
		case ACTION_TRANSACTION_REQUEST_NEXT:
			nextTransactionRequest();
			break;
		}
		
	}
	
	// Conditions
	// --------------------------------------------------
	@Override
	public boolean condition(int num, CCndExtension cnd) 
	{
		switch (num)
		{
		case CONDITION_USER_ID_REQUEST_SUCCEEDED:
		case CONDITION_USER_ID_REQUEST_FAILED:
		case CONDITION_ITEM_DATA_REQUEST_SUCCEEDED:
		case CONDITION_ITEM_DATA_REQUEST_FAILED:
		case CONDITION_PURCHASE_REQUEST_SUCCEEDED:
		case CONDITION_PURCHASE_REQUEST_FAILED:
		case CONDITION_TRANSACTION_REQUEST_SUCCEEDED:
		case CONDITION_TRANSACTION_REQUEST_FAILED:
			// These report the event just raised, so they return true whenever evaluated; the
			// class raises them with the same numbers through ho.generateEvent or queuedEvent.
			return true;
			
		case CONDITION_PURCHASE_REQUEST_SKU_ALREADY_OWEND:
			// lastPurchaseError holds the condition number itself, written by onPurchaseResponse
			// as 6 for an already entitled SKU and 7 for an invalid one.
			return lastPurchaseError == 6;

		case CONDITION_PURCHASE_REQUEST_INVALID_SKU:
			return lastPurchaseError == 7;
			
		case CONDITION_TRANSACTION_REQUEST_MORE_AVAILABLE:
			// Non-null only after a successful page that reported more data;
			// nextTransactionRequest consumes it.
			return lastTransactionOffset != null;
			
		case CONDITION_SDK_LIVE:
			// mode is static, so every instance answers these two conditions alike.
			return mode == CONDITION_SDK_LIVE;
			
		case CONDITION_SDK_SANDBOX:
			return mode == CONDITION_SDK_SANDBOX;
		}
		
		return false;
	}

	// Expressions
	// --------------------------------------------------
	@Override
	public CValue expression(int num)
	{
		// Each case wraps its result in a new CValue; an expression number not listed falls
		// through to 0.
		switch (num) {
		case EXPRESSION_REQUEST_ID:
			return new CValue(lastRequestId);			
		case EXPRESSION_USER_ID:
			return new CValue(lastUserId);			
		case EXPRESSION_ITEM_TOTAL:
			return new CValue(lastItemsTotal);			
		case EXPRESSION_ITEM_DESCRIPTION:
			// Index-based cases delegate to getters that return an empty string outside 0 to
			// total-1, for example index 3 when three items came back.
			return new CValue(getItemDescription(ho.getExpParam().getInt()));			
		case EXPRESSION_ITEM_TYPE:
			return new CValue(getItemType(ho.getExpParam().getInt()));			
		case EXPRESSION_ITEM_PRICE:
			return new CValue(getItemPrice(ho.getExpParam().getInt()));			
		case EXPRESSION_ITEM_SKU:
			return new CValue(getItemSku(ho.getExpParam().getInt()));			
		case EXPRESSION_ITEM_ICON:
			return new CValue(getItemIcon(ho.getExpParam().getInt()));			
		case EXPRESSION_ITEM_TITLE:
			return new CValue(getItemTitle(ho.getExpParam().getInt()));			
		case EXPRESSION_INVALID_SKU_TOTAL:
			return new CValue(lastInvalidSkusTotal);			
		case EXPRESSION_INVALID_SKU:
			return new CValue(getInvalidSku(ho.getExpParam().getInt()));			
		case EXPRESSION_PURCHASE_SKU:
			return new CValue(lastPurchaseSku);			
		case EXPRESSION_PURCHASE_TYPE:
			return new CValue(lastPurchaseType);			
		case EXPRESSION_PURCHASE_TOKEN:
			return new CValue(lastPurchaseToken);	
			
		case EXPRESSION_PURCHASE_SUBSCRIPTION_START_TIMESTAMP:
			// getTime gives milliseconds since the epoch; a null date, as after a failed or
			// non-subscription purchase, yields 0.
			return (lastPurchaseSubscriptionStart==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionStart.getTime());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_START_DMY:
			// The parts are joined with their raw values, so a Wednesday in March reads "3/2/"
			// followed by the year minus 1900.
			return (lastPurchaseSubscriptionStart==null) ? new CValue("") : new CValue(
					lastPurchaseSubscriptionStart.getDay()+"/"+lastPurchaseSubscriptionStart.getMonth()+"/"+lastPurchaseSubscriptionStart.getYear());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_START_MDY:
			// Same raw Date parts as the DMY case, joined in month/day/year order.
			return (lastPurchaseSubscriptionStart==null) ? new CValue("") : new CValue(
					lastPurchaseSubscriptionStart.getMonth()+"/"+lastPurchaseSubscriptionStart.getDay()+"/"+lastPurchaseSubscriptionStart.getYear());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_START_SECONDS:
			return (lastPurchaseSubscriptionStart==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionStart.getSeconds());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_START_MINUTES:
			return (lastPurchaseSubscriptionStart==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionStart.getMinutes());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_START_HOURS:
			return (lastPurchaseSubscriptionStart==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionStart.getHours());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_START_DAY:
			return (lastPurchaseSubscriptionStart==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionStart.getDay());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_START_MONTH:
			return (lastPurchaseSubscriptionStart==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionStart.getMonth());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_START_YEAR:
			return (lastPurchaseSubscriptionStart==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionStart.getYear());
			
		// End-date cases mirror the start-date cases above but read lastPurchaseSubscriptionEnd.
		case EXPRESSION_PURCHASE_SUBSCRIPTION_END_TIMESTAMP:
			return (lastPurchaseSubscriptionEnd==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionEnd.getTime());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_END_DMY:
			return (lastPurchaseSubscriptionEnd==null) ? new CValue("") : new CValue(
					lastPurchaseSubscriptionEnd.getDay()+"/"+lastPurchaseSubscriptionEnd.getMonth()+"/"+lastPurchaseSubscriptionEnd.getYear());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_END_MDY:
			return (lastPurchaseSubscriptionEnd==null) ? new CValue("") : new CValue(
					lastPurchaseSubscriptionEnd.getMonth()+"/"+lastPurchaseSubscriptionEnd.getDay()+"/"+lastPurchaseSubscriptionEnd.getYear());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_END_SECONDS:
			return (lastPurchaseSubscriptionEnd==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionEnd.getSeconds());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_END_MINUTES:
			return (lastPurchaseSubscriptionEnd==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionEnd.getMinutes());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_END_HOURS:
			return (lastPurchaseSubscriptionEnd==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionEnd.getHours());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_END_DAY:
			return (lastPurchaseSubscriptionEnd==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionEnd.getDay());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_END_MONTH:
			return (lastPurchaseSubscriptionEnd==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionEnd.getMonth());
		case EXPRESSION_PURCHASE_SUBSCRIPTION_END_YEAR:
			return (lastPurchaseSubscriptionEnd==null) ? new CValue(0) : new CValue(lastPurchaseSubscriptionEnd.getYear());
			
		// Counts only the receipts of the latest page, not a running total across pages.
		case EXPRESSION_RECEIPT_TOTAL:
			return new CValue(lastTransactionReceiptsTotal);			
		case EXPRESSION_RECEIPT_SKU:
			return new CValue(getReceiptSku(ho.getExpParam().getInt()));			
		case EXPRESSION_RECEIPT_TYPE:
			return new CValue(getReceiptType(ho.getExpParam().getInt()));			
		case EXPRESSION_RECEIPT_TOKEN:
			return new CValue(getReceiptToken(ho.getExpParam().getInt()));
			
		case EXPRESSION_RECEIPT_SUBSCRIPTION_START_TIMESTAMP:
		{
			// getReceiptSubscriptionStart returns null both for an index out of range and for a
			// non-subscription receipt, so either case reads as 0 or an empty string.
			Date date = getReceiptSubscriptionStart(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getTime());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_START_DMY:
		{
			Date date = getReceiptSubscriptionStart(ho.getExpParam().getInt());
			return (date==null) ? new CValue("") : new CValue(
					date.getDay()+"/"+date.getMonth()+"/"+date.getYear());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_START_MDY:
		{
			Date date = getReceiptSubscriptionStart(ho.getExpParam().getInt());
			return (date==null) ? new CValue("") : new CValue(
					date.getMonth()+"/"+date.getDay()+"/"+date.getYear());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_START_SECONDS:
		{
			Date date = getReceiptSubscriptionStart(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getSeconds());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_START_MINUTES:
		{
			Date date = getReceiptSubscriptionStart(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getMinutes());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_START_HOURS:
		{
			Date date = getReceiptSubscriptionStart(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getHours());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_START_DAY:
		{
			Date date = getReceiptSubscriptionStart(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getDay());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_START_MONTH:
		{
			Date date = getReceiptSubscriptionStart(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getMonth());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_START_YEAR:
		{
			Date date = getReceiptSubscriptionStart(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getYear());
		}
			
		// End-date receipt cases mirror the start-date ones but read the period's end date.
		case EXPRESSION_RECEIPT_SUBSCRIPTION_END_TIMESTAMP:
		{
			Date date = getReceiptSubscriptionEnd(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getTime());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_END_DMY:
		{
			Date date = getReceiptSubscriptionEnd(ho.getExpParam().getInt());
			return (date==null) ? new CValue("") : new CValue(
					date.getDay()+"/"+date.getMonth()+"/"+date.getYear());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_END_MDY:
		{
			Date date = getReceiptSubscriptionEnd(ho.getExpParam().getInt());
			return (date==null) ? new CValue("") : new CValue(
					date.getMonth()+"/"+date.getDay()+"/"+date.getYear());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_END_SECONDS:
		{
			Date date = getReceiptSubscriptionEnd(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getSeconds());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_END_MINUTES:
		{
			Date date = getReceiptSubscriptionEnd(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getMinutes());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_END_HOURS:
		{
			Date date = getReceiptSubscriptionEnd(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getHours());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_END_DAY:
		{
			Date date = getReceiptSubscriptionEnd(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getDay());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_END_MONTH:
		{
			Date date = getReceiptSubscriptionEnd(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getMonth());
		}
		case EXPRESSION_RECEIPT_SUBSCRIPTION_END_YEAR:
		{
			Date date = getReceiptSubscriptionEnd(ho.getExpParam().getInt());
			return (date==null) ? new CValue(0) : new CValue(date.getYear());
		}
		// Revoked SKUs come from the latest purchase-updates page only.
		case EXPRESSION_REVOKED_TOTAL:
			return new CValue(lastTransactionRevokedTotal);			
		case EXPRESSION_REVOKED_SKU:
			return new CValue(getRevokedSku(ho.getExpParam().getInt()));			
		}
		// Reached for any expression number without a case.
		return new CValue(0);
	}

	
	// Responce Callbacks
	// --------------------------------------------------
	
    public void onGetUserIdResponse(final GetUserIdResponse response) 
    {
    	// Responses are handled only when their id is in this instance's requestIds; lastRequestId
    	// is set before the event so the event can read which request finished.
    	String requestId = response.getRequestId();
    	Skn3Request request = getRequest(requestId);
		if (request != null) 
		{
			request.active = false;
	    	lastRequestId = requestId;

	    	// set the status
	    	if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.FAILED) 
	    	{
	    		// A failed response leaves lastUserId unchanged.
	    		ho.generateEvent(CONDITION_USER_ID_REQUEST_FAILED, 0);		
	    	}
	    	else 
	    	{
	    		lastUserId = response.getUserId();
	    		ho.generateEvent(CONDITION_USER_ID_REQUEST_SUCCEEDED, 0);		
	    	}
	    	
	    	// Removing the id keeps requestIds limited to outstanding requests; the static lookup
	    	// entry stays until this instance is destroyed.
	    	removeRequest(requestId);
		}
    }
	    
	    
    public void onItemDataResponse(final ItemDataResponse response) 
    {
    	String requestId = response.getRequestId();
    	Skn3Request request = getRequest(requestId);
		if (request != null) 
		{
			request.active = false;
	    	lastRequestId = requestId;

	    	// set the status
	    	if (response.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED) 
	    	{
	    		ho.generateEvent(CONDITION_ITEM_DATA_REQUEST_FAILED, 0);		
	    	}
	    	else 
	    	{
	    		// copy the map into a array
	    		Map<String, Item> itemMap = response.getItemData();
	    		// Items are copied in the response map's iteration order, so an index pairs only
	    		// with other item expressions read after this same response.
	    		lastItemsTotal = itemMap.size();
	    		if (lastItemsTotal == 0) {
	    			lastItems = null;
	    		}
	    		else {		    		
	    			lastItems = new Item[lastItemsTotal];
	    			int i = 0;
		    		for(Item item : itemMap.values()) {
		    			lastItems[i++] = item;
		    		}
	    		}	    		
	    		
	    		// copy the set into a array
	    		Set<String> invalidSet = response.getUnavailableSkus();
	    		// Unavailable SKUs are stored the same way; with 0 of them the array stays null
	    		// and getInvalidSku returns an empty string.
	    		lastInvalidSkusTotal = invalidSet.size();
	    		if (lastInvalidSkusTotal == 0) {
	    			lastInvalidSkus = null;
	    		}
	    		else {
		    		lastInvalidSkus = new String[lastInvalidSkusTotal];
		    		int i = 0;
		    		for(String sku : invalidSet) {
		    			lastInvalidSkus[i++] = sku;
		    		}
	    		}
	    				
	    		// trigger the event
	    		ho.generateEvent(CONDITION_ITEM_DATA_REQUEST_SUCCEEDED, 0);		
	    	}
		}
		
		// Runs even when the id was not found, where removing it changes nothing.
		removeRequest(requestId);
    }
    
    public void onPurchaseResponse(final PurchaseResponse response) 
    {
    	String requestId = response.getRequestId();
    	Skn3Request request = getRequest(requestId);
		if (request != null) {
			request.active = false;
	    	lastRequestId = requestId;
			// The purchase response also carries a user id, which overwrites the shared
			// lastUserId.
			lastUserId = response.getUserId();

	    	// check status
			boolean success = true;
			// For example ALREADY_ENTITLED gives success false and lastPurchaseError 6, so the
			// failed event is queued and the SKU-already-owned condition tests true after this
			// response.
			switch (response.getPurchaseRequestStatus()) 
			{
			case SUCCESSFUL:
				lastPurchaseError = -1;
				break;
			case FAILED: 
				success = false;
				lastPurchaseError = -1;
				break;
			case ALREADY_ENTITLED: 
				success = false;
				lastPurchaseError = CONDITION_PURCHASE_REQUEST_SKU_ALREADY_OWEND;
				break;
			case INVALID_SKU: 
				success = false;
				lastPurchaseError = CONDITION_PURCHASE_REQUEST_INVALID_SKU;
				break;
			}
			
			// if we failed set some empty values 
			if (!success) 
			{
				// The SKU recorded by sendPurchaseRequest is kept, while token, type and dates are
				// cleared so values from an earlier purchase cannot be read.
				lastPurchaseToken = "";
				lastPurchaseType = "";
				lastPurchaseSubscriptionStart = null; 
				lastPurchaseSubscriptionEnd = null;
				// Purchase results fire on the next handleRunObject tick rather than inside the
				// callback.
				queuedEvent = CONDITION_PURCHASE_REQUEST_FAILED;
			}
			else 
			{
				// copy the receipt to last purchase variables
				Receipt receipt = response.getReceipt();
				lastPurchaseToken = receipt.getPurchaseToken();
				lastPurchaseType = itemTypeToString(receipt.getItemType());
				// Overwrites the SKU recorded at send time with the one the receipt reports.
				lastPurchaseSku = receipt.getSku();
				// Only subscription receipts are read for a subscription period; other types clear
				// both dates.
				if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION) {
					lastPurchaseSubscriptionStart = receipt.getSubscriptionPeriod().getStartDate();
					lastPurchaseSubscriptionEnd = receipt.getSubscriptionPeriod().getEndDate();
				}
				else {
					lastPurchaseSubscriptionStart = null; 
					lastPurchaseSubscriptionEnd = null;
				}
				queuedEvent = CONDITION_PURCHASE_REQUEST_SUCCEEDED;
			}
			
			removeRequest(requestId);
		}		
    }
	    
	/**
	 * Converts an item type to the lowercase string the type expressions return; a type without a
	 * case gives an empty string.
	 */
	private String itemTypeToString(Item.ItemType type)
	{
		switch(type) {
		case CONSUMABLE:
			return "consumable";
		case ENTITLED:
			return "entitled";		
		case SUBSCRIPTION:
			return "subscription";
		}
		return "";
	}	
	    
    /**
     * Handles one page of purchase history; on failure all paging state is cleared, so
     * MORE_AVAILABLE turns false and nextTransactionRequest fails at once.
     */
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) 
    {
    	String requestId = response.getRequestId();
    	Skn3Request request = getRequest(requestId);
		if (request != null) {
			request.active = false;
	    	lastRequestId = requestId;
			lastUserId = response.getUserId();

	    	// status check
	    	if (response.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED) 
	    	{
				lastTransactionOffset = null;
				lastTransactionReceiptsTotal = 0; 
				lastTransactionRevokedTotal = 0;
				lastTransactionReceipts = null;
				lastTransactionRevoked = null;			
	    		ho.generateEvent(CONDITION_TRANSACTION_REQUEST_FAILED, 0);		
	    	}
	    	else 
	    	{
	    		// copy the offset
				if (response.isMore()) {
					// The offset is kept only when more data remains; null ends paging.
					lastTransactionOffset = response.getOffset();
				}
				else {
					lastTransactionOffset = null; 
				}
				
				// copy the receipts
				Set<Receipt> receipts = response.getReceipts();
				// Receipts are copied in the set's iteration order; a page with 0 receipts leaves
				// the array null.
				lastTransactionReceiptsTotal = receipts.size();
				if (lastTransactionReceiptsTotal == 0) {
					lastTransactionReceipts = null;
				}
				else {
					lastTransactionReceipts = new Receipt[lastTransactionReceiptsTotal];
					int i = 0;
					for(Receipt receipt : receipts) {
						lastTransactionReceipts[i++] = receipt;
					}
				}
				
				// copy the revoked skus
				Set<String> revokedSet = response.getRevokedSkus();
				lastTransactionRevokedTotal = revokedSet.size();
				if (lastTransactionRevokedTotal == 0) {
					lastTransactionRevoked = null;
				}
				else {
					lastTransactionRevoked = new String[lastTransactionRevokedTotal];
					int i = 0;
					for(String sku : revokedSet) {
						lastTransactionRevoked[i++] = sku;
					}
				}
						
	    		// Raised immediately, after every field above is filled, so the event reads this
	    		// page's data.
	    		ho.generateEvent(CONDITION_TRANSACTION_REQUEST_SUCCEEDED, 0);		
	    	}
		}
		
		removeRequest(requestId);
    }	    
	   
    // Skn3Request request store
	// --------------------------------------------------
    private class Skn3Request
    {
    	/**
    	 * Each Skn3Request holds the inputs for one SDK call and is stored under the id that call
    	 * returns; active is set by the user-id, data and purchase send methods and cleared when a
    	 * response for the id arrives.
    	 */
    	public boolean active = false;
    	public String id = "";
    	/**
    	 * Created on the first addSku; being a HashSet, adding the same SKU twice keeps one copy.
    	 */
    	public HashSet<String> skus;
    	public String sku = "";
    	public Offset offset;
    	
    	// user id calls
    	public String sendUserIdRequest() 
    	{
    		active = true;
    		return PurchasingManager.initiateGetUserIdRequest();
    	}
    	
    	// data calls
    	public String sendDataRequest() 
    	{
    		// Returns an empty string and makes no SDK call when no SKU was added or all were
    		// removed or cleared; the caller treats that empty id as a failure.
    		String id = "";
    		if (skus != null && !skus.isEmpty()) {
	    		active = true;
	    		id = PurchasingManager.initiateItemDataRequest(skus);
    		}
    		return id;
    	}
    	
    	public void addSku(String sku) 
    	{
    		if (skus == null) {
    			skus = new HashSet<String>();
    		}
    		skus.add(sku);
    	}
    	
    	/**
    	 * Removes each entry equal to sku; a SKU not present, or a set never created, leaves
    	 * things unchanged.
    	 */
    	public void removeSku(String sku) 
    	{
    		if (skus != null) {
				Iterator<String> it = skus.iterator();
				while (it.hasNext()) {
					String testSku = it.next();
					if (testSku.equals(sku)) {
						it.remove();						
					}
				}
    		}
    	}
    	
    	public void clearSkus() 
    	{
    		if (skus != null) {
    			skus.clear();
    		}
    	}
    	
    	// purchase calls
    	public String sendPurchaseRequest() 
    	{
    		active = true;
    		return PurchasingManager.initiatePurchaseRequest(sku);    		
    	}
    	
    	public void setSku(String sku)
    	{
    		this.sku = sku;
    	}
    	
    	// transaction calls
    	public String sendTransactionRequest() 
    	{
    		// Sends the stored offset: Offset.BEGINNING for the first page, or the offset saved
    		// from the previous page.
    		return PurchasingManager.initiatePurchaseUpdatesRequest(offset);    		
    	}

    	public void setOffset(Offset offset)
    	{
    		this.offset = offset;
    	}
    	
    }
    
    public Skn3Request getRequest(String id)
    {
    	// Returns null for ids this instance did not send or has already removed, which lets the
    	// response handlers ignore them.
    	return requestIds.get(id);
    }
    
    public boolean selectRequest(String id)
    {
    	if (id != currentRequestLastId) 
    	{
    		currentRequestLastId = id;
    		currentRequest = requestIds.get(id);  
    	}
    	return currentRequest != null; 
    }
    
    public void removeRequest(String id)
    {
    	requestIds.remove(id);
    }
    
	// Action Wrapper functions
	// --------------------------------------------------
    
    // - user id
    public void sendUserIdRequest()
    {
    	// Each user-id request gets its own Skn3Request, stored under the returned id in this
    	// instance's map and in the static lookup so the callback can be routed back here.
    	Skn3Request request = new Skn3Request();
    	lastRequestId = request.sendUserIdRequest();
    	requestIds.put(lastRequestId, request);
    	instanceRequestLookup.put(lastRequestId, this);
    }
    
    // - get data call
    public void addDataRequestSku(String sku) 
    {
    	// The first add after a send starts a new request, since sendDataRequest leaves
    	// buildRequest null.
    	if (buildRequest == null) {
    		buildRequest = new Skn3Request();
    	}
    	buildRequest.addSku(sku);
    }

    public void removeDataRequestSku(String sku) 
    {
    	// Remove and clear do nothing before the first add.
    	if (buildRequest != null) {
    		buildRequest.removeSku(sku);
    	}    	
    }
    
    public void clearDataRequest() 
    {
    	if (buildRequest != null) {
    		buildRequest.clearSkus();
    	}    	
    }
    
    public void sendDataRequest()
    {
    	// Created empty when no SKU was added, so the send below returns an empty id.
    	if (buildRequest == null) {
    		buildRequest = new Skn3Request();
    	}
    	
    	// clear out last as we will get a event if this request is bad
    	lastItemsTotal = 0;
    	// Earlier item results are cleared before sending, so totals read 0 until the response
    	// arrives or after an immediate failure.
    	lastItems = null;
    	lastInvalidSkusTotal = 0;
    	lastInvalidSkus = null;    	
    	
    	// send the request
    	lastRequestId = buildRequest.sendDataRequest();
    	// In this branch lastRequestId is the empty string and nothing is registered, so no
    	// response will follow.
    	if (lastRequestId.isEmpty()) {
    		// no skus to request, report a failure right away
    		ho.generateEvent(CONDITION_ITEM_DATA_REQUEST_FAILED, 0);
    	}
    	else {
	    	// active requests    	
	    	requestIds.put(lastRequestId, buildRequest);
	    	// The Skn3Request that gathered the SKUs becomes the stored request, so buildRequest
	    	// is set to null below rather than cleared, which would empty the stored set.
	    	instanceRequestLookup.put(lastRequestId, this);
    	}
    	
    	// clear build
    	buildRequest = null;
    }
    
    // - Purchase request
    public void sendPurchaseRequest(String sku)
    {
    	Skn3Request request = new Skn3Request();
    	request.setSku(sku);
    	// Recorded before sending so the purchase SKU expression has a value even when the
    	// purchase fails.
    	lastPurchaseSku = sku;
    	lastRequestId = request.sendPurchaseRequest();
    	requestIds.put(lastRequestId, request);
    	instanceRequestLookup.put(lastRequestId, this);
    }
    
    // Item expressions
    public String getItemDescription(int position)
    {
    	// Item getters share one bounds test: position must lie in 0 to lastItemsTotal-1 and
    	// lastItems must exist, otherwise an empty string is returned.
    	return (position < 0 || position >= lastItemsTotal || lastItems == null) ? "" : lastItems[position].getDescription();
    }

    public String getItemType(int position)
    {
    	return (position < 0 || position >= lastItemsTotal || lastItems == null) ? "" : itemTypeToString(lastItems[position].getItemType());
    }

    public String getItemPrice(int position)
    {
    	return (position < 0 || position >= lastItemsTotal || lastItems == null) ? "" : lastItems[position].getPrice();
    }

    public String getItemSku(int position)
    {
    	return (position < 0 || position >= lastItemsTotal || lastItems == null) ? "" : lastItems[position].getSku();
    }

    public String getItemIcon(int position)
    {
    	return (position < 0 || position >= lastItemsTotal || lastItems == null) ? "" : lastItems[position].getSmallIconUrl();
    }

    public String getItemTitle(int position)
    {
    	return (position < 0 || position >= lastItemsTotal || lastItems == null) ? "" : lastItems[position].getTitle();
    }
    
    public String getInvalidSku(int position)    
    {
    	// Same bounds test against lastInvalidSkusTotal and lastInvalidSkus.
    	return (position < 0 || position >= lastInvalidSkusTotal || lastInvalidSkus == null) ? "" : lastInvalidSkus[position];
    }
    
    // - start transaction
    public void startTransactionRequest() 
    {
    	Skn3Request request = new Skn3Request();
    	// History always starts from Offset.BEGINNING here.
    	request.setOffset(Offset.BEGINNING);
    	
		// Clearing first makes MORE_AVAILABLE false and totals 0 until this request's response
		// arrives.
		lastTransactionOffset = null;
		lastTransactionReceiptsTotal = 0; 
		lastTransactionRevokedTotal = 0;
		lastTransactionReceipts = null;
		lastTransactionRevoked = null;			
    		
    	lastRequestId = request.sendTransactionRequest();
    	requestIds.put(lastRequestId, request);
    	instanceRequestLookup.put(lastRequestId, this);
    }
    
    // - next transaction
    public void nextTransactionRequest() 
    {
    	// Without an offset from a successful page that reported more data, fails at once and
    	// makes no SDK call.
    	if (lastTransactionOffset == null) {
			ho.generateEvent(CONDITION_TRANSACTION_REQUEST_FAILED, 0);
    	}
    	else {
	    	Skn3Request request = new Skn3Request();
	    	request.setOffset(lastTransactionOffset);
	    	
			// The offset is cleared once used, so a second next action before the response arrives
			// fails instead of sending the same page again.
			lastTransactionOffset = null;
			lastTransactionReceiptsTotal = 0; 
			lastTransactionRevokedTotal = 0;
			lastTransactionReceipts = null;
			lastTransactionRevoked = null;
	    		
	    	lastRequestId = request.sendTransactionRequest();
	    	requestIds.put(lastRequestId, request);
	    	instanceRequestLookup.put(lastRequestId, this);
    	}
    }
    
    // transaction requests
    public String getReceiptSku(int position) 
    {
    	// Receipt getters use the same bounds test against lastTransactionReceiptsTotal and return
    	// an empty string outside it.
    	return (position < 0 || position >= lastTransactionReceiptsTotal || lastTransactionReceipts == null) ? "" : lastTransactionReceipts[position].getSku();
    }
 
    public String getReceiptType(int position) 
    {
    	return (position < 0 || position >= lastTransactionReceiptsTotal || lastTransactionReceipts == null) ? "" : itemTypeToString(lastTransactionReceipts[position].getItemType());
    }
    
    public String getReceiptToken(int position) 
    {
    	return (position < 0 || position >= lastTransactionReceiptsTotal || lastTransactionReceipts == null) ? "" : lastTransactionReceipts[position].getPurchaseToken();
    }
    
    /**
     * Returns null for an index out of range and for a receipt that is not a subscription; the
     * expressions turn null into 0 or an empty string.
     */
    public Date getReceiptSubscriptionStart(int position) 
    {
    	if((position < 0 || position >= lastTransactionReceiptsTotal || lastTransactionReceipts == null)) return null;
    	return (lastTransactionReceipts[position].getItemType() == Item.ItemType.SUBSCRIPTION) ? lastTransactionReceipts[position].getSubscriptionPeriod().getStartDate() : null;
    }
    
    public Date getReceiptSubscriptionEnd(int position) 
    {
    	if((position < 0 || position >= lastTransactionReceiptsTotal || lastTransactionReceipts == null)) return null;
    	return (lastTransactionReceipts[position].getItemType() == Item.ItemType.SUBSCRIPTION) ? lastTransactionReceipts[position].getSubscriptionPeriod().getEndDate() : null;
    }
    
    public String getRevokedSku(int position) 
    {
    	// Out-of-range indexes, or a page with no revoked SKUs, give an empty string.
    	return (position < 0 || position >= lastTransactionRevokedTotal || lastTransactionRevoked == null) ? "" : lastTransactionRevoked[position];
    }	
}
