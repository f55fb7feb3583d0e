/*
 * Carries sign-up data for Gson: username, password, a key and an iv as strings, plus a list of
 * MqttAcl entries under "mqttAcls". toString delegates to toJson, so the printed form is the full
 * JSON with every non-null field, password, key and iv included.
 */
package com.ixlalor.tv.alexa.model.signup;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;

import java.io.Serializable;
import java.util.List;

public class DataModel extends AbstractModel implements Serializable
{
	@SerializedName("username")
	private String mUsername = null;

	@SerializedName("password")
	private String mPassword = null;

	@SerializedName("key")
	private String mKey = null;

	@SerializedName("iv")
	private String mIv = null;

	@SerializedName("mqttAcls")
	private List<MqttAcl> mAcls = null;

	public String getUsername()
	{
		return mUsername;
	}

	public void setUsername(String username)
	{
		mUsername = username;
	}

	/**
	 * The getter is spelled getPassowrd while the setter is setPassword; callers must use these
	 * names as they stand.
	 */
	public String getPassowrd()
	{
		return mPassword;
	}

	public void setPassword(String passowrd)
	{
		mPassword = passowrd;
	}

	public String getKey()
	{
		return mKey;
	}

	public void setKey(String key)
	{
		mKey = key;
	}

	public String getIv()
	{
		return mIv;
	}

	public void setIv(String iv)
	{
		mIv = iv;
	}

	public List<MqttAcl> getAcls()
	{
		return mAcls;
	}

	public void setAcls(List<MqttAcl> acls)
	{
		mAcls = acls;
	}

	@Override
	public String toString()
	{
		return toJson();
	}
	
	public String toJson()
	{
		return new Gson().toJson(this);
	}

}
