package com.android.vending.billing;

import android.os.Bundle;

/** The store's in-app billing service (Market Billing version 2). */
interface IMarketBillingService {
    /** Sends a request named by the BILLING_REQUEST key and returns the store's reply. */
    Bundle sendBillingRequest(in Bundle bundle);
}
