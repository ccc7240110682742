/*
 * Checks the MelmeTec tracking calls by reading their console output and the lines logged under
 * the melmetec_sdk tag. The tests run in name order because the tracker is one instance for the
 * whole process. The first test stops a session before any has started. The second starts one. The
 * third runs against whatever state the first two left, so renaming a test can change what it
 * sees.
 */
package com.melmetec;

import static org.junit.Assert.*;

import com.obdania.GameTestBase;
import com.obdania.billing.BillingWrapper;
import com.obdania.billing.Security;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowLog;

// Named in the order they run: the tracker is one instance for the whole process.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MelmeTecSDKTest extends GameTestBase
{
	/**
	 * Matches whole messages exactly and only under the melmetec_sdk tag, so any change of wording
	 * or tag makes these asserts fail.
	 */
	private static boolean logged(String p_message)
	{
		return ShadowLog.getLogsForTag("melmetec_sdk").stream().anyMatch(log -> log.msg.equals(p_message));
	}

	@Test
	public void session1StopBeforeAnyStartLogsError()
	{
		BillingWrapper.stopMelmeTecSession();
		assertTrue(logged("Failed to get MelmeTecSDK instance inside stopSession!"));
	}

	@Test
	public void session2InstallOnceAndDauOncePerSession()
	{
		String first = printed(() -> BillingWrapper.startMelmeTecSession("token1"));
		assertTrue(first.contains("\"event\":\"install\""));
		assertTrue(first.contains("\"event\":\"DAU\""));
		assertTrue(first.contains("\"LH Lib Version\":\"1.0.0\""));
		assertTrue(Security.useMelmeTec);
		// A stop followed by a second start with the same token must send no event again.
		String again = printed(() ->
		{
			BillingWrapper.stopMelmeTecSession();
			BillingWrapper.startMelmeTecSession("token1");
		});
		// The multiline flag lets ^ match at the start of each line, so every line beginning with
		// "BillingWrapper -> " is removed; anything left over means a second install or DAU event
		// was printed.
		assertEquals("", again.replaceAll("(?m)^BillingWrapper -> .*\n", ""));
	}

	@Test
	public void session3PurchaseCarriesLoadedSkuDetails()
	{
		// One valid SKU and one non-JSON entry. The bad entry is only logged, while the good one's
		// price, currency and micros later show up in the cake_pack purchase.
		MelmeTecSDK.loadSkus(new ArrayList<String>(Arrays.asList(
				"{\"productId\":\"cake_pack\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":990000}", "not json")));
		assertTrue(logged("Failed to parse response as a sku: not json"));
		String known = printed(() -> MelmeTecSDK.logTransaction(
				"{\"orderId\":\"o1\",\"packageName\":\"com.obdania.cakebakeblitzfb\",\"productId\":\"cake_pack\",\"purchaseTime\":1000,\"purchaseState\":0}"));
		assertTrue(known.contains("\"event\":\"purchase\""));
		assertTrue(known.contains("\"orderId\":\"o1\""));
		assertTrue(known.contains("\"price\":\"$0.99\",\"currencyCode\":\"USD\",\"priceInMicros\":990000"));
		// A productId with no loaded SKU still logs a purchase, just without any price field.
		String unknown = printed(() -> MelmeTecSDK.logTransaction("{\"productId\":\"pie\",\"purchaseTime\":1}"));
		assertTrue(unknown.contains("\"productId\":\"pie\""));
		assertFalse(unknown.contains("price"));
		// Purchase JSON that cannot be parsed prints nothing and logs an error instead.
		assertEquals("", printed(() -> MelmeTecSDK.logTransaction("{broken")));
		assertTrue(logged("Error parsing jsonPurchaseInfo inside MelmeTecSDK!"));
	}
}
