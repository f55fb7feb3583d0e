/*
 * Holds one access rule for a device and topic, with allow and access as integers, and turns it
 * into JSON through toJson, which toString also returns.
 */
package com.ixlalor.tv.alexa.model.signup;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;

import java.io.Serializable;

public class MqttAcl extends AbstractModel implements Serializable
{
	@SerializedName("deviceId")
	private String mDeviceId;

	/**
	 * Ints default to 0 and, being primitives, are always written, so an unset rule serialises
	 * with "allow":0 and "access":0 while a null device id or topic is left out.
	 */
	@SerializedName("allow")
	private int mAllow = 0;

	@SerializedName("access")
	private int mAccess = 0;

	@SerializedName("topic")
	private String mTopic;

	public String getDeviceId()
	{
		return mDeviceId;
	}

	public void setDeviceId(String deviceId)
	{
		mDeviceId = deviceId;
	}

	public void setAllow(int state)
	{
		mAllow = state;
	}

	public int getAllow()
	{
		return mAllow;
	}

	public void setAccess(int access)
	{
		mAccess = access;
	}

	public int getAccess()
	{
		return mAccess;
	}

	public void setTopic(String topic)
	{
		mTopic = topic;
	}

	public String getTopic()
	{
		return mTopic;
	}
	
	public String toString()
	{
		return toJson();
	}
	
	public String toJson()
	{
		return new Gson().toJson(this);
	}
}
