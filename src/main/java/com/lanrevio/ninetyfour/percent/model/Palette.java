/*
 * Stores a color palette as an id plus five hex color strings, one for the background and one for
 * each of four cell sizes. The strings are kept without a leading '#'. They are converted to
 * Android color ints only when a getter asks for one. Parceling writes and reads the six fields in
 * the same order.
 */
package com.lanrevio.ninetyfour.percent.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Palette implements Parcelable
{
	@SerializedName("i")
	private long mId;
	@SerializedName("bg")
	private String mBackground;
	@SerializedName("cs")
	private String mSmallCell;
	@SerializedName("cm")
	private String mMediumCell;
	@SerializedName("cl")
	private String mLargeCell;
	@SerializedName("cx")
	private String mXlargeCell;
	
	public Palette(long id, String background, String smallCell, String mediumCell, String largeCell, String xlargeCell)
	{
		this.mId = id;
		this.mBackground = background;
		this.mSmallCell = smallCell;
		this.mMediumCell = mediumCell;
		this.mLargeCell = largeCell;
		this.mXlargeCell = xlargeCell;
	}
	
	public int getBackgroundColor()
	{
		// Adds the '#' that Color.parseColor needs, so a stored "RRGGBB" or "AARRGGBB" parses. A
		// null or malformed value throws IllegalArgumentException.
		return Color.parseColor("#" + mBackground);
	}

	public int getSmallCellColor()
	{
		return Color.parseColor("#" + mSmallCell);
	}

	public int getMediumCellColor()
	{
		return Color.parseColor("#" + mMediumCell);
	}

	public int getLargeCellColor()
	{
		return Color.parseColor("#" + mLargeCell);
	}

	public int getXLargeCellColor()
	{
		return Color.parseColor("#" + mXlargeCell);
	}
	
	public long getId()
	{
		return mId;
	}
	
	public String getBackground()
	{
		return mBackground;
	}

	public String getSmallCell()
	{
		return mSmallCell;
	}

	public String getMediumCell()
	{
		return mMediumCell;
	}

	public String getLargeCell()
	{
		return mLargeCell;
	}

	public String getXlargeCell()
	{
		return mXlargeCell;
	}

	// Parcelable
	public static final Creator CREATOR = new Creator()
	{
		public Palette createFromParcel(Parcel source)
		{
			return new Palette(source);
		}

		public Palette[] newArray(int size)
		{
			return new Palette[size];
		}
	};

	public Palette(Parcel source)
	{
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
		dest.writeLong(mId);
		dest.writeString(mBackground);
		dest.writeString(mSmallCell);
		dest.writeString(mMediumCell);
		dest.writeString(mLargeCell);
		dest.writeString(mXlargeCell);
	}

	public void getFromParcel(Parcel source)
	{
		// Must mirror the writeToParcel order: id, then background, small, medium, large and
		// xlarge.
		this.mId = source.readLong();
		this.mBackground = source.readString();
		this.mSmallCell = source.readString();
		this.mMediumCell = source.readString();
		this.mLargeCell = source.readString();
		this.mXlargeCell = source.readString();
	}
}
