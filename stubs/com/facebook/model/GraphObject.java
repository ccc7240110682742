// Stand-in for the Facebook SDK 3.x's GraphObject (see com.facebook.Session), with a Factory whose
// one implementation, over a JSON object, serves every graph type that the project reads.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

public interface GraphObject
{
	Object getProperty(String propertyName);

	JSONObject getInnerJSONObject();

	final class Factory
	{
		public static GraphObject create(JSONObject json)
		{
			return new Json(json);
		}

		/**
		 * Any object from the factory passes a cast to GraphUser or GraphMultiResult, whatever its
		 * JSON holds, unlike the SDK's proxies, which implement only the type asked for.
		 */
		private static class Json implements GraphUser, GraphMultiResult
		{
			private final JSONObject json;

			Json(JSONObject json)
			{
				this.json = json;
			}

			public Object getProperty(String propertyName)
			{
				return json.opt(propertyName);
			}

			public JSONObject getInnerJSONObject()
			{
				return json;
			}

			public String getId()
			{
				return json.optString("id", null);
			}

			public String getName()
			{
				return json.optString("name", null);
			}

			public String getFirstName()
			{
				return json.optString("first_name", null);
			}

			public String getLastName()
			{
				return json.optString("last_name", null);
			}

			public GraphObjectList<GraphObject> getData()
			{
				JSONArray data = json.optJSONArray("data");
				if (data == null)
				{
					return null;
				}
				GraphObjectList<GraphObject> list = new GraphObjectList<GraphObject>();
				for (int i = 0; i < data.length(); i++)
				{
					list.add(new Json(data.optJSONObject(i)));
				}
				return list;
			}

			@Override
			public String toString()
			{
				return json.toString();
			}
		}
	}
}
