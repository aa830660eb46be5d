/*
 * A text theme that adds no fields to Theme. Its parcel layout is a leading type int, the Theme
 * fields, and then the found percent.
 */
package com.lanrevio.ninetyfour.percent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ThemeText extends Theme
{
	public ThemeText(long id, String description)
	{
		super(id, description);
		// Set after the super call because that constructor leaves the type at 0.
		this.mType = Theme.TYPE_TEXT;
	}
	
	// Parcelable	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ThemeText>() {
		public ThemeText createFromParcel(Parcel source)
		{
			// Read the theme type
			int type = source.readInt();
			
			return new ThemeText(source, type);
		}

		public ThemeText[] newArray(int size) {
			return new ThemeText[size];
		}
	};
	
	public ThemeText(Parcel source, int type)
	{
		super(source, type);
		
		// Initialize the answer list before reading it from the Parcel
		this.mAnswers = new ArrayList<Answer>();
		
		getFromParcel(source);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The leading type lets Theme.CREATOR pick this subclass when unparceling.
		dest.writeInt(mType);
		super.writeToParcel(dest, flags);
		
		// Specific to ThemeText
		dest.writeInt(mPercentFind);
	}
	
	public void getFromParcel(Parcel source)
	{
		super.getFromParcel(source);
		
		// Specific to ThemeText
		this.mPercentFind = source.readInt();
	}
}
