/*
 * Reads a launch request from JSON whose "target" object names what to start. The target's name,
 * package, class, type and params are exposed through flat accessors. load parses with Gson and
 * returns null when parsing fails, after logging the error. toString and toJson give the same JSON
 * back.
 */
package com.ixlalor.tv.alexa.model.launch;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;
import com.ixlalor.tv.common.Logger;

import java.util.List;
import java.util.Map;

public class LaunchTargetModel extends AbstractModel
{
	@SerializedName("target")
	private Target mTarget = null;

	/**
	 * Every getter and setter reads through mTarget, which is set only when Gson parsed a "target"
	 * key, so they need a model loaded from such JSON; otherwise they throw NullPointerException.
	 */
	public String getName()
	{
		return mTarget.mName;
	}

	public void setName(String mName)
	{
		this.mTarget.mName = mName;
	}

	public String getPackage()
	{
		return mTarget.mPackage;
	}

	public void setPackage(String mPackage)
	{
		this.mTarget.mPackage = mPackage;
	}

	public String getClassName()
	{
		return mTarget.mClass;
	}

	public void setClassName(String mClass)
	{
		this.mTarget.mClass = mClass;
	}

	public String getType()
	{
		return mTarget.mType;
	}

	public void setType(String mType)
	{
		this.mTarget.mType = mType;
	}

	public List<Map<String, String>> getParams()
	{
		return mTarget.mParams;
	}

	public void setParams(List<Map<String, String>> mParams)
	{
		this.mTarget.mParams = mParams;

	}

	public String toString()
	{
		return toJson();
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}

	/**
	 * Returns null instead of throwing on malformed JSON, and Gson also returns null for a null or
	 * empty string, so callers must check the result.
	 */
	public static LaunchTargetModel load(String json)
	{
		Gson gson = new Gson();
		LaunchTargetModel model = null;

		try
		{
			model = gson.fromJson(json, LaunchTargetModel.class);
		}
		catch (Exception e)
		{
			Logger.e(e.getMessage());
			e.printStackTrace();
		}

		return model;
	}

	public static class Target
	{
		@SerializedName("name")
		public String mName = null;

		@SerializedName("package")
		public String mPackage = null;

		@SerializedName("class")
		public String mClass = null;

		@SerializedName("type")
		public String mType = null;

		@SerializedName("params")
		public List<Map<String, String>> mParams = null;
	}

}
