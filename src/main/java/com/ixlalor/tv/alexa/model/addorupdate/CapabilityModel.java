/*
 * Describes one capability entry as a Gson-mapped object with a type, interface and version plus a
 * set of optional parts. Only type, interface, version, properties, inputs and configuration have
 * accessors. The other private fields are reached only through Gson reflection. toJson writes each
 * non-null field under its annotated key.
 */
package com.ixlalor.tv.alexa.model.addorupdate;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CapabilityModel extends AbstractModel implements Serializable
{
	@SerializedName("type")
	private String mType = null;

	@SerializedName("interface")
	private String mInterface = null;

	@SerializedName("version")
	private String mVersion = null;

	/**
	 * Typed as Object so any JSON shape can be placed here; Gson writes whatever the runtime
	 * object is, so a Map becomes a JSON object and a List an array.
	 */
	@SerializedName("properties")
	private Object mProperties = null;

	/**
	 * Each map is written as one JSON object of string pairs, so a list of two maps gives an array
	 * of two objects.
	 */
	@SerializedName("inputs")
	private List<Map<String, String>> mInputs = null;

	@SerializedName("capabilityResources")
	private Object mcapabilityResources = null;

	@SerializedName("configuration")
	private Configuration mConfiguration = null;
	
	@SerializedName("instance")
	private String mInstanceId = null;
	
	@SerializedName("modes")
	private Object mModes = null;
	
	@SerializedName("keys")
	private Object mKeys = null;
	
	@SerializedName("supportedOperations")
	private Object mSupportedOperations;
	
	

	public Configuration getConfiguration()
	{
		return mConfiguration;
	}

	public void setConfiguration(Configuration configuration)
	{
		mConfiguration = configuration;
	}

	public List<Map<String, String>> getInputs()
	{
		return mInputs;
	}

	public void setInputs(List<Map<String, String>> inputs)
	{
		mInputs = inputs;
	}

	public Object getProperties()
	{
		return mProperties;
	}

	public void setProperties(Object properties)
	{
		mProperties = properties;
	}

	public String getVersion()
	{
		return mVersion;
	}

	public void setVersion(String version)
	{
		mVersion = version;
	}

	public String getInterface()
	{
		return mInterface;
	}

	public void setInterface(String mInterface)
	{
		this.mInterface = mInterface;
	}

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

	/**
	 * mOrdered is a primitive, so it is always written, as false unless set, while null list and
	 * Object fields are dropped from the output.
	 */
	public static class Configuration
	{
		@SerializedName("MACAddresses")
		public List<String> mMACdresses = null;

		@SerializedName("ordered")
		public boolean mOrdered = false;

		@SerializedName("supportedModes")
		public Object mSupportedModes = null;

	}
}
