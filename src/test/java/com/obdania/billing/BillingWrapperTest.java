/*
 * Exercises the billing bridge against the store billing service, which is reached through a bound
 * connection. The store's broadcasts are delivered by hand, so each asynchronous reply arrives
 * only when deliver is called. Each result getter returns -1 while its request is pending, then
 * its final code once, then 0 on the next call. After each test the bridge is disconnected and the
 * store's paid and supported switches, which are set on the class, are reset so the next test
 * starts from the defaults.
 */
package com.obdania.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.vending.billing.StoreBillingService;
import com.obdania.GameTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class BillingWrapperTest extends GameTestBase
{
	/**
	 * Passed unchanged to connect; the tests only check that it is stored exactly as given.
	 */
	private static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA";

	private Application app;
	private ServiceController<BillingService> billingService;

	@Before
	public void bindStore()
	{
		app = RuntimeEnvironment.getApplication();
		billingService = openStore();
	}

	@After
	public void closeStore()
	{
		BillingWrapper.disconnect();
		StoreBillingService.setPaid(false);
		StoreBillingService.setSupported(true);
	}

	private void deliver()
	{
		deliverStoreBroadcasts(billingService);
	}

	/**
	 * Connects, pumps broadcasts until the store answers, and reads the one-time result 1, so the
	 * next read of the connection result gives 0.
	 */
	private void connect()
	{
		assertTrue(BillingWrapper.connect(KEY));
		deliver();
		assertEquals(1, BillingWrapper.getConnectionResult());
	}

	@Test
	public void connectIsPendingUntilTheStoreSaysSupported()
	{
		assertTrue(BillingWrapper.connect(KEY));
		// A second connect while the first is pending is refused, and the first key is kept.
		assertFalse(BillingWrapper.connect("another key"));
		assertEquals(KEY, BillingWrapper.B64EPK);
		assertEquals(-1, BillingWrapper.getConnectionResult());
		deliver();
		assertEquals(1, BillingWrapper.getConnectionResult());
		assertEquals(0, BillingWrapper.getConnectionResult());
	}

	@Test
	public void connectUnsupportedWhenStoreSaysNotOrCannotBeReached()
	{
		// When the store answers unsupported, the result is 2. When the action cannot be bound,
		// the result is 2 at once, with no broadcasts needed.
		StoreBillingService.setSupported(false);
		BillingWrapper.connect(KEY);
		deliver();
		assertEquals(2, BillingWrapper.getConnectionResult());
		BillingWrapper.disconnect();

		shadowOf(app).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		BillingWrapper.connect(KEY);
		assertEquals(2, BillingWrapper.getConnectionResult());
	}

	@Test
	public void unpaidPurchaseOpensBuyPageThenNothingIsBought()
	{
		// purchase returns 1 before any connect, 2 while the connect is still pending, and 0 once
		// the request is sent.
		assertEquals(1, BillingWrapper.purchase("cake_pack", "p1"));
		BillingWrapper.connect(KEY);
		assertEquals(2, BillingWrapper.purchase("cake_pack", "p1"));
		deliver();
		BillingWrapper.getConnectionResult();

		assertEquals(0, BillingWrapper.purchase("cake_pack", "p1"));
		assertEquals(-1, BillingWrapper.getPurchaseResponse());
		deliver();
		// The buy page is launched through an intent sender; while unpaid, the response is 2 and
		// no purchase update is reported.
		assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
		assertEquals(2, BillingWrapper.getPurchaseResponse());
		assertEquals(0, BillingWrapper.getPurchaseResponse());
		assertEquals("", BillingWrapper.getUpdatedPurchases());

		assertEquals(0, BillingWrapper.restorePurchases());
		assertEquals(-1, BillingWrapper.getRestoreResponse());
		deliver();
		assertEquals(1, BillingWrapper.getRestoreResponse());
		assertEquals(0, BillingWrapper.getRestoreResponse());
		assertEquals("", BillingWrapper.getUpdatedPurchases());
	}

	@Test
	public void paidPurchaseWithoutValidSignatureIsSecurityError()
	{
		StoreBillingService.setPaid(true);
		connect();
		BillingWrapper.purchase("cake_pack", "p1");
		deliver();
		// The updated-purchases string is handed out once and is empty on the next read. Its
		// fields are matched exactly except the run of digits.
		assertEquals(1, BillingWrapper.getPurchaseResponse());
		assertTrue(BillingWrapper.getUpdatedPurchases().matches("cake_pack::3::1::\\d+::p1"));
		assertEquals("", BillingWrapper.getUpdatedPurchases());

		BillingWrapper.restorePurchases();
		deliver();
		assertEquals(1, BillingWrapper.getRestoreResponse());
		assertTrue(BillingWrapper.getUpdatedPurchases().matches("cake_pack::3::1::\\d+::p1"));
	}

	@Test
	public void purchaseDataWithUnknownNonceOrMalformedIsIgnored()
	{
		// An unknown nonce, or data that is not JSON, gives null instead of a list.
		assertNull(Security.verifyPurchase("{\"nonce\":5,\"orders\":[]}", ""));
		assertNull(Security.verifyPurchase("not json", ""));
		long nonce = Security.generateNonce();
		String data = "{\"nonce\":" + nonce + ",\"orders\":[{\"productId\":\"pie\",\"purchaseState\":0}]}";
		// With a fresh nonce, a non-empty signature that fails the check still returns the order,
		// marked SECURITY_ERROR; an empty signature gives null.
		assertEquals(Consts.PurchaseState.SECURITY_ERROR, Security.verifyPurchase(data, "c2lnbmF0dXJl").get(0).purchaseState);
		assertNull(Security.verifyPurchase(data, ""));
	}

	@Test
	public void disconnectUnbindsAndClears()
	{
		connect();
		// A null developer payload is accepted.
		BillingWrapper.purchase("cake_pack", null);
		BillingWrapper.disconnect();
		// Disconnect unbinds exactly one connection. After the pending work is delivered, instance
		// is null, restorePurchases returns 1 and reading the purchase response throws
		// NullPointerException.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		deliver();
		assertNull(BillingWrapper.instance);
		assertEquals(1, BillingWrapper.restorePurchases());
		assertThrows(NullPointerException.class, BillingWrapper::getPurchaseResponse);
	}
}
