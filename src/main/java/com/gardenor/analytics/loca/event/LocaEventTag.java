/*
 * Builds named analytics events and sends them to Localytics, with optional string attributes, a
 * customer value increase and per-attribute occurrence counters. A LocaEventTagBuilder collects
 * the values, and build() copies them into a LocaEventTag. The tag's tag() merges the counters
 * into the attributes, normalises empty attributes and negative values, sends the event and, when
 * TagManager.DEBUG is set, echoes it through LocaLogging. Occurrence counters live in a static map
 * keyed by event name, so every builder with the same name shares the same counters and keeps
 * increasing them for the life of the process. Tags can be passed between components as
 * Parcelables.
 */
package com.gardenor.analytics.loca.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.localytics.android.Localytics;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.logging.LocaLogging;
import com.gardenor.util.collection.IterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocaEventTag implements Parcelable {

    public String name;
    public Map<String, String> attributes;
    public long customerValueIncrease;
	public List<EventOccurrence> countOccurrences;
	

    public LocaEventTag(LocaEventTagBuilder builder) {
        this.name = builder.name;
        // The map is shared by reference with the builder, so when tag() writes occurrence counts
        // into it, the builder's map changes too.
        this.attributes = builder.attributes;
        this.customerValueIncrease = builder.customerValueIncrease;
		// Takes the live counter list for this event name from the shared static map, so later
		// incr() calls on any builder of that name show up here; it is null if incr() was never
		// called for the name.
		this.countOccurrences = builder.getEventOccurrences();
    }
    
    public void tag() {
    	TagManager.checkInit();
		if(!IterUtil.isEmpty(countOccurrences)) {
			if(attributes == null) {
				attributes = new HashMap<>();
			}
			// Each counter becomes an attribute whose value is its count as text; for example,
			// after incr() twice, EVENT_OCCURRENCE maps to "2". A counter name equal to an
			// existing attribute key overwrites that attribute.
			for(EventOccurrence eventOccurrence : countOccurrences) {
				attributes.put(eventOccurrence.getAttributeName(), String.valueOf(eventOccurrence.getOccurrence()));
			}
		}
    	// An empty map is replaced with null so the event is sent without attributes; a tag read
    	// from a Parcel with no entries arrives here as an empty map.
    	if(attributes != null && attributes.size() == 0) {
    		attributes = null;
    	}
    	// Negative values are clamped to zero, so -5 becomes 0 and 7 stays 7.
    	customerValueIncrease = Math.max(customerValueIncrease, 0);
    	Localytics.tagEvent(name, attributes, customerValueIncrease);
    	
    	if(TagManager.DEBUG) 
        	LocaLogging.log(this);
    }
    
    // PARCELABLE
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes the name, then an entry count followed by alternating keys and values, then the
	 * value; a null map is written as count 0. The occurrence counters are not written, so a tag
	 * read back carries only counts that were already merged into attributes.
	 */
	@Override
	public void writeToParcel(Parcel pDest, int pFlags) {
		pDest.writeString(this.name);
		if (this.attributes == null) {
			pDest.writeInt(0);
		} else {
			pDest.writeInt(this.attributes.size());
	        for(Map.Entry<String, String> e : this.attributes.entrySet()){
	            pDest.writeString(e.getKey());
	            pDest.writeString(e.getValue());
	        }
		}
        pDest.writeLong(this.customerValueIncrease);
	}
	
	/**
	 * The Android Parcelable contract needs this to rebuild tags from a Parcel.
	 */
	public static final Creator<LocaEventTag> CREATOR = new Creator<LocaEventTag>() {
		@Override
		public LocaEventTag createFromParcel(Parcel pIn) {
			return new LocaEventTag(pIn);
		}

		@Override
		public LocaEventTag[] newArray(int pSize) {
			return new LocaEventTag[pSize];
		}
	};
	
	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; subclasses read their own
	 * fields after this returns, so the two orders must stay in step.
	 */
	protected LocaEventTag(Parcel pIn) {
		this.name = pIn.readString();
		int size = pIn.readInt();
        // A map is always created here, so a tag written with null attributes comes back with an
        // empty one, while countOccurrences stays null.
        this.attributes = new HashMap<String, String>(size);       
        for(int i = 0; i < size; i++){
            String key = pIn.readString();
            String value = pIn.readString();
            this.attributes.put(key, value);
        }
        this.customerValueIncrease = pIn.readLong();
	}
    
    // BUILDER
    
    public static class LocaEventTagBuilder {
        
    	/**
    	 * Holds the counters per event name; it is static so the counts outlive any one builder
    	 * and are shared by all builders with the same name.
    	 */
    	private static Map<String, List<EventOccurrence>> eventOccurrences = new HashMap<String, List<EventOccurrence>>();
    	
        protected String name;
        protected Map<String, String> attributes;
        private long customerValueIncrease;
        
        
        public LocaEventTagBuilder(String name) {
            this.name = name;
            
        }
        
        private List<EventOccurrence> getEventOccurrences() {
        	return eventOccurrences.get(this.name);
        }
        
        /**
         * Looks up the counter for attributeName under this builder's event name, creating the
         * list and a zero counter on first use, so repeated calls return the same object.
         */
        private EventOccurrence getEventOccurrence(String attributeName) {
        	List<EventOccurrence> logEventOccurrences = eventOccurrences.get(this.name);
        	if(logEventOccurrences == null) {
        		logEventOccurrences = new ArrayList<EventOccurrence>();
        		eventOccurrences.put(this.name, logEventOccurrences);
        	}
        	
        	EventOccurrence eventOccurrence = null;
        	for(EventOccurrence occurrence : logEventOccurrences) {
        		if(occurrence.getAttributeName().equals(attributeName)) {
        			eventOccurrence = occurrence;
        			break;
        		}
        	}
        	if(eventOccurrence == null) {
        		eventOccurrence = new EventOccurrence(attributeName);
        		logEventOccurrences.add(eventOccurrence);
        	}
        	return eventOccurrence;
        }
        
        /**
         * Copies each non-null value as its toString() text; entries with null values are skipped,
         * and an existing key is overwritten.
         */
        public LocaEventTagBuilder attributes(Map<String, ?> pAttributes) {
            if (pAttributes != null) {
                if (this.attributes == null) {
                    this.attributes = new HashMap<String, String>();
                }
                for (Map.Entry<String, ?> entry : pAttributes.entrySet()) {
                    if (entry.getValue() != null) {
                        this.attributes.put(entry.getKey(), entry.getValue().toString());
                    }
                }
            }

            return this;
        }
        
        /**
         * A null key or value leaves the builder unchanged.
         */
        public LocaEventTagBuilder attribute(String pKey, Object pValue) {
            if (pKey != null && pValue != null) {
                if (this.attributes == null) {
                    this.attributes = new HashMap<String, String>();
                }
                this.attributes.put(pKey, pValue.toString());
            }

            return this;
        }
        
        public LocaEventTagBuilder removeAttribute(String pKey) {
            if (pKey != null && this.attributes != null && this.attributes.containsKey(pKey)) {
                this.attributes.remove(pKey);
            }

            return this;
        }
        
        public LocaEventTagBuilder customerValueIncrease(long value){
        	this.customerValueIncrease = value;
        	return this;
        }
        
        /**
         * The parameter names the counter's attribute, while the event key is still the builder's
         * own name field.
         */
        public LocaEventTagBuilder incr(String name) {
        	getEventOccurrence(name).incr();
        	return this;
        }
        
        /**
         * Counts under the default attribute name EVENT_OCCURRENCE.
         */
        public LocaEventTagBuilder incr() {
        	return incr(EventOccurrence.DEFAULT_EVENT_OCCURRENCE_CUSTOM_DIM_NAME);
        }
                
        public void tag() {
        	build().tag();
        }
        
        public LocaEventTag build() {
            return new LocaEventTag(this);
        }
        
    }
    
    /**
     * A mutable counter for one attribute name, starting at zero.
     */
    public static class EventOccurrence {
    	public static final String DEFAULT_EVENT_OCCURRENCE_CUSTOM_DIM_NAME = "EVENT_OCCURRENCE";
    	
    	private String attributeName;
    	private int occurrence;
    	
    	public EventOccurrence(String attributeName) {
    		this.attributeName = attributeName;
    		this.occurrence = 0;
    	}
    	
    	public void incr() {
    		this.occurrence++;
    	}
    	
    	public int getOccurrence() {
    		return this.occurrence;
    	}
    	
    	public String getAttributeName() {
    		return this.attributeName;
    	}
    }
}
