/*
 * Models one game level: an id, a display number, up to three themes paired by position with up to
 * three palettes, a star bitmask and two unlock flags. The transform factories build a level from
 * a ThemeLevel or a TutorialLevel. They add three palettes before calling setThemes, because
 * setThemes throws unless exactly three palettes are present. Stars are OR-ed into the bitmask and
 * read back with bit tests. Equality and hashing use the id alone, and parceling writes and reads
 * the fields in one fixed order.
 */
package com.lanrevio.ninetyfour.percent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel;
import com.lanrevio.ninetyfour.percent.model.tutorial.TutorialLevel;
import com.lanrevio.ninetyfour.percent.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class Level implements Parcelable, Comparable<Level>
{
	/**
	 * Caps both lists; addTheme and addPalette log a warning and drop anything past this count.
	 */
	public static final int MAX_THEME_PER_LEVEL = 3;
	
	public static final int FIRST_STAR_BITMASK = 1;
	public static final int SECOND_STAR_BITMASK = 2;
	public static final int THIRD_STAR_BITMASK = 4;
	/**
	 * 1 | 2 | 4 = 7, so a level holding every star has a mask of 7.
	 */
	public static final int ALL_STARS = FIRST_STAR_BITMASK | SECOND_STAR_BITMASK | THIRD_STAR_BITMASK;
	
	public static Level transform(ThemeLevel levelResponse)
	{
		// The level number starts at 0 here and has to be set afterwards through setNumLevel.
		Level level = new Level(levelResponse.getThemeLevelId(), 0, levelResponse.getBitMaskStar());
		// The same response palette fills all three slots; these calls must come before setThemes,
		// which needs three palettes or throws IllegalArgumentException.
		level.addPalette(levelResponse.getPalette());
		level.addPalette(levelResponse.getPalette());
		level.addPalette(levelResponse.getPalette());
		level.setThemes(levelResponse.getThemes());
		
		return level;
	}
	
	public static Level transform(TutorialLevel levelResponse)
	{
		Level level = new Level(levelResponse.getTutorialLevelId(), 0, levelResponse.getBitMaskStar());
		// Tutorial levels take their palettes from a fixed table, slot i getting entry i.
		level.addPalette(TutorialLevel.TUTORIAL_LEVEL_PALETTES[0]);
		level.addPalette(TutorialLevel.TUTORIAL_LEVEL_PALETTES[1]);
		level.addPalette(TutorialLevel.TUTORIAL_LEVEL_PALETTES[2]);
		level.setThemes(levelResponse.getThemes());
		
		return level;
	}

	// Static
	@SerializedName("i")
	private long mId;
	private int mNumLevel;
	/**
	 * Parallel to mPalettes: the theme at index i is given the palette at index i.
	 */
	private List<Theme> mThemes;
	private List<Palette> mPalettes;
	@SerializedName("t")
	private List<Long> mThemeIdList;

	// Status
	private int mBitMaskStar;

	// Container dynamic
	private boolean mIsUnlock;
	private boolean mIsLastUnlocked;

	// Constructor
	public Level(long id, int numLevel)
	{
		this.mId = id;
		this.mNumLevel = numLevel;
		this.mThemes = new ArrayList<Theme>(MAX_THEME_PER_LEVEL);
		this.mPalettes = new ArrayList<Palette>(MAX_THEME_PER_LEVEL);
	}

	public Level(long id, int numLevel, int bitMaskStars)
	{
		this.mId = id;
		this.mNumLevel = numLevel;
		this.mBitMaskStar = bitMaskStars;
		this.mThemes = new ArrayList<Theme>(MAX_THEME_PER_LEVEL);
		this.mPalettes = new ArrayList<Palette>(MAX_THEME_PER_LEVEL);
	}

	/**
	 * Stores the given lists as they are, without applying the three-entry cap.
	 */
	public Level(long id, int numLevel, List<Theme> themes, List<Palette> palettes)
	{
		this.mId = id;
		this.mNumLevel = numLevel;
		this.mThemes = themes;
		this.mPalettes = palettes;
	}

	// Add Theme
	public void addTheme(Theme theme)
	{
		if(mThemes.size() < MAX_THEME_PER_LEVEL)
		{
			// Attribute palette
			if (mPalettes != null && mThemes.size() < mPalettes.size())
			{
				theme.setPalette(mPalettes.get(mThemes.size()));
			}

			// Add Theme
			mThemes.add(theme);
		}
		else
		{
			AppLog.w("There are already %d themes in this level!", MAX_THEME_PER_LEVEL);
		}
	}
	
	public void setThemes(List<Theme> themes)
	{
		// Precondition: exactly MAX_THEME_PER_LEVEL palettes. The themes argument must hold at
		// most three entries, because a fourth would call mPalettes.get(3) and throw
		// IndexOutOfBoundsException.
		if(mPalettes.size() == MAX_THEME_PER_LEVEL)
		{
			// Replaces any existing themes rather than appending to them.
			mThemes.clear();
			int i = 0;
			for(Theme theme : themes)
			{
				theme.setPalette(mPalettes.get(i));
				addTheme(theme);
				i++;
			}
		}
		else
		{
			throw new IllegalArgumentException("List of Palettes not set");
		}
	}

	public void addPalette(Palette palette)
	{
		if (mPalettes.size() < MAX_THEME_PER_LEVEL)
		{
			mPalettes.add(palette);
		}
		else
		{
			AppLog.w("There are already %d palettes in this level!", MAX_THEME_PER_LEVEL);
		}
	}

	public void addStar(int star)
	{
		// Adding a star twice has no further effect; a mask of 1 after addStar(4) becomes 5.
		mBitMaskStar |= star;
	}
	
	public boolean firstStarUnlock()
	{
		return (mBitMaskStar & FIRST_STAR_BITMASK) == FIRST_STAR_BITMASK;
	}
	
	public boolean secondStarUnlock()
	{
		return (mBitMaskStar & SECOND_STAR_BITMASK) == SECOND_STAR_BITMASK;
	}
	
	public boolean thirdStarUnlock()
	{
		return (mBitMaskStar & THIRD_STAR_BITMASK) == THIRD_STAR_BITMASK;
	}
	
	public boolean allStarsUnlocked()
	{
		return firstStarUnlock() && secondStarUnlock() && thirdStarUnlock();
	}
	
	public int getTotalStarsUnlocked()
	{
		// Counts the set bits among the three star flags; a mask of 5 gives 2.
		int nbStars = 0;
		if(firstStarUnlock())
		{
			nbStars++;
		}
		if(secondStarUnlock())
		{
			nbStars++;
		}
		if(thirdStarUnlock())
		{
			nbStars++;
		}
		
		return nbStars;
	}
	
	public int getBackgroundColor()
	{
		if (mPalettes != null && mPalettes.size() > 0)
		{
			return mPalettes.get(0).getBackgroundColor();
		}
		else
		{
			// A level with no palettes reports -1 instead of a color.
			return -1;
		}
	}

	public void setNumLevel(int numLevel)
	{
		this.mNumLevel = numLevel;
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
		else if (!(o instanceof Level))
		{
			return false;
		}
		else
		{
			Level level = (Level) o;
			// Only the id is compared, which matches hashCode below.
			return (level.getId() == this.mId);
		}
	}

	// hashCode
	@Override
	public int hashCode()
	{
		// Folds the high 32 bits of the id into the low 32, the same result as Long.hashCode.
		return (int) (mId ^ (mId >>> 32));
	}

	@Override
	public int compareTo(Level another)
	{
		// Orders by level number, but the star mask of the lower-numbered level can invert the
		// result. For this=5 and another=3 with mask 0, it returns -1, so this sorts first. Equal
		// numbers return 0 whatever the stars.
		if(mNumLevel > another.getNumLevel())
		{
			if(another.getBitMaskStar() == 0)
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}
		else if(mNumLevel < another.getNumLevel())
		{
			if(mBitMaskStar == 0)
			{
				return 1;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return 0;
		}
	}

	// Getters
	public long getId()
	{
		return mId;
	}

	public int getNumLevel()
	{
		return this.mNumLevel;
	}
	
	public String getNumLevelStr()
	{
		if(mNumLevel < 10)
		{
			// Pads a single digit to two characters: 7 becomes "07".
			return "0" + mNumLevel;
		}
		else
		{
			return String.valueOf(mNumLevel);
		}
	}

	public List<Theme> getThemes()
	{
		return this.mThemes;
	}

	public List<Palette> getPalettes()
	{
		return this.mPalettes;
	}

	public int getBitMaskStar()
	{
		return this.mBitMaskStar;
	}

	public boolean isUnlock()
	{
		return mIsUnlock;
	}

	public boolean isLastUnlocked()
	{
		return mIsLastUnlocked;
	}

	public List<Long> getThemeIdList()
	{
		return mThemeIdList;
	}

	// Setters
	public void setIsUnlock(boolean isUnlock)
	{
		this.mIsUnlock = isUnlock;
	}

	public void setIsLastUnlocked(boolean isLastUnlocked)
	{
		this.mIsLastUnlocked = isLastUnlocked;
	}

	// Parcelable
	public static final Creator CREATOR = new Creator()
	{
		public Level createFromParcel(Parcel source)
		{
			return new Level(source);
		}

		public Level[] newArray(int size)
		{
			return new Level[size];
		}
	};

	public Level(Parcel source)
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
		// Static
		dest.writeLong(mId);
		dest.writeInt(mNumLevel);

		// Each list is written as a typed list; getFromParcel must read the same fields in exactly
		// this order.
		dest.writeTypedList(mThemes);
		dest.writeTypedList(mPalettes);

		// Status
		dest.writeInt(mBitMaskStar);

		// Dynamic
		dest.writeByte((byte) (mIsUnlock ? 1 : 0));
		dest.writeByte((byte) (mIsLastUnlocked ? 1 : 0));
	}

	public void getFromParcel(Parcel source)
	{
		this.mId = source.readLong();
		this.mNumLevel = source.readInt();

		this.mThemes = new ArrayList<Theme>(MAX_THEME_PER_LEVEL);
		// Theme.CREATOR reads each element's leading type int to choose between ThemeText and
		// ThemePicture.
		source.readTypedList(this.mThemes, Theme.CREATOR);

		List<Palette> listPalettes = new ArrayList<Palette>(MAX_THEME_PER_LEVEL);
		source.readTypedList(listPalettes, Palette.CREATOR);
		this.mPalettes = listPalettes;

		// Status
		this.mBitMaskStar = source.readInt();

		// Container dynamic
		this.mIsUnlock = source.readByte() == 1 ? true : false;
		this.mIsLastUnlocked = source.readByte() == 1 ? true : false;
	}
}
