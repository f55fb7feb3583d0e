/*
 * Holds a message made of a header and a payload and turns it into JSON with Gson. The fields are
 * written under the keys "header" and "payload", and a field left null is left out of the output.
 */
package com.ixlalor.tv.alexa.model.addorupdate;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;
import com.ixlalor.tv.alexa.model.Header;
import com.ixlalor.tv.alexa.model.PayloadModel;

import java.io.Serializable;

public class AddOrUpdate extends AbstractModel implements Serializable
{
	@SerializedName("header")
	private Header mHeader = null;

	@SerializedName("payload")
	private PayloadModel mPayload = null;

	public void setHeader(Header header)
	{
		mHeader = header;
	}

	public Header getHeader()
	{
		return mHeader;
	}

	public void setPayload(PayloadModel payload)
	{
		mPayload = payload;
	}

	public PayloadModel getPayload()
	{
		return mPayload;
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}

}
