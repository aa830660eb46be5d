package com.lanrevio.ninetyfour.percent.model.nativeaction;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>FacebookNativeAction</code> extends <code>NativeAction</code>.
 * facebook action: like, friends_request
 */
public class FacebookNativeAction extends NativeAction {
  
  // Subtypes
  public static final int SUBTYPE_LIKE             = 1;
  public static final int SUBTYPE_FRIENDS_REQUEST  = 2;
  
  // Fields
  private int mSubtype;
  private String mPageIdentifier;
  private int mNumberOfInvitations;
  
  /**
   * Construct a <code>FacebookNativeAction</code> instance
   * @param identifier the <code>NativeAction</code> identifier
   * @param type the <code>NativeAction</code> type
   * @param name the <code>NativeAction</code> name
   * @param lifetime the <code>NativeAction</code> life time
   * @param versioned whether the <code>NativeAction</code> is versioned
   * @param description the <code>NativeAction</code> description
   * @param reward the <code>NativeAction</code> reward
   * @param quantity the <code>NativeAction</code> quantity
   * @param verb the <code>NativeAction</code> verb
   * @param icon the <code>NativeAction</code> icon url
   * @param options the <code>NativeAction</code> options
   * @param nativeActionCallback the <code>NativeAction.NativeActionCallback</code>
   */
  public FacebookNativeAction(String identifier, int type, String name, int lifetime, boolean versioned, String description, int reward, int quantity, String verb, String icon, String options, NativeAction.NativeActionCallback nativeActionCallback) {
    // Options is a JSON object; "s" is the subtype, "p" the page identifier and "i" the invitation
    // count.
    super(identifier, type, name, lifetime, versioned, description, reward, quantity, verb, icon, options, nativeActionCallback);
    try {
      JSONObject optionsJSONObject = new JSONObject(options != null ? options : "{}");
      // A missing key keeps the field default: subtype 0, which matches neither constant, and a
      // null page identifier.
      if (optionsJSONObject.has("s")) {
        mSubtype = optionsJSONObject.getInt("s");
      }
      if (optionsJSONObject.has("p")) {
        mPageIdentifier = optionsJSONObject.getString("p");
      }
      if (optionsJSONObject.has("i")) {
        mNumberOfInvitations = optionsJSONObject.getInt("i");
      } else {
        // Without "i", one invitation is assumed. If parsing throws before this point, the count
        // stays 0 instead.
        mNumberOfInvitations = 1;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean makeAction(Context context) {
    // The callback fires only when the base action succeeds. This method itself always returns
    // false.
    if (super.makeAction(context)) {
      mNativeActionCallback.onNativeActionClicked(this);
    }
    return false;
  }
  
  /**
   * Gets the <code>FacebookNativeAction</code> subtype.
   * @return the <code>FacebookNativeAction</code> subtype
   */
  public int getSubtype() {
    return mSubtype;
  }
  
  /**
   * Gets the <code>FacebookNativeAction</code> page identifier.
   * @return the <code>FacebookNativeAction</code> page identifier
   */
  public String getPageIdentifier() {
    return mPageIdentifier;
  }
  
  /**
   * Gets the <code>FacebookNativeAction</code> number of invitations.
   * @return the <code>FacebookNativeAction</code> number of invitations
   */
  public int getNumberOfInvitations() {
    return mNumberOfInvitations;
  }
}
