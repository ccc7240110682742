// Replacement for Google Analytics v2's Transaction: an order with its items, money in micros.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an order and its items for Tracker.sendTransaction, which reads the package-private fields
 * directly; items join only through addItem.
 */
public class Transaction
{
	final String orderId;
	final long totalCostInMicros;
	final String affiliation;
	final String currencyCode;
	final long shippingCostInMicros;
	final long totalTaxInMicros;
	final List<Item> items = new ArrayList<Item>();

	private Transaction(Builder builder)
	{
		orderId = builder.orderId;
		totalCostInMicros = builder.totalCostInMicros;
		affiliation = builder.affiliation;
		currencyCode = builder.currencyCode;
		shippingCostInMicros = builder.shippingCostInMicros;
		totalTaxInMicros = builder.totalTaxInMicros;
	}

	public void addItem(Item item)
	{
		items.add(item);
	}

	public static class Builder
	{
		private final String orderId;
		private final long totalCostInMicros;
		private String affiliation;
		private String currencyCode;
		private long shippingCostInMicros;
		private long totalTaxInMicros;

		public Builder(String orderId, long totalCostInMicros)
		{
			this.orderId = orderId;
			this.totalCostInMicros = totalCostInMicros;
		}

		public Builder setAffiliation(String affiliation)
		{
			this.affiliation = affiliation;
			return this;
		}

		public Builder setCurrencyCode(String currencyCode)
		{
			this.currencyCode = currencyCode;
			return this;
		}

		public Builder setShippingCostInMicros(long shippingCostInMicros)
		{
			this.shippingCostInMicros = shippingCostInMicros;
			return this;
		}

		public Builder setTotalTaxInMicros(long totalTaxInMicros)
		{
			this.totalTaxInMicros = totalTaxInMicros;
			return this;
		}

		public Transaction build()
		{
			return new Transaction(this);
		}
	}

	public static class Item
	{
		final String sku;
		final String name;
		final long priceInMicros;
		final long quantity;
		String category;

		private Item(String sku, String name, long priceInMicros, long quantity)
		{
			this.sku = sku;
			this.name = name;
			this.priceInMicros = priceInMicros;
			this.quantity = quantity;
		}

		public static class Builder
		{
			private final Item item;

			public Builder(String sku, String name, long priceInMicros, long quantity)
			{
				item = new Item(sku, name, priceInMicros, quantity);
			}

			public Builder setProductCategory(String category)
			{
				item.category = category;
				return this;
			}

			public Item build()
			{
				return item;
			}
		}
	}
}
