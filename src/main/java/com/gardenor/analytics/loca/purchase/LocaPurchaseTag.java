/*
 * Sends an item purchase to Localytics instead of a plain event, reusing the event tag's attribute
 * handling. LocaPurchaseTagBuilder always uses the event name "Item Purchase" and stores the item
 * name, id, type and price, which build() copies into a LocaPurchaseTag. Its tag() sends the
 * purchase with the attributes and, in debug mode, logs it through LocaLogging. The parent's
 * occurrence counters and customer value increase are not used by it. Parcelling appends the item
 * fields after the parent's fields.
 */
package com.gardenor.analytics.loca.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import com.localytics.android.Localytics;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.loca.event.LocaEventTag;
import com.gardenor.analytics.logging.LocaLogging;

import java.util.Map;

public class LocaPurchaseTag extends LocaEventTag {

	private String mItemName;
	private String mItemId;
	private String mItemType;
	private long mItemPrice;
	
	public LocaPurchaseTag(LocaPurchaseTagBuilder builder) {
		super(builder);
		
		this.mItemName = builder.mItemName;
		this.mItemId = builder.mItemId;
		this.mItemType = builder.mItemType;
		this.mItemPrice = builder.mItemPrice;
	}
	
	@Override
	public void tag() {
		TagManager.checkInit();

		// Uses the same rule as the parent: empty attributes are sent as null.
		if(this.attributes != null && this.attributes.size() == 0) {
    		this.attributes = null;
    	}
		
		// The price is passed as given; unlike the parent's customer value, it is not clamped at
		// zero.
		Localytics.tagPurchased(this.mItemName, this.mItemId, this.mItemType, this.mItemPrice, this.attributes);
		
		if(TagManager.DEBUG) 
        	LocaLogging.log(this);
	}
	
	// PARCELABLE
    
	@Override
	public void writeToParcel(Parcel pDest, int pFlags) {
		// The parent's fields go first so the Parcel constructor can read them back in the same
		// order.
		super.writeToParcel(pDest, pFlags);
		pDest.writeString(this.mItemName);
		pDest.writeString(this.mItemId);
		pDest.writeString(this.mItemType);
        pDest.writeLong(this.mItemPrice);
	}
	
	/**
	 * A separate CREATOR is needed because the inherited one would rebuild only a plain
	 * LocaEventTag.
	 */
	public static final Parcelable.Creator<LocaPurchaseTag> CREATOR = new Parcelable.Creator<LocaPurchaseTag>() {
		@Override
		public LocaPurchaseTag createFromParcel(Parcel pIn) {
			return new LocaPurchaseTag(pIn);
		}

		@Override
		public LocaPurchaseTag[] newArray(int pSize) {
			return new LocaPurchaseTag[pSize];
		}
	};
	
	/**
	 * super(pIn) consumes the parent's fields first; the reads below must match the writes in
	 * writeToParcel one for one.
	 */
	protected LocaPurchaseTag(Parcel pIn) {
		super(pIn);
		this.mItemName = pIn.readString();
		this.mItemId = pIn.readString();
		this.mItemType = pIn.readString();
        this.mItemPrice = pIn.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	// BUILDER
	
	public static class LocaPurchaseTagBuilder extends LocaEventTagBuilder {
		
		private String mItemName;
		private String mItemId;
		private String mItemType;
		private long mItemPrice;
		
		public LocaPurchaseTagBuilder(String pItemName, String pItemId, String pItemType, long pItemPrice) {
			// The event name is fixed, so all purchase builders share one counter list in the
			// parent's static map.
			super("Item Purchase");
			
			this.mItemName = pItemName;
			this.mItemId = pItemId;
			this.mItemType = pItemType;
			this.mItemPrice = pItemPrice;
		}
		
		/**
		 * Narrowing the return type keeps the purchase builder as the static type through a chain,
		 * so a final build() is typed as LocaPurchaseTag.
		 */
		@Override
	    public LocaPurchaseTagBuilder attributes(Map<String, ?> pAttributes) {
			super.attributes(pAttributes);
	        return this;
	    }
		
		@Override
	    public LocaPurchaseTagBuilder attribute(String pKey, Object pValue) {
			super.attribute(pKey, pValue);
	        return this;
	    }
		
		@Override
	    public LocaPurchaseTagBuilder removeAttribute(String pKey) {
			super.removeAttribute(pKey);
	        return this;
	    }
		
		/**
		 * Because this is overridden, the inherited builder tag() builds and sends a purchase
		 * rather than a plain event.
		 */
		@Override
	    public LocaPurchaseTag build() {
	        return new LocaPurchaseTag(this);
	    }
	}
}
