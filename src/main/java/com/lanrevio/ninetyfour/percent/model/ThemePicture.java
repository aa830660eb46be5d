package com.lanrevio.ninetyfour.percent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.ninetyfour.percent.appcontroller.AppController;

import java.util.ArrayList;
import java.util.Locale;

public class ThemePicture extends Theme
{
	@SerializedName("c")
	String mCopyright;
	private String mPictureUrl;
	
	public ThemePicture(long id, String description, String copyright)
	{
		super(id, description);
		this.mType = Theme.TYPE_PICTURE;
		this.mCopyright = copyright;
	}
	
	public String getPictureUrl()
	{
		if(mPictureUrl == null)
		{
			float density = AppController.getInstance().getResources().getDisplayMetrics().density;
			// Density thresholds: below 1.5 gives mdpi, below 2 gives hdpi, below 3 gives xhdpi,
			// and anything higher gives xxhdpi. A density of 2.75 gives xhdpi.
			String dpiFolderName = density < 1.5 ? "mdpi" : density < 2 ? "hdpi" : density < 3 ?  "xhdpi" : "xxhdpi";
			// Locale.ROOT keeps the id digits in ASCII. Once built, the URL is reused, and it
			// travels through the parcel.
			mPictureUrl = String.format(Locale.ROOT, "https://images.example/theme/%s/%d.jpg", dpiFolderName, mId);
		}
		
		return mPictureUrl;
	}

    public String getPictureUrlFacebookShare()
    {
        // Uses a fixed folder and is rebuilt on every call rather than cached.
        String dpiFolderName = "web";
        return String.format(Locale.ROOT, "https://images.example/theme/%s/%d.jpg", dpiFolderName, mId);
    }

	public String getCacheDrawableString()
	{
		// Id 42 gives "t42".
		return String.format(Locale.ROOT, "t%d", mId);
	}
	
	public String getCopyright()
	{
		return mCopyright;
	}
	
	// Parcelable	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ThemePicture>() {
		public ThemePicture createFromParcel(Parcel source)
		{
			// Read the theme type
			int type = source.readInt();
			
			// The type int has already been read here, so the constructor starts at the base
			// fields.
			return new ThemePicture(source, type);
		}

		public ThemePicture[] newArray(int size) {
			return new ThemePicture[size];
		}
	};
	
	public ThemePicture(Parcel source, int type)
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
		// This leading type lets Theme.CREATOR dispatch; super then writes the base fields, type
		// included.
		dest.writeInt(mType);
		super.writeToParcel(dest, flags);
		
		// Specific to ThemePicture
		dest.writeInt(mPercentFind);
		dest.writeString(mPictureUrl);
		dest.writeString(mCopyright);
	}
	
	public void getFromParcel(Parcel source)
	{
		super.getFromParcel(source);
		
		// Specific to ThemePicture
		this.mPercentFind = source.readInt();
		this.mPictureUrl = source.readString();
		this.mCopyright = source.readString();
	}
}
