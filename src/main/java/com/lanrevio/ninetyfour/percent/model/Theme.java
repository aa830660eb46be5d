/*
 * Abstract base for a puzzle theme of either text or picture type. It holds the id, type code,
 * owning level ids, palette, answers, reward, found percentage, description and locale ids.
 * addPercent adds up progress, capped at the max_percent resource, and isFinished compares against
 * that same cap. Parceling is polymorphic: a subclass writes its type int first, then these base
 * fields, then its own fields. Theme.CREATOR reads that leading int to pick the subclass, and the
 * subclass constructor reads the rest through getFromParcel.
 */
package com.lanrevio.ninetyfour.percent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public abstract class Theme implements Parcelable {

	/**
	 * These codes appear both under the JSON "t" key and as the leading int of a parcel.
	 */
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_PICTURE = 3;

	@SerializedName("i")
	protected long mId;
	@SerializedName("lvl")
	private long mLevelId;
	private long mThemeLevelId;
	private long mTutorialLevelId;
	@SerializedName("t")
	protected int mType; // Text or Picture
	protected Palette mPalette;
	protected List<Answer> mAnswers;
	@SerializedName("r")
	protected int mReward;
	protected int mPercentFind;
	@SerializedName("n")
	protected String mDescription;
	@SerializedName("l")
	protected List<Long> mLocaleIdList;

	/**
	 * Leaves mAnswers null, so clearAnswer, addAnswer and getFromParcel fail until a list is
	 * assigned.
	 */
	public Theme()
	{

	}

	public Theme(long id, String description)
	{
		this.mId = id;
		this.mDescription = description;
		this.mAnswers = new ArrayList<Answer>();
	}

	public Theme(long id, List<Answer> answers)
	{
		this.mId = id;
		this.mAnswers = answers;
	}

	// equals
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		else if (o == this)
		{
			return true;
		}
		else if (!(o instanceof Theme))
		{
			return false;
		}
		else
		{
			Theme theme = (Theme) o;
			// Equality depends on the id alone; type and answers are ignored.
			return (theme.getId() == this.mId);
		}
	}

	// Add answers
	public void clearAnswer()
	{
		mAnswers.clear();
	}

	public void addAnswer(Answer answer)
	{
		mAnswers.add(answer);
	}

	// Add Percent
	public void addPercent(int percent)
	{
		AppLog.d("addPercent: " + percent);
		// Clamped to max_percent: at 90, adding 20 gives 110, which drops to max_percent if that
		// is lower. Negative additions are not clamped from below.
		mPercentFind += percent;
		if (mPercentFind > AppController.getInstance().getResources().getInteger(R.integer.max_percent))
		{
			mPercentFind = AppController.getInstance().getResources().getInteger(R.integer.max_percent);
		}
	}

	public boolean isFinished()
	{
		// Exact equality with the cap; a value set past it through setPercentFind never counts as
		// finished.
		return mPercentFind == AppController.getInstance().getResources().getInteger(R.integer.max_percent);
	}

	// Getters
	public long getId()
	{
		return mId;
	}

	public int getType()
	{
		return mType;
	}

	public Palette getPalette()
	{
		return mPalette;
	}

	public List<Answer> getAnswers()
	{
		return mAnswers;
	}

	public long getLevelId()
	{
		return mLevelId;
	}

	public long getThemeLevelId()
	{
		return mThemeLevelId;
	}

	public long getTutorialLevelId()
	{
		return mTutorialLevelId;
	}

	public int getReward()
	{
		return mReward;
	}

	public int getPercentFind()
	{
		return mPercentFind;
	}

	public List<Long> getLocaleIdList()
	{
		return mLocaleIdList;
	}
	
	public String getDescription()
	{
		return this.mDescription;
	}

	// Setters
	public void setType(int type)
	{
		mType = type;
	}

	public void setPalette(Palette palette)
	{
		this.mPalette = palette;
	}

	public void setLevelId(long levelId)
	{
		this.mLevelId = levelId;
	}

	public void setThemeLevelId(long themeLevelId)
	{
		this.mThemeLevelId = themeLevelId;
	}

	public void setTutorialLevelId(long tutorialLevelId)
	{
		this.mTutorialLevelId = tutorialLevelId;
	}

	public void setPercentFind(int percentFind)
	{
		this.mPercentFind = percentFind;
	}

	public void setReward(int reward)
	{
		this.mReward = reward;
	}

	public void setDescription(String description)
	{
		this.mDescription = description;
	}

	public void setAnswers(List<Answer> answerList)
	{
		mAnswers = answerList;
	}
	
	public void setLocaleIdList(List<Long> localeIdList)
	{
		mLocaleIdList = localeIdList;
	}

	// Parcelable
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Theme createFromParcel(Parcel source) {

			// Read the theme type
			int type = source.readInt();

			// Create object
			switch (type) {
			case TYPE_TEXT:
				return new ThemeText(source, type);
			case TYPE_PICTURE:
				return new ThemePicture(source, type);

			default:
				// Any code other than TYPE_TEXT or TYPE_PICTURE aborts unparceling.
				throw new IllegalArgumentException("Answer type unknown: " + type);
			}
		}

		public Theme[] newArray(int size) {
			return new Theme[size];
		}
	};

	public Theme(Parcel source) {
	}

	// Only for Theme descendent
	public Theme(Parcel source, int type)
	{
		mType = type;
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
		// The type is written again here, so a subclass parcel holds it twice: once read by the
		// CREATOR and once by getFromParcel.
		dest.writeInt(mType);

		// writeParcelable also records the class, and a null palette comes back as null.
		dest.writeParcelable(mPalette, flags);

		dest.writeTypedList(mAnswers);
		dest.writeInt(mReward);
		dest.writeString(mDescription);
	}

	public void getFromParcel(Parcel source)
	{
		this.mId = source.readLong();
		this.mType = source.readInt();

		this.mPalette = (Palette) source.readParcelable(Palette.class.getClassLoader());

		// readTypedList fills an existing list, so mAnswers must be non-null first; the subclass
		// constructors allocate it.
		source.readTypedList(this.mAnswers, Answer.CREATOR);

		this.mReward = source.readInt();
		this.mDescription = source.readString();
	}
}
