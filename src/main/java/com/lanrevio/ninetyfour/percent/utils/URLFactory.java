/*
 * Holds the answers logging endpoint and tags.json URL templates for three hosts, each in a
 * with-region and a without-region form to be filled in by String.format.
 */
package com.lanrevio.ninetyfour.percent.utils;

public class URLFactory {
	
	public final static String LOG_URL = "https://answers-api.example/webservices/1.3/answers";

	/**
	 * With arguments 3, "a", "b" this gives .../android/3/a/b/tags.json; a non-integer first
	 * argument makes String.format throw.
	 */
	public final static String TAGS_DEFAULT_WITH_REGION_URL = "https://tags-default.example/android/%d/%s/%s/tags.json";
	public final static String TAGS_DEFAULT_WITHOUT_REGION_URL = "https://tags-default.example/android/%d/%s/tags.json";
	public final static String TAGS_UE_WITH_REGION_URL = "https://tags-eu.example/android/%d/%s/%s/tags.json";
	public final static String TAGS_UE_WITHOUT_REGION_URL = "https://tags-eu.example/android/%d/%s/tags.json";
	public final static String TAGS_AU_WITH_REGION_URL = "https://tags-au.example/android/%d/%s/%s/tags.json";
	public final static String TAGS_AU_WITHOUT_REGION_URL = "https://tags-au.example/android/%d/%s/tags.json";
	
}
