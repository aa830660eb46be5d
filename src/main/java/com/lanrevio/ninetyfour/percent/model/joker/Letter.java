/*
 * Holds one character together with three flags and an integer position, and converts it to and
 * from a compact JSON object. The flags mark the letter as touched by an add-letter joker, by a
 * remove-letter joker, or as fixed, and isEnable reports the letter usable only when none of them
 * is set. toJson and getLetterFromJsonObj use the one-letter keys c, a, r, f and p, the same names
 * the Gson @SerializedName annotations give, so both serialisation paths use the same field names.
 */
package com.lanrevio.ninetyfour.percent.model.joker;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.ninetyfour.percent.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Letter {

  @SerializedName("c")
  private char mLetter;

  @SerializedName("a")
  private boolean mIsJokerAddLetter;

  @SerializedName("r")
  private boolean mIsJokerRemoveLetter;

  @SerializedName("f")
  private boolean mIsFixedLetter;

  /**
   * Index of this letter in the random-letter list; it is 0 after construction and when the p key
   * is missing from JSON.
   */
  @SerializedName("p")
  private int mPositionInRandomLetters;

  public Letter(char letter) {
    this.mLetter = letter;
  }

  /**
   * Check whether letter is available or not (letter can be disabled when joker "add letter" has been applied)
   * @return boolean
   */
  public boolean isEnable() {
    boolean isEnable = true;

    // Any one flag is enough to disable the letter; for example, a fixed letter with both joker
    // flags false still returns false.
    if (isJokerAddLetter() || isJokerRemoveLetter() || isFixedLetter()) {
      isEnable = false;
    }

    return isEnable;
  }

  /**
   * Simplify letter (é => e by example)
   */
  public void simplifiedLetter() {
    // Keeps only the first character of the simplified string from StringUtils and overwrites
    // mLetter in place.
    mLetter = StringUtils.simplifiedLetter(String.valueOf(mLetter)).charAt(0);
  }

  /**
   * Transform Letter to JSONObject
   * @return JSONObject
   */
  public JSONObject toJson() {
    JSONObject jsonObject = new JSONObject();

    try {
      // The char is written as a one-character string because getLetterFromJsonObj reads it back
      // with getString and charAt(0).
      jsonObject.put("c", String.valueOf(mLetter));
      jsonObject.put("a", mIsJokerAddLetter);
      jsonObject.put("r", mIsJokerRemoveLetter);
      jsonObject.put("f", mIsFixedLetter);
      jsonObject.put("p", mPositionInRandomLetters);

    } catch(JSONException e) {
      // On a JSONException the object is still returned, holding only the keys put before the
      // failure.
      e.printStackTrace();
    }

    return jsonObject;
  }

  /**
   * Static function to convert JsonObject to Letter object
   * @param jsonObject
   * @return Letter
   */
  public static Letter getLetterFromJsonObj(JSONObject jsonObject) {
    try {
      // Each missing key falls back to a default: '\0' for the letter, false for the flags and 0
      // for the position, so an empty object yields an enabled letter '\0' at position 0.
      char letter = jsonObject.has("c") ? jsonObject.getString("c").charAt(0) : '\0';
      boolean isAdd = jsonObject.has("a") ? jsonObject.getBoolean("a") : false;
      boolean isRemove = jsonObject.has("r") ? jsonObject.getBoolean("r") : false;
      boolean isFix = jsonObject.has("f") ? jsonObject.getBoolean("f") : false;
      int position = jsonObject.has("p") ? jsonObject.getInt("p") : 0;

      Letter letterObj = new Letter(letter);
      letterObj.setIsJokerAddLetter(isAdd);
      letterObj.setIsJokerRemoveLetter(isRemove);
      letterObj.setIsFixedLetter(isFix);
      letterObj.setPositionInRandomLetters(position);

      return letterObj;
    } catch (JSONException e) {
      e.printStackTrace();
      // A key that is present but has the wrong type, such as "a":"yes", raises JSONException, and
      // the caller gets null instead of a partial Letter.
      return null;
    }
  }

  /*******************************************
   * Getters
   ******************************************/

  public char getLetter() {
    return mLetter;
  }

  public boolean isJokerAddLetter() {
    return mIsJokerAddLetter;
  }

  public boolean isJokerRemoveLetter() {
    return mIsJokerRemoveLetter;
  }

  public boolean isFixedLetter() {
    return mIsFixedLetter;
  }

  public int getPositionInRandomLetters() {
    return mPositionInRandomLetters;
  }

  /*******************************************
   * Setters
   ******************************************/

  public void setLetter(char mLetter) {
    this.mLetter = mLetter;
  }

  public void setIsJokerAddLetter(boolean mIsJokerAddLetter) {
    this.mIsJokerAddLetter = mIsJokerAddLetter;
  }

  public void setIsJokerRemoveLetter(boolean mIsJokerRemoveLetter) {
    this.mIsJokerRemoveLetter = mIsJokerRemoveLetter;
  }

  public void setIsFixedLetter(boolean mIsFixedLetter) {
    this.mIsFixedLetter = mIsFixedLetter;
  }

  public void setPositionInRandomLetters(int mPositionInRandomLetters) {
    this.mPositionInRandomLetters = mPositionInRandomLetters;
  }

  /*******************************************
   * Override functions
   ******************************************/

  @Override
  public String toString() {
    return "Letter{" +
              "mLetter=" + mLetter +
              ", mIsJokerAddLetter=" + mIsJokerAddLetter +
              ", mIsJokerRemoveLetter=" + mIsJokerRemoveLetter +
              ", mIsFixedLetter=" + mIsFixedLetter +
              ", mPositionInRandomLetters=" + mPositionInRandomLetters +
         '}';
  }
}
