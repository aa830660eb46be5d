/*
 * Holds seven string key constants, each named as a preference key: six read as "is tagged" flags
 * for separate pieces of user or device information, and one as an "old analytics saved" flag.
 */
package com.lanrevio.ninetyfour.percent.utils;

public class LocalyticsAnalytic {

	public static final String PREF_LOCALYTICS_ADVERTISING_INFO_IS_TAGGED = "advertising_info_is_tagged";
	
	public static final String PREF_LOCALYTICS_LOCAL_INFO_IS_TAGGED = "local_info_is_tagged";
	
	public static final String PREF_LOCALYTICS_PROFILE_NAME_IS_TAGGED = "profile_name_is_tagged";
	
	public static final String PREF_LOCALYTICS_IS_PAID_USER_IS_TAGGED = "is_paid_user_is_tagged";
	
	public static final String PREF_LOCALYTICS_IS_INCENTIVE_USER_IS_TAGGED = "is_incentive_user_is_tagged";
	
	public static final String PREF_LOCALYTICS_PLATFORM_IS_TAGGED = "platform_is_tagged";
	
	public static final String PREF_LOCALYTICS_OLD_ANALYTICS_SAVED = "old_analytics_saved";
	
}
