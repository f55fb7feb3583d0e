/*
 * Groups a cause with a list of property records, so toJson nests each CauseModel and
 * PropertyModel under "cause" and "properties". A null list drops the key, while an empty list is
 * written as an empty array.
 */
package com.ixlalor.tv.alexa.model.payload;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;

import java.util.List;

public class ChangeModel extends AbstractModel
{
	@SerializedName("cause")
	private CauseModel mCause = null;

	@SerializedName("properties")
	private List<PropertyModel> mProperties = null;

	public CauseModel getCause()
	{
		return mCause;
	}

	public void setCause(CauseModel cause)
	{
		mCause = cause;
	}

	public List<PropertyModel> getProperties()
	{
		return mProperties;
	}

	public void setProperties(List<PropertyModel> properties)
	{
		mProperties = properties;
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}
}
