/*
 * Parses a video search or playback request from JSON into a list of entities and an optional time
 * window, and exposes only a few parsed values through getters. load is the entry point: it reads
 * with Gson, and on failure it logs and returns null. Gson fills the nested TimeWindow and Entity
 * classes from the "timeWindow" and "entities" keys. toString and toJson write the model back as
 * JSON.
 */
package com.ixlalor.tv.alexa.model.remotevideo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.alexa.model.AbstractModel;
import com.ixlalor.tv.common.Logger;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RemoteVideoModel extends AbstractModel implements Serializable
{
	@SerializedName("entities")
	private List<Entity> mEntities;

	@SerializedName("timeWindow")
	private TimeWindow mTimeWindow;

	/**
	 * Start and end stay as raw strings; no date parsing happens here.
	 */
	public static class TimeWindow implements Serializable
	{
		@SerializedName("end")
		public String mEndDate;

		@SerializedName("start")
		public String mStartDate;

		public String getEndDate()
		{
			return mEndDate;
		}

		public String getStartDate()
		{
			return mStartDate;
		}
	}

	public TimeWindow getTimeWindow()
	{
		return mTimeWindow;
	}

	/**
	 * Most fields have no getter; Gson fills them by reflection and toJson writes any non-null
	 * ones back, so they survive a load and re-serialise.
	 */
	public static class Entity implements Serializable
	{
		@SerializedName("description")
		private String mDescription;

		@SerializedName("type")
		private String mType;

		@SerializedName("category")
		private String mCategory;

		@SerializedName("value")
		private String mValue;

		@SerializedName("directors")
		private String mDirecotrs;

		@SerializedName("genre")
		private String mGenre;

		@SerializedName("stars")
		private String mStars;

		/**
		 * Declared as a String, so a JSON array or object under this key makes Gson throw, and
		 * load then returns null for the whole model.
		 */
		@SerializedName("languages")
		private String mLanguage;

		@SerializedName("contentId")
		private String mContentId;

		@SerializedName("uri")
		private String mUri;

		@SerializedName("externalIds")
		private Map<String, String> mExternalIds;

		@SerializedName("id")
		private String mId;

		@SerializedName("siteCode")
		private String mSiteCode;

		@SerializedName("genres")
		private Object mGenres;

		/**
		 * The key is matched case-sensitively, so "runtimeMinutes" is ignored. Being a primitive
		 * int, it reads as 0 when absent and is always written.
		 */
		@SerializedName("RuntimeMinutes")
		private int mRuntimeMinutes;

		@SerializedName("images")
		private Object mImages;

		@SerializedName("cplogo")
		private String mCPLogo;

		@SerializedName("score")
		private Object mScore;

		@SerializedName("title")
		private String mTitle;

		@SerializedName("duration")
		private Object mDuration;

		@SerializedName("jump")
		private Object mJump;

		@SerializedName("poster")
		private String mPoster;

		public String getTitle()
		{
			return mTitle;
		}

		public Map<String, String> getExternalIds()
		{
			return mExternalIds;
		}

		public String getType()
		{
			return mType;
		}

		public String getUri()
		{
			return mUri;
		}

		public String getValue()
		{
			return mValue;
		}

	}

	public List<Entity> getEntities()
	{
		return mEntities;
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
	 * A null result means either a parse error, already logged, or null or empty input.
	 */
	public static RemoteVideoModel load(String json)
	{
		Gson gson = new Gson();
		RemoteVideoModel model = null;

		try
		{
			model = gson.fromJson(json, RemoteVideoModel.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		return model;
	}
}
