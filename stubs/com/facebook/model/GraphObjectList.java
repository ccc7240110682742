// Stand-in for the Facebook SDK 3.x's GraphObjectList (see com.facebook.Session).
package com.facebook.model;

import java.util.ArrayList;

public class GraphObjectList<T> extends ArrayList<T>
{
	/** The same graph objects, seen as another graph type. */
	public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass)
	{
		// A plain cast, which throws for an item not of that type; the SDK gives a view of the
		// list as the new type.
		GraphObjectList<U> list = new GraphObjectList<U>();
		for (T item : this)
		{
			list.add(graphObjectClass.cast(item));
		}
		return list;
	}
}
