/*
 * Gson deserializer for the abstract Theme type. It reads the "t" type code and hands the same
 * JSON back to the context as the matching concrete class, ThemeText or ThemePicture.
 */
package com.lanrevio.ninetyfour.percent.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.lanrevio.ninetyfour.percent.utils.AppLog;

import java.lang.reflect.Type;

public class ThemeGsonAdapter implements JsonDeserializer<Theme>
{
	private static final String KEY_TYPE_THEME = "t";
	
	@Override
	public Theme deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException 
	{
		JsonObject jsonObject = json.getAsJsonObject();
		JsonPrimitive prim = (JsonPrimitive) jsonObject.get(KEY_TYPE_THEME);
		// A JSON object without "t" yields null here and fails with NullPointerException.
		int typeTheme = prim.getAsInt();
		
		Class<?> className;
		try
		{
			switch(typeTheme)
			{
				case Theme.TYPE_TEXT:
					className = Class.forName("com.lanrevio.ninetyfour.percent.model.ThemeText");
					break;
				case Theme.TYPE_PICTURE:
					className = Class.forName("com.lanrevio.ninetyfour.percent.model.ThemePicture");
					break;
				default:
					// No class is named "default", so an unknown type code ends in
					// ClassNotFoundException, which is rethrown as JsonParseException.
					className = Class.forName("default");
					AppLog.d("DEFAULT");
					break;
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			throw new JsonParseException(e.getMessage());
		}
		
		return context.deserialize(json, className);
	}

}
