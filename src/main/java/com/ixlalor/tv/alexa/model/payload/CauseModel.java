/*
 * Wraps a single cause type string for Gson; toJson writes it under "type" and leaves the key out
 * while the type is null.
 */
package com.ixlalor.tv.alexa.model.payload;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;

public class CauseModel extends AbstractModel
{
	@SerializedName("type")
	private String mType = null;

	public String getType()
	{
		return mType;
	}

	public void setType(String type)
	{
		mType = type;
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}
}
