/*
 * Records one property reading as namespace, name, value and sample time, serialised by toJson
 * under those keys. Null fields are dropped from the output.
 */
package com.ixlalor.tv.alexa.model.payload;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;

public class PropertyModel extends AbstractModel
{
	@SerializedName("namespace")
	private String mNamespace = null;

	@SerializedName("name")
	private String mName = null;

	/**
	 * Object so the value can be a string, number, boolean or nested object; Gson writes the
	 * runtime type, for instance an Integer 5 as 5 and a Map as a JSON object.
	 */
	@SerializedName("value")
	private Object mValue = null;

	/**
	 * Stored as a plain string with no format check here, so the caller supplies it already
	 * formatted.
	 */
	@SerializedName("timeOfSample")
	private String mTimeOfSample = null;

	public String getNamespace()
	{
		return mNamespace;
	}

	public void setNamespace(String mNamespace)
	{
		this.mNamespace = mNamespace;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public Object getValue()
	{
		return mValue;
	}

	public void setValue(Object value)
	{
		mValue = value;
	}

	public String getTimeOfSample()
	{
		return mTimeOfSample;
	}

	public void setTimeOfSample(String timeOfSample)
	{
		mTimeOfSample = timeOfSample;
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}
}
