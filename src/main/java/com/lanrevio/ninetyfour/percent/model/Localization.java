/*
 * Holds one locale entry: an id, an ISO code such as "fr_CA", language and region labels, a base
 * id and a list position. It fills itself from an org.json object or string and writes back with
 * the same short keys that the Gson annotations use. The ISO helpers split the code on the
 * underscore.
 */
package com.lanrevio.ninetyfour.percent.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Localization
{
	@SerializedName("i")
	private long mId;
	@SerializedName("iso")
	private String mIso;
	@SerializedName("lg")
	private String mLanguage;
	@SerializedName("rg")
	private String mRegion;
	@SerializedName("p")
	private long mIdBase;

	private int mPosition;
	
	public Localization()
	{
		
	}
	
	public Localization(long id, long idBase, String iso, String language, String region, int position)
	{
		mId = id;
		mIdBase = idBase;
		mIso = iso;
		mLanguage = language;
		mRegion = region;
		mPosition = position;
	}
	
	public void parseFromJsonObject(JSONObject jObject) throws JSONException
	{
		if (jObject.has("i"))
		{
			mId = jObject.getLong("i");
		}
		if (jObject.has("iso"))
		{
			mIso = jObject.getString("iso");
		}
		if (jObject.has("lg"))
		{
			mLanguage = jObject.getString("lg");
		}
		if (jObject.has("rg"))
		{
			mRegion = jObject.getString("rg");
		}
		if (jObject.has("p"))
		{
			mIdBase = jObject.getLong("p");
		}
		else
		{
			// A missing "p" resets the base id to 0. Other missing keys leave their current values
			// untouched.
			mIdBase = 0;
		}
		if (jObject.has("pos"))
		{
			mPosition = jObject.getInt("pos");
		}
	}
	
	public void parseFromJsonObject(JSONObject jObject, int position) throws JSONException
	{
		parseFromJsonObject(jObject);
		// The caller's position overrides any "pos" value read from the JSON.
		mPosition = position;
	}
	
	public static Localization parseFromJsonStr(String jsonStr)
	{
		try
		{
			JSONObject jObject = new JSONObject(jsonStr);
			Localization localization = new Localization();
			localization.parseFromJsonObject(jObject);
			
			return localization;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		// Reached when parsing throws; callers get null instead of an exception.
		return null;
	}
	
	public String toJson() throws JSONException
	{
		JSONObject jObject = new JSONObject();
		jObject.put("i", mId);
		jObject.put("p", mIdBase);
		jObject.put("iso", mIso);
		jObject.put("lg", mLanguage);
		jObject.put("rg", mRegion);
		jObject.put("pos", mPosition);
		
		return jObject.toString();
	}

	public long getId()
	{
		return mId;
	}

	public long getIdBase()
	{
		return mIdBase;
	}

	public String getIso()
	{
		return mIso;
	}

	public String getLanguage()
	{
		return mLanguage;
	}

	public String getRegion()
	{
		return mRegion;
	}

	public int getPosition()
	{
		return mPosition;
	}
	
	public String getIsoLanguage()
	{
		// "fr_CA" gives "fr"; a code without an underscore is returned whole.
		return mIso.split("_")[0];
	}
	
	public String getIsoRegion()
	{
		String[] splitIso =  mIso.split("_");
		// The region is returned only when there are exactly two parts: "fr_CA" gives "CA", while
		// "fr" and "a_b_c" give null.
		return splitIso.length == 2 ? splitIso[1] : null;
	}
}
