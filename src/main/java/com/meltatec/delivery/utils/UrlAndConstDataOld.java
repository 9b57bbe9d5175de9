/*
 * Constants for the older menu service. They hold a base URL that the get_*.php script names are
 * appended to, absolute URLs for mail, callback and push-device endpoints, and fixed category ids.
 * ImagesType and UrlTypes name the image and data kinds.
 */
package com.meltatec.delivery.utils;

public class UrlAndConstDataOld {

	/**
	 * Ends with a slash, so the relative script names can be appended directly.
	 */
	public static final String SERVICE_URL = "http://menu.service.example/android/";
	public static final String SEND_PUSH_REG_ID_POST_URL = "http://pms.service.example/api/v1/devices";
	
	public static final String PRICE_URL = "get_prices.php";
	public static final String VERSION_URL = "get_settings.php";

	public static final String RESTR_URL = "get_marketplaces.php";
	public static final String MODIF_URL = "get_modifiers.php";
	public static final String RESTR_IMG_URL = "get_image_marketplaces.php";
	public static final String PROD_TAGS_URL = "get_tags_note.php";
	public static final String TIME_TABLE_URL = "get_timetable.php";
	public static final String CAT_URL = "get_categories.php";
	public static final String CAT_TO_REG_URL = "get_category_regions.php";
	public static final String RIGION_URL = "get_regions.php";
	public static final String PROD_URL = "get_products.php";
	public static final String IMG_HASH_URL = "get_image_hash_all.php";
	public static final String TAGS_URL = "get_tag_title.php";
	public static final String SEND_MAIL_POST_URL = "http://menu.service.example/service/send_mail_post_by_id.php";
	

	/**
	 * Ends with an open query parameter; the caller appends its value.
	 */
	public static final String REQUEST_CALLBACK_URL = "http://menu.service.example/service/send_mail.php?r=";

	public static final int menuId = 0;
	public static final int favoriteCategoriesId = -12;

	public static final int extraCategoriesId = 105;
	
	/**
	 * Mutable and never set here, so it stays null until other code assigns it.
	 */
	public static String AppFilesDir;
	
	/**
	 * Starts with '?', so it must follow a path that has no query string yet.
	 */
	public static final String LOGIN = "?login=";

	public enum ImagesType {
		PRODUCT_SMALL, PRODUCT_BIG, RESTAURANT, NEWS
	};
	
	public enum UrlTypes {
		CATEGORY, IMAGESHASHS, MODIFERS, PRICES, PRODUCT, PRODUCTSTOTAG, REGIONS, RESTAURANTIMAGES, RESTAURANTS, TAGS, TIMETABLE, VERSION, NEWS, NEWSIMAGES, CATEGORYTOREGIONS
	}
}
