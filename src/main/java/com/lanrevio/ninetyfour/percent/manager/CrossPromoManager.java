/*
 * Reads an array of cross-promotion entries from TagsManager, parses each entry and returns the
 * first one that parses, or null when none does.
 */
package com.lanrevio.ninetyfour.percent.manager;

import com.lanrevio.ninetyfour.percent.model.crosspromo.CrossPromo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CrossPromoManager {
    
    /**
     * Entries that fail to parse or yield null are skipped, so a bad first entry does not stop
     * later ones from being used.
     */
    public static CrossPromo getFirstCrossPromo() {
        
        JSONArray jsonArray = TagsManager.getJSONArrayTag("3");
        
        List<CrossPromo> crossPromoList = new ArrayList<>(jsonArray.length());
        
        CrossPromo crossPromo;
        
        for (int i = 0; i < jsonArray.length(); i++) {
            
            try {
                
                // The boolean argument is true until an entry has been accepted, so it is true for
                // the entry this method ends up returning.
                crossPromo = CrossPromo.parseCrossPromo(jsonArray.getJSONObject(i), crossPromoList.size() == 0);
                
                if (crossPromo != null) {
                    crossPromoList.add(crossPromo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        if (crossPromoList.size() > 0) {
            
            return crossPromoList.get(0);
        }
        
        return null;
    }
}
