/*
 * Keeps a local catalog database in step with remote JSON feeds and keeps a file cache of
 * downloaded images. LoadData picks a host from the feed type, reads the whole response, trims any
 * leading wrapper down to a JSON array and passes it to FillDb, which sends it to one filler per
 * table. Each filler parses every element before it deletes and recreates its table, and several
 * of them read other tables while building rows, so the order in which feeds are loaded changes
 * search text and links. Images are downloaded by WorkWithPic into files named by an MD5 hash, and
 * workWithListPic shows them in list rows. A one-time migration of an old address database and the
 * ordering of news items sit alongside.
 */
package com.meltatec.delivery.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.actual.News;
import com.meltatec.delivery.model.actual.NewsImages;
import com.meltatec.delivery.model.old.Addresses;
import com.meltatec.delivery.model.old.Categories;
import com.meltatec.delivery.model.old.CategoryToRegion;
import com.meltatec.delivery.model.old.ImageHashs;
import com.meltatec.delivery.model.old.Modifers;
import com.meltatec.delivery.model.old.Phone;
import com.meltatec.delivery.model.old.Prices;
import com.meltatec.delivery.model.old.Product;
import com.meltatec.delivery.model.old.ProductsToTag;
import com.meltatec.delivery.model.old.Regions;
import com.meltatec.delivery.model.old.RestaurantImages;
import com.meltatec.delivery.model.old.Restaurants;
import com.meltatec.delivery.model.old.Tags;
import com.meltatec.delivery.model.old.TimeTable;
import com.meltatec.delivery.model.old.Version;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
    /**
     * Downloads one feed and stores it. NEWS and NEWSIMAGES use the second host with the login
     * appended straight to the path; every other type uses the first host with the login as a
     * query parameter. Returns FillDb's result, or false after logging the type when anything
     * throws, including network and JSON errors.
     */
    public static Boolean LoadData(DatabaseManager db, String url, UrlAndConstDataOld.UrlTypes type, String login){
        Boolean result;

        try{
            URL jsonUrl;
            if (type == UrlAndConstDataOld.UrlTypes.NEWS || type == UrlAndConstDataOld.UrlTypes.NEWSIMAGES) {
                jsonUrl = new URL("http://catalog2.delivery-app.example/api/v1/" + url + login);
            } else {
                jsonUrl = new URL("http://catalog.delivery-app.example/android/" + url + "?login=" + login);
            }

            URLConnection con = jsonUrl.openConnection();
            // readLine drops line terminators, so lines are joined with no separator; this is
            // harmless for JSON but would merge tokens split across lines.
            StringBuffer response = new StringBuffer();
            // InputStreamReader is built without a charset, so the response is decoded with the
            // platform default charset.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            }

            String output = response.toString();
            // Drops leading characters until the text starts with '[' or '('. For example
            // "cb([1,2])" becomes "([1,2])". If neither character ever appears, the string shrinks
            // to empty and charAt(0) throws, which the catch turns into false.
            while(!(output.charAt(0) == '[' || output.charAt(0) == '('))
                output = output.substring(1);
            // A '(' start is taken as a wrapped payload, so the first and last characters are
            // removed: "([1,2])" becomes "[1,2]".
            if(output.charAt(0) == '(')
                output = output.substring(1, output.length() - 1);

            JSONArray items = new JSONArray(output);

            result = FillDb(db, items, type);

        }catch (Exception e){
            Log.e("error", type.toString() + e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Maps each feed type to its table filler. A type with no case here returns false without
     * touching the database.
     */
    private static Boolean FillDb(DatabaseManager db, JSONArray items, UrlAndConstDataOld.UrlTypes type){
        Boolean result;
        switch (type){
            case CATEGORY:
                result = FillCategoriesTable(db, items);
                break;
            case CATEGORYTOREGIONS:
                result = FillCategoriesToRegionsTable(db, items);
                break;
            case IMAGESHASHS:
                result = FillImageHashsTable(db, items);
                break;
            case MODIFERS:
                result = FillModifersTable(db, items);
                break;
            case PRICES:
                result = FillPricesTable(db, items);
                break;
            case PRODUCT:
                result = FillProductTable(db, items);
                break;
            case PRODUCTSTOTAG:
                result = FillProductsToTagTable(db, items);
                break;
            case REGIONS:
                result = FillRegionsTable(db, items);
                break;
            case RESTAURANTIMAGES:
                result = FillRestaurantImagesTable(db, items);
                break;
            case RESTAURANTS:
                result = FillRestaurantsTable(db, items);
                break;
            case TAGS:
                result = FillTagsTable(db, items);
                break;
            case TIMETABLE:
                result = FillTimeTable(db, items);
                break;
            case VERSION:
                result = FillVersionTable(db, items);
                break;
            case NEWS:
                result = FillNewsTable(db, items);
                break;
            case NEWSIMAGES:
                result = FillNewsImagesTable(db, items);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Replaces the categories table. A synthetic category is always placed first, ahead of the
     * server rows. It has a fixed title, a lowercase search key, index 0 and the extra-categories
     * parent, so it exists even when the feed is empty.
     */
    private static Boolean FillCategoriesTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<Categories> categoriesList = new ArrayList<>();

            Categories favorite = new Categories();
            favorite.setId(UrlAndConstDataOld.favoriteCategoriesId);
            favorite.setTitle("Избранное");
            favorite.setFieldToSearch("избранное");
            favorite.setIndexNumber(0);
            favorite.setParent(UrlAndConstDataOld.extraCategoriesId);
            categoriesList.add(favorite);

            // Every element must be a JSONObject with every key read below. A missing key or wrong
            // type throws here, before the delete, so the stored rows stay as they were and false
            // is returned. The other fillers follow the same rule.
            for(int i=0; i<items.length(); ++i){
                JSONObject item = (JSONObject) items.get(i);

                Categories categories = new Categories();
                categories.setId(item.getInt("id"));
                categories.setParent(item.getInt("parent"));
                // The search key is the lowercased title, using the default locale, and it is kept
                // apart from the displayed title.
                categories.setFieldToSearch(item.getString("title").toLowerCase());
                categories.setTitle(item.getString("title"));
                categories.setIndexNumber(item.getInt("index_number"));

                categoriesList.add(categories);
            }

            db.deleteAllCategories();
            db.createCategories(categoriesList);
            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Rebuilds the category-to-region link table from category_id and region_id pairs. Duplicate
     * pairs are stored as they come.
     */
    private static Boolean FillCategoriesToRegionsTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<CategoryToRegion> categoryToRegionList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i){
                JSONObject item = (JSONObject) items.get(i);

                CategoryToRegion categoryToRegion = new CategoryToRegion();
                categoryToRegion.setCategoryId(item.getInt("category_id"));
                categoryToRegion.setRegionId(item.getInt("region_id"));

                categoryToRegionList.add(categoryToRegion);
            }

            db.deleteAllCategoryToRegion();
            db.createCategoryToRegion(categoryToRegionList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Replaces the table of image ids and their hash strings.
     */
    private static Boolean FillImageHashsTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<ImageHashs> imageHashsList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i){
                JSONObject item = (JSONObject) items.get(i);

                ImageHashs imageHashs = new ImageHashs();
                imageHashs.setId(item.getInt("id"));
                imageHashs.setHash(item.getString("hash"));

                imageHashsList.add(imageHashs);
            }

            db.deleteAllImageHashs();
            db.createImageHashs(imageHashsList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * The feed's "title" key is stored as the modifier text, next to its id.
     */
    private static Boolean FillModifersTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<Modifers> modifersList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                Modifers modifers = new Modifers();
                modifers.setId(item.getInt("id"));
                modifers.setModifer(item.getString("title"));

                modifersList.add(modifers);
            }

            db.deleteAllModifers();
            db.createModifers(modifersList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Replaces the prices table. Each row joins a modifier, a product ("dish") and a region to a
     * cost.
     */
    private static Boolean FillPricesTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<Prices> pricesList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                Prices prices = new Prices();
                prices.setModId(item.getInt("mod"));
                // The cost arrives as a double and is narrowed to float, so a value such as 199.99
                // is stored as the nearest float.
                prices.setPrice((float) item.getDouble("cost"));
                prices.setProductId(item.getInt("dish"));
                prices.setRegionId(item.getInt("region"));

                // Links each price to the product row already in the database. The link reflects
                // whichever product list was loaded most recently, so loading products before
                // prices makes it match the new catalog.
                prices.setProduct(db.getProductWithId(prices.getProductId()));

                pricesList.add(prices);
            }

            db.deleteAllPrices();
            db.createPrices(pricesList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Replaces the products table. Its search text depends on the tags and product-tag links
     * already stored, and the user's favourite flag is carried over from the old rows.
     */
    private static Boolean FillProductTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<Product> productList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                Product product = new Product();
                product.setId(item.getInt("id"));

                // Collects the search keys of this product's tags from the stored link and tag
                // tables, each with a leading space. Tags "spicy" and "vegan" give " spicy vegan".
                String tagsString = "";
                List<ProductsToTag> tag = db.getProductsToTagWithProductId(product.getId());
                if(!tag.isEmpty()){
                    for(ProductsToTag ptt: tag){
                        tagsString += " " + db.getTagsWithId(ptt.getTagsId()).getFieldToSearch();
                    }
                }

                product.setCategoryId(item.getInt("category"));
                product.setDescription(item.getString("description"));
                product.setTitle(item.getString("title"));
                // Title and description are lowercased and joined with no separator before the tag
                // text. Title "Soup", description "Hot" and tag "spicy" give "souphot spicy".
                product.setFieldToSearch(product.getTitle().toLowerCase() + product.getDescription().toLowerCase() + tagsString);
                product.setPromo(item.getInt("promo"));
                product.setWeight(item.getString("weight"));
                product.setIndexNumber(item.getInt("index_number"));

                // The old row is read before deleteAllProducts runs, so a product the user marked
                // as favourite keeps the flag across a refresh. A product new to the feed starts
                // as not favourite.
                Product oldItem = db.getProductWithId(item.getInt("id"));
                if(oldItem == null) product.setFavorite(false);
                else product.setFavorite(oldItem.getFavorite());

                productList.add(product);
            }

            db.deleteAllProducts();
            db.createProducts(productList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Rebuilds product-tag links from "dish" and "tag" ids. Each link also holds the product and
     * tag objects looked up from the tables as they stand now, so those tables should be loaded
     * first.
     */
    private static Boolean FillProductsToTagTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<ProductsToTag> productsToTagList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                ProductsToTag productsToTag = new ProductsToTag();
                productsToTag.setProductId(item.getInt("dish"));
                productsToTag.setTagsId(item.getInt("tag"));
                productsToTag.setProduct(db.getProductWithId(productsToTag.getProductId()));
                productsToTag.setTag(db.getTagsWithId(productsToTag.getTagsId()));

                productsToTagList.add(productsToTag);
            }

            db.deleteAllProductsToTag();
            db.createProductsToTag(productsToTagList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Replaces regions. min_cash and discount_pickup must be integers in the feed, or getInt
     * throws and the table is kept.
     */
    private static Boolean FillRegionsTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<Regions> regionsList = new ArrayList<>();


            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                Regions regions = new Regions();
                regions.setId(item.getInt("id"));
                regions.setTitle(item.getString("title"));
                regions.setMinCash(item.getInt("min_cash"));
                regions.setDiscountPickup(item.getInt("discount_pickup"));

                regionsList.add(regions);
            }

            db.deleteAllRegions();
            db.createRegions(regionsList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * The feed's "market" key is stored as the restaurant id of each image row.
     */
    private static Boolean FillRestaurantImagesTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<RestaurantImages> restaurantImagesList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                RestaurantImages restaurantImages = new RestaurantImages();
                restaurantImages.setId(item.getInt("id"));
                restaurantImages.setRestaurantId(item.getInt("market"));

                restaurantImagesList.add(restaurantImages);
            }

            db.deleteAllRestaurantImages();
            db.createRestaurantImages(restaurantImagesList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Replaces restaurants. Longitude and latitude stay strings, exactly as the feed sends them.
     */
    private static Boolean FillRestaurantsTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<Restaurants> restaurantsList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                Restaurants restaurants = new Restaurants();
                restaurants.setId(item.getInt("id"));
                restaurants.setType(item.getInt("type"));
                restaurants.setRegionId(item.getInt("region"));
                restaurants.setTitle(item.getString("title"));
                restaurants.setDescription(item.getString("description"));
                restaurants.setLongitude(item.getString("lng"));
                restaurants.setLatitude(item.getString("lat"));

                restaurantsList.add(restaurants);
            }

            db.deleteAllRestaurants();
            db.createRestaurants(restaurantsList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Replaces tags. New tags start enabled, and a tag already stored keeps its enabled value, so
     * a user's on or off choice survives a refresh.
     */
    private static Boolean FillTagsTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<Tags> tagsList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                Tags tags = new Tags();
                tags.setId(item.getInt("id"));
                tags.setTitle(item.getString("tag"));
                tags.setFieldToSearch(item.getString("tag").toLowerCase());
                tags.setEnabled(true);

                Tags oldTags = db.getTagsWithId(item.getInt("id"));
                if(oldTags != null) tags.setEnabled(oldTags.getEnabled());

                tagsList.add(tags);
            }

            db.deleteAllTags();
            db.createTags(tagsList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Replaces the timetable. Day is an integer, and start and end times are kept as raw strings.
     */
    private static Boolean FillTimeTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<TimeTable> timeTableList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                TimeTable timeTable = new TimeTable();
                timeTable.setId(item.getInt("id"));
                timeTable.setRegionId(item.getInt("region"));
                timeTable.setDay(item.getInt("day"));
                timeTable.setStartWork(item.getString("start_work"));
                timeTable.setEndWork(item.getString("end_work"));

                timeTableList.add(timeTable);
            }

            db.deleteAllTimeTable();
            db.createTimeTable(timeTableList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Replaces the version table with every element of the feed, each holding a server version
     * number and the last sign-in string.
     */
    private static Boolean FillVersionTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<Version> versionList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                Version version = new Version();
                version.setServerVersion(item.getInt("version"));
                version.setLastSign(item.getString("last_sign_in_at"));

                versionList.add(version);
            }

            db.deleteAllVersion();
            db.createVersion(versionList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Replaces news. The datetime string is stored unparsed; SortNews later reads it with the
     * pattern yyyy-MM-dd'T'HH:mm:ss.SSS.
     */
    private static Boolean FillNewsTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<News> newsList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                News news = new News();
                news.setId(item.getInt("id"));
                news.setDateTime(item.getString("datetime"));
                news.setDescription(item.getString("description"));
                news.setTitle(item.getString("title"));

                newsList.add(news);
            }

            db.deleteAllNews();
            db.createNews(newsList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Replaces news images. Each row holds the news id, a style string and the url text as given.
     */
    private static Boolean FillNewsImagesTable(DatabaseManager db, JSONArray items){
        Boolean result;
        try{
            List<NewsImages> newsImagesList = new ArrayList<>();

            for(int i=0; i<items.length(); ++i) {
                JSONObject item = (JSONObject) items.get(i);

                NewsImages newsImages = new NewsImages();
                newsImages.setNewsId(item.getInt("news_id"));
                newsImages.setStyle(item.getString("style"));
                newsImages.setUrl(item.getString("url"));

                newsImagesList.add(newsImages);
            }

            db.deleteAllNewsImages();
            db.createNewsImages(newsImagesList);

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    // Из старой бд
    private static void migrateAddresses(DatabaseManager db, Cursor cur){
        // Copies the cursor's current row into one new address. Columns are looked up by name in
        // the old table.
        Addresses addres = new Addresses();
        addres.setRegionId(cur.getInt(cur.getColumnIndex("RegionId")));
        addres.setStreet(cur.getString(cur.getColumnIndex("Street")));
        addres.setHouse(cur.getString(cur.getColumnIndex("House")));
        addres.setApartment(cur.getString(cur.getColumnIndex("Apartment")));
        db.createAddresses(addres);
    }

    /**
     * Empty strings are skipped, so a row without an extra phone creates no blank phone entry.
     */
    private static void migratePhones(DatabaseManager db, String phones){
        if(phones.length() != 0){
            Phone phone = new Phone();
            phone.setPhone(phones);
            db.createPhone(phone);
        }
    }

    /**
     * Appends the row's email to a comma-separated list in the "Id" preferences under "email". A
     * stored "A" plus a new "B" gives "A, B". commit writes synchronously before the next row is
     * read.
     */
    private static void migrateEmails(Cursor cur, Context context){
        String email = cur.getString(cur.getColumnIndex("Email"));
        if(email.length() == 0) return;

        String savedEmails = context.getSharedPreferences("Id", Context.MODE_PRIVATE).getString("email", "");
        if(savedEmails.length() != 0) savedEmails += ", " + email;
        else savedEmails = email;
        context.getSharedPreferences("Id", Context.MODE_PRIVATE).edit().putString("email", savedEmails).commit();
    }

    /**
     * Does nothing unless the old database file exists. Each Addresses row gives one address, up
     * to two phones and at most one email. The file is deleted afterwards, so later calls do
     * nothing and the rows are not copied twice.
     */
    public static void migrateOldDB(DatabaseManager db, String path, Context context){
        if(new File(path).exists()) {
            SQLiteDatabase dbase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Cursor cur = dbase.rawQuery("SELECT * FROM Addresses", null);
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs and the file is still deleted.
            cur.moveToFirst();
            while (!cur.isAfterLast()) {

                migrateAddresses(db, cur);
                migratePhones(db, cur.getString(cur.getColumnIndex("Phone")));
                migratePhones(db, cur.getString(cur.getColumnIndex("PhoneExtra")));
                migrateEmails(cur, context);

                cur.moveToNext();
            }

            cur.close();
            dbase.close();
            new File(path).delete();
        }
    }

    // Работа с картинками
    private static Bitmap DownloadImage(String urls, UrlAndConstDataOld.ImagesType type, String login){
        // Fetches an image and decodes it. Returns null when the request throws or when the bytes
        // do not decode as an image, because BitmapFactory returns null in that case.
        Bitmap bitmap;
        try{
            URL url;
            // Product sizes and restaurants call server scripts with the login, then '&', then the
            // caller's query, so product 42 small adds "&id=42&size=0". Any other type treats the
            // argument as a path on the second host.
            if(type==UrlAndConstDataOld.ImagesType.PRODUCT_SMALL || type==UrlAndConstDataOld.ImagesType.PRODUCT_BIG)
                url = new URL("http://catalog.delivery-app.example/android/get_image_prod.php?login=" + login + "&" + urls);
            else if(type==UrlAndConstDataOld.ImagesType.RESTAURANT)
                url = new URL("http://catalog.delivery-app.example/android/get_image_marketplace.php?login=" + login + "&" + urls);
            else url = new URL("http://catalog2.delivery-app.example" + urls);

            // The whole body is buffered in memory in 1 KB reads before decoding, so a very large
            // image is held twice, once as bytes and once as a bitmap.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new BufferedInputStream(url.openStream())) {
                byte[] buf = new byte[1024];
                int n = 0;
                while (-1!=(n=in.read(buf)))
                {
                    out.write(buf, 0, n);
                }
            }
            out.close();
            byte[] response = out.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
        }catch (Exception e){
            Log.e("error", e.toString());
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG into the Images folder under the app files directory and creates
     * the folder if needed. PNG is lossless, so the quality argument of 50 has no effect.
     */
    private static Boolean SaveToSD(Bitmap image, String fileName){
        Boolean result;
        try{
            File dir = new File(UrlAndConstDataOld.AppFilesDir + "/Images/");
            if (!dir.exists())
                dir.mkdirs();

            // The file is named by the MD5 of the logical name. IsSave and GetImageFromSD hash the
            // same way, so all three must be handed the same string.
            File file = new File (dir, GetMD5Hash(fileName));
            FileOutputStream fOut = new FileOutputStream(file);

            image.compress(Bitmap.CompressFormat.PNG, 50, fOut);
            fOut.flush();
            fOut.close();

            result = true;
        }catch (Exception e){
            Log.e("error", e.toString());
            result = false;
        }
        return result;
    }

    // The cache file name is the name's MD5 in hex, so a URL path with slashes names one flat file
    private static String GetMD5Hash(String input){
        // Signum 1 makes BigInteger read the digest as positive, and %032x pads with zeros, so the
        // result is always 32 lowercase hex characters. A digest starting with byte 0x0a gives
        // "0a…", not "a…".
        try{
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8))));
        }catch (NoSuchAlgorithmException e){
            // MD5 is a required algorithm on Java platforms, so this path is not expected, and it
            // is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static Boolean IsSave(String fileName){
        Boolean result;

        try{
            File file = new File(UrlAndConstDataOld.AppFilesDir + "/Images/", GetMD5Hash(fileName));
            // File.length returns 0 for a missing file, so an empty file left by a failed write
            // also counts as not saved and is downloaded again.
            result = file.length() != 0 && file.exists();
        }catch (Exception e){
            Log.e("Utils", e.toString());
            result = false;
        }

        return result;
    }

    public static Bitmap GetImageFromSD(String fileName){
        Bitmap result = null;

        try{
            File file = new File(UrlAndConstDataOld.AppFilesDir + "/Images/", GetMD5Hash(fileName));
            if(file.exists()){
                // decodeFile returns null for a file that cannot be decoded, and the caller gets
                // that null.
                result = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }catch (Exception e){
            Log.e("Utils", e.toString());
        }

        return result;
    }

    /**
     * Makes sure an image is in the cache and reports success. The cache name is the hash plus a
     * type suffix: "0" for a small product image, "1" for a big one, "2" for a restaurant, none
     * for news. One hash can therefore hold several cached files.
     */
    public static Boolean WorkWithPic(int id, UrlAndConstDataOld.ImagesType type, String hash, String login){
        String url = null;
        String fileName = null;
        if(type==UrlAndConstDataOld.ImagesType.PRODUCT_SMALL) {
            url = "id=" + id + "&size=0";
            fileName = hash + "0";
        }else if(type==UrlAndConstDataOld.ImagesType.PRODUCT_BIG) {
            url = "id=" + id + "&size=1";
            fileName = hash + "1";
        }else if(type==UrlAndConstDataOld.ImagesType.RESTAURANT) {
            url = "id=" + id;
            fileName = hash + "2";
        }else if(type== UrlAndConstDataOld.ImagesType.NEWS){
            url = hash;
            fileName = hash;
        }

        Boolean result;
        // Cache first: when the file exists and is not empty, true is returned with no network
        // call.
        if(!IsSave(fileName)) {
            Bitmap image = DownloadImage(url, type, login);
            if(image == null) {
                Log.d("Utils", type + " icon doesn't download");
                result = false;
            }
            else {
                result = SaveToSD(image, fileName);
            }
        }
        else result = true;

        return  result;
    }

    /**
     * Maps screen density to a pair of size codes. Density 1.0 gives XS and S, 1.5 gives S and M,
     * 2.0 gives M and L, and 3.0 gives L and XL.
     */
    public static String[] GetImageSize(Activity context){
        float metrics = context.getResources().getDisplayMetrics().density;
        if(metrics <= 1) return new String[]{"XS", "S"};
        else if(metrics <= 1.5) return new String[]{"S", "M"};
        else if(metrics <= 2) return new String[]{"M", "L"};
        else return new String[]{"L", "XL"};
    }

    /**
     * Reorders the given list in place and returns it. Items dated after now go into one bucket
     * and the rest into another; both are sorted oldest first. Only the latest future item is
     * kept, at the front, followed by every other item. With now t, the items t+2, t+5, t-9 and
     * t-5 come out as t+5, t-9, t-5.
     */
    public static List<News> SortNews(List<News> newsList){
        List<List<News>> news = new ArrayList<>();
        news.add(new ArrayList<News>());
        news.add(new ArrayList<News>());
        Date dateNow = new Date();
        // The pattern has no zone field, so dates are read in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        for(int i = 0; i < newsList.size(); ++i){
            Date dTime = null;
            try {
                dTime = dateFormat.parse(newsList.get(i).getDateTime());
            }catch (Exception e){
                e.printStackTrace();
            }


            if(dTime.after(dateNow)) news.get(0).add(newsList.get(i));
            else news.get(1).add(newsList.get(i));
        }

        Collections.sort(news.get(0), new sortByDate());
        Collections.sort(news.get(1), new sortByDate());

        // The caller's own list is cleared and refilled, so any other holder of that list sees the
        // new order.
        newsList.clear();
        // The last element of the sorted future bucket is the one furthest ahead. Earlier future
        // items are dropped from the result.
        if(!news.get(0).isEmpty()) newsList.add(news.get(0).get(news.get(0).size() - 1));
        newsList.addAll(news.get(1));

        return newsList;
    }

    /**
     * Orders news oldest first by their parsed datetime. Equal times, or a parse failure, compare
     * as 0. A new formatter is built on each comparison.
     */
    static class sortByDate implements Comparator<News> {
        @Override
        public int compare(News x, News y) {
            int result = 0;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            try {
                Date dTime1 = dateFormat.parse(x.getDateTime());
                Date dTime2 = dateFormat.parse(y.getDateTime());

                if(dTime1.before(dTime2)) return -1;
                else if(dTime1.after(dTime2)) return 1;
            }catch (Exception e){
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Fills a list row's image. The row is cleared first, so a reused holder never shows the
     * previous item's picture. On a cache hit the image is set at once. Otherwise the download
     * runs on the executor and the result is posted to the UI thread. The prefix must match the
     * suffixes in WorkWithPic, or a cached file is never found.
     */
    public static void workWithListPic(final int position, final ViewHolder viewHolder, final String hash, final UrlAndConstDataOld.ImagesType type, ExecutorService executorService, final Activity context, final int id, final String login){
        if(viewHolder.iv.getDrawable() != null){
            try {
                viewHolder.iv.setImageBitmap(null);
            } catch (Exception e) {
                Log.e("err", "Bitmap doesn't recycle in ProductActivity");
            }
        }

        String prefix = "";
        if(type==UrlAndConstDataOld.ImagesType.PRODUCT_SMALL) prefix = "0";
        if(type==UrlAndConstDataOld.ImagesType.PRODUCT_BIG) prefix = "1";
        if(type==UrlAndConstDataOld.ImagesType.RESTAURANT) prefix = "2";
        if(Utils.IsSave(hash + prefix)) viewHolder.iv.setImageBitmap(Utils.GetImageFromSD(hash + prefix));
        else {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    // The result is ignored. After a failed download GetImageFromSD returns null,
                    // and setting null leaves the row empty.
                    Utils.WorkWithPic(id, type, hash, login);
                    // заполняем контент для элемента списка
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String prefix = "";
                            if(type==UrlAndConstDataOld.ImagesType.PRODUCT_SMALL) prefix = "0";
                            if(type==UrlAndConstDataOld.ImagesType.PRODUCT_BIG) prefix = "1";
                            if(type==UrlAndConstDataOld.ImagesType.RESTAURANT) prefix = "2";
                            // The holder may have been reused for another row while the download
                            // ran. The image is set only when it still shows the position captured
                            // at submit time.
                            if (position == viewHolder.position) {
                                viewHolder.iv.setImageBitmap(GetImageFromSD(hash + prefix));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Holds a row's image view and the position it is bound to. The adapter must update position
     * on each bind, or the check in workWithListPic cannot reject stale results.
     */
    public static class ViewHolder {
        public ImageView iv;
        public int position;
    }
}
