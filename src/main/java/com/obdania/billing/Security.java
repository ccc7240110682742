package com.obdania.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melmetec.MelmeTecSDK;
import com.obdania.billing.Consts.PurchaseState;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the store's signed purchase data against the key given to BillingWrapper.connect.
 */
public class Security
{
	private static final String TAG = "Security";

	/** Set by BillingWrapper.startMelmeTecSession: verified purchases are then logged to MelmeTec. */
	public static boolean useMelmeTec = false;

	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Nonces of sent requests not yet answered; each one is removed by the answer that carries it.
	 */
	private static final HashSet<Long> sKnownNonces = new HashSet<Long>();

	public static class VerifiedPurchase
	{
		public PurchaseState purchaseState;
		public String notificationId;
		public String productId;
		public long purchaseTime;
		public String developerPayload;
	}

	/** A nonce for a request; the store's answer must carry it back. */
	public static synchronized long generateNonce()
	{
		long nonce = RANDOM.nextLong();
		sKnownNonces.add(nonce);
		return nonce;
	}

	/**
	 * Returns the orders of the signed data, each as SECURITY_ERROR when the signature does not
	 * verify; null when the data is malformed or answers no request of ours.
	 */
	public static synchronized ArrayList<VerifiedPurchase> verifyPurchase(String p_signedData, String p_signature)
	{
		if (p_signedData == null)
		{
			return null;
		}
		// Data whose signature fails still yields its orders, each marked SECURITY_ERROR, so they
		// are reported all the same.
		boolean verified = verify(BillingWrapper.B64EPK, p_signedData, p_signature);
		try
		{
			JSONObject data = new JSONObject(p_signedData);
			// remove both checks and consumes the nonce, so the same data passed a second time
			// returns null.
			if (!sKnownNonces.remove(data.optLong("nonce")))
			{
				Log.w(TAG, "purchase data with an unknown nonce");
				return null;
			}
			JSONArray orders = data.optJSONArray("orders");
			ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
			// A missing orders array gives an empty list, not null.
			for (int i = 0; orders != null && i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				VerifiedPurchase purchase = new VerifiedPurchase();
				purchase.purchaseState = verified ? PurchaseState.valueOf(order.getInt("purchaseState")) : PurchaseState.SECURITY_ERROR;
				purchase.notificationId = order.optString("notificationId", null);
				// A missing productId makes the whole data malformed, and null is returned.
				purchase.productId = order.getString("productId");
				purchase.purchaseTime = order.optLong("purchaseTime");
				purchase.developerPayload = order.optString("developerPayload", null);
				purchases.add(purchase);
				// Only verified orders are logged through MelmeTecSDK.
				if (verified && useMelmeTec)
				{
					MelmeTecSDK.logTransaction(order.toString());
				}
			}
			return purchases;
		}
		catch (JSONException e)
		{
			Log.e(TAG, "malformed purchase data", e);
			return null;
		}
	}

	/** SHA1withRSA over the data, with a base64 X.509 RSA public key. */
	private static boolean verify(String p_base64PublicKey, String p_signedData, String p_signature)
	{
		// A null or empty signature fails without using the key.
		if (TextUtils.isEmpty(p_signature))
		{
			return false;
		}
		try
		{
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(p_base64PublicKey, Base64.DEFAULT))));
			signature.update(p_signedData.getBytes("UTF-8"));
			return signature.verify(Base64.decode(p_signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.e(TAG, "the signature could not be checked", e);
			return false;
		}
	}
}
