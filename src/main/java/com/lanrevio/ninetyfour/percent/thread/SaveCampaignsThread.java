/*
 * Fetches bonus-level campaign data over HTTP at most once every 24 hours and writes it through
 * the content provider. Unexpired campaigns, their localization links, and the themes and answers
 * of those campaigns are upserted, using an update by _id followed by an insert when no row
 * matched. Themes and answers tied to expired campaigns are skipped. The request runs on a Volley
 * queue, so the storage work happens in its listener after run has returned. Every ending posts a
 * bundle with thread_id 6 to the handler, and the last-download time is saved only when a response
 * is handled without a parse error.
 */
package com.lanrevio.ninetyfour.percent.thread;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.Answer;
import com.lanrevio.ninetyfour.percent.model.AnswerGsonAdapter;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.AnswerSynonymous;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemeGsonAdapter;
import com.lanrevio.ninetyfour.percent.model.ThemePicture;
import com.lanrevio.ninetyfour.percent.model.ThemeText;
import com.lanrevio.ninetyfour.percent.model.bonuslevel.BonusLevelDataJson;
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SaveCampaignsThread extends SafeMemoryThread {
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
	 */
	private final static long DELAY_DOWNLOAD_CAMPAIGN = 1000 * 60 * 60 * 24;
	/**
	 * Stored in the tags preferences as epoch milliseconds; 0 or absent means no download has been
	 * recorded.
	 */
	private final static String PREF_DATETIME_LAST_DOWNLOAD_CAMPAIGN = "datetime_last_download_campaign";

	public SaveCampaignsThread(Handler handler) {
		super(handler);
	}

	@Override
	public void run() {
		super.run();
		
		// Too soon since the last download: reply at once without any network call.
		if (!canDownloadCampaign()) {
			Bundle bundle = new Bundle();
			bundle.putInt("thread_id", 6);
			sendMessage(bundle);
		} else {

			// Only queued here; run returns before the response arrives, and both listeners send
			// the thread_id 6 reply.
			StringRequest req = new StringRequest(Request.Method.GET,
					"https://campaigns.example/bonus_level/data.json",
	                new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A null body skips storage but still records the download time and
						// replies.
						if (response != null) {
							AppLog.d("url campaign: %s", "https://campaigns.example/bonus_level/data.json");
							AppLog.d("response: %s", response);
							GsonBuilder builder = new GsonBuilder();
							// Register adapters for the polymorphic theme and answer types
							builder.registerTypeAdapter(Theme.class, new ThemeGsonAdapter());
							builder.registerTypeAdapter(Answer.class, new AnswerGsonAdapter());
							Gson gson = builder.create();
							BonusLevelDataJson bonusLevelDataJson;
							// On a parse failure the download time is not saved, so the next call
							// may try again.
							try {
								bonusLevelDataJson = gson.fromJson(response, BonusLevelDataJson.class);
							} catch (JsonParseException e) {
								// ThemeGsonAdapter refuses unknown theme types; this ends as an
								// error response does.
								AppLog.d("Campaign data not parsed: " + e.getMessage());
								Bundle bundle = new Bundle();
								bundle.putInt("thread_id", 6);
								sendMessage(bundle);
								return;
							}
							AppLog.d("bonusLevelDataJson size campagin: " + bonusLevelDataJson.getCampaignsList().size());
							
							ArrayList<Long> idThemeExpired = new ArrayList<Long>();
							// Filled for every campaign, expired ones too, so each theme row can
							// be given its campaign id.
							HashMap<Long, Long> mapThemeCampaign = new HashMap<Long, Long>(bonusLevelDataJson.getCampaignsList().size());
							for (Campaign campaign : bonusLevelDataJson.getCampaignsList()) {
								AppLog.d("campaign is expired: " + campaign.isExpired());
								mapThemeCampaign.put(campaign.getThemeId(), campaign.getCampaignId());
								// Expired campaigns are not written; their theme ids are collected
								// so their themes and answers are skipped below.
								if (!campaign.isExpired()) {
									
								    ContentValues cv = new ContentValues(13);
								    cv.put("_id", campaign.getCampaignId());
								    cv.put("THEME_ID", campaign.getThemeId());
								    cv.put("START_DATE", campaign.getStartDate());
								    cv.put("FINISH_DATE", campaign.getFinishDate());
								    cv.put("REWARD_VALUE", campaign.getRewardValue());
								    cv.put("OFFER_DESCRIPTION", campaign.getOfferDescription());
								    cv.put("OFFER_CTA", campaign.getOfferCta());
								    cv.put("URL_TRACKING_START", campaign.getUrlTrackingStart());
								    cv.put("URL_TRACKING_FINISH", campaign.getUrlTrackingFinish());
								    cv.put("URL_TRACKING_ACTION", campaign.getUrlTrackingAction());
								    cv.put("URL_ACTION", campaign.getUrlAction());
								    cv.put("PALETTE", campaign.getPaletteJsonString());
								    cv.put("SHORT_DES", campaign.getShortDescription());

								    // Update by _id first; if no row matched (res 0), the same
								    // values are inserted, so a campaign already stored is
								    // refreshed rather than duplicated.
								    int res = AppController.getInstance().getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_table"),
								    		cv, "_id = ?", new String[] { String.valueOf(campaign.getCampaignId()) });
								
								    if (res == 0) {
								    	AppController.getInstance().getContentResolver().insert(
								    			Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_table"), cv);
								    }
								    
								    
								    // Links are always inserted, never updated; any exception from
								    // one insert is printed and the loop moves on to the next id.
								    for (Long numId : campaign.getLocaleIdList()) {
								        ContentValues cv1 = new ContentValues(2);
								        cv1.put("CAMPAIGN_ID", campaign.getCampaignId());
								        cv1.put("LOCALIZATION_ID", numId);
								        try {
								        	AppController.getInstance().getContentResolver().insert(
									    			Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_localization_table"), cv1);
								        } catch (Exception e) {
								        	e.printStackTrace();
								        }
								        
									}
								} else {
									idThemeExpired.add(campaign.getThemeId());
								}
							}
							
							for (Theme theme : bonusLevelDataJson.getThemesList()) {
								
								if (!idThemeExpired.contains(theme.getId())) {
									ContentValues cv = null;
									
									if (theme.getType() == Theme.TYPE_TEXT) {
										cv = new ContentValues(4);
									} else if (theme.getType() == Theme.TYPE_PICTURE) {
										cv = new ContentValues(3);
									} else {
										// Only types 2 (text) and 3 (picture) are stored. Any
										// other type is skipped.
										AppLog.d("Unknown theme type: " + theme.getType());
										continue;
									}
									
									if (cv != null) {
										cv.put("_id", theme.getId());
										cv.put("TYPE", theme.getType());
										// A theme whose id matches no campaign gets a null
										// CAMPAIGN_ID, because HashMap.get returns null.
										cv.put("CAMPAIGN_ID", mapThemeCampaign.get(theme.getId()));
									
										// Both the type code and the runtime class must agree
										// before the type-specific column is filled.
										if (theme.getType() == Theme.TYPE_TEXT && theme instanceof ThemeText) {
											cv.put("TEXT", ((ThemeText)theme).getDescription());
										} else if (theme.getType() == Theme.TYPE_PICTURE && theme instanceof ThemePicture) {
											cv.put("COPYRIGHT", ((ThemePicture)theme).getCopyright());
										}
									}								
									
								    // Same update-then-insert pattern as campaigns, keyed on the
								    // theme id.
								    int res = AppController.getInstance().getContentResolver().update(
								    		Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_campaign_table"),
								    		cv, "_id = ?", new String[] { String.valueOf(theme.getId()) });								
	
								    if (res == 0) {
								    	AppController.getInstance().getContentResolver().insert(
								    			Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_campaign_table"), cv);
								    }
								}
							}
							
							for (Answer answer : bonusLevelDataJson.getAnswersList()) {

								if (!idThemeExpired.contains(answer.getThemeId())) {
									
								    // Non-primary answers store PERCENT 0, and non-synonymous
								    // answers store ANSWER_ID 0 and DISPLAYABLE 0; a displayable
								    // synonym stores 1.
								    ContentValues cv = new ContentValues(7);
								    cv.put("_id", answer.getId());
								    cv.put("ANSWER_STR", answer.getAnswer());
								    if (answer instanceof AnswerPrimary) {
								    	cv.put("PERCENT", ((AnswerPrimary)answer).getPercent());
								    	cv.put("CLUE", "");
								    } else {
								    	cv.put("PERCENT", 0);
								    	cv.put("CLUE", "");
								    }
								    if (answer instanceof AnswerSynonymous) {
								    	cv.put("ANSWER_ID", ((AnswerSynonymous)answer).getAnswerParentId());
								    	cv.put("DISPLAYABLE", ((AnswerSynonymous)answer).isDisplayable() ? 1 : 0);
								    } else {
								    	cv.put("ANSWER_ID", 0L);
								    	cv.put("DISPLAYABLE", 0L);
								    }	    
								    cv.put("THEME_ID", answer.getThemeId());	    

								    // Upserted by answer id, as with themes.
								    int res = AppController.getInstance().getContentResolver().update(
								    		Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_campaign_table"),
									    	cv, "_id = ?", new String[] { String.valueOf(answer.getId()) });								
	
								    if (res == 0) {
								    	AppController.getInstance().getContentResolver().insert(
								    			Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_campaign_table"), cv);	
								    }							
								}
							}
						}
						
						// This timestamp controls canDownloadCampaign, so a handled response
						// blocks new downloads for the next 24 hours.
						AppPrefs.getEditorTags().putLong(PREF_DATETIME_LAST_DOWNLOAD_CAMPAIGN, AppUtils.getCurrentTimestampMillis());
						AppPrefs.getEditorTags().commit();
						
						Bundle bundle = new Bundle();
						bundle.putInt("thread_id", 6);
						sendMessage(bundle);								
					}
	            }, new Response.ErrorListener() {
					// A network error sends the reply without saving the timestamp, so the next
					// call can retry.
					@Override
					public void onErrorResponse(VolleyError error) {
						Bundle bundle = new Bundle();
						bundle.putInt("thread_id", 6);
						sendMessage(bundle);
					}
				});
			
	
			NetworkUtils.getInstance(AppController.getInstance()).addToRequestQueue(req);				
		}
	}

    /**
     * True when no download is recorded or a full day has passed; for example a last download at
     * 1,000,000 ms allows a new one from 87,401,000 ms on.
     */
    public static boolean canDownloadCampaign() {
    	return (AppPrefs.getPrefsTags().getLong(PREF_DATETIME_LAST_DOWNLOAD_CAMPAIGN, 0) == 0 ||
    			AppPrefs.getPrefsTags().getLong(PREF_DATETIME_LAST_DOWNLOAD_CAMPAIGN, 0) + DELAY_DOWNLOAD_CAMPAIGN <= AppUtils.getCurrentTimestampMillis());
	}
}
