// Stand-in for the Facebook SDK 3.x's GraphMultiResult (see com.facebook.Session).
package com.facebook.model;

public interface GraphMultiResult extends GraphObject
{
	GraphObjectList<GraphObject> getData();
}
