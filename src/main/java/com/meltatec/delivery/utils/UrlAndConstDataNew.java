/*
 * Constants for the newer menu service: base URLs, news paths that need a project id appended, and
 * fixed category ids. UrlTypes names the kinds of data fetched.
 */
package com.meltatec.delivery.utils;

public class UrlAndConstDataNew {

	public static final String SERVICE_SMALL_URL = "http://menu2.service.example";
	public static final String SERVICE_URL = "http://menu2.service.example/api/v1/";
	public static final int menuId = 0;
	public static final int favoriteCategoriesId = -12;
	
	public static final int extraCategoriesId = 105;

	public static final String NEWS_URL = "news?project_id=";
	public static final String NEWS_IMAGES_URL = "news_images?project_id=";

	public enum UrlTypes {
		CATEGORY, IMAGESHASHS, MODIFERS, PRICES, PRODUCT, PRODUCTSTOTAG, REGIONS, RESTAURANTIMAGES, RESTAURANTS, TAGS, TIMETABLE, VERSION
	}
}
