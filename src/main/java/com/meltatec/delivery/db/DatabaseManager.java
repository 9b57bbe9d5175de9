/*
 * Gives the app one shared access point to its ORMLite tables, so screens can read and rewrite
 * catalog, basket, order, address and news rows without handling SQLException. init must run once
 * with a Context before getInstance returns anything other than null. Every other method then
 * reaches the tables through the single DatabaseHelper created at that point. Most methods are
 * thin create, read, update or delete wrappers, one table each. The catalog queries combine
 * prices, category-to-region links and product-to-tag links to decide what one region may show.
 * Failures are printed and swallowed, so list readers return null after an SQLException and
 * writers just stop.
 */
package com.meltatec.delivery.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.stmt.ColumnArg;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.meltatec.delivery.model.actual.News;
import com.meltatec.delivery.model.actual.NewsImages;
import com.meltatec.delivery.model.old.Addresses;
import com.meltatec.delivery.model.old.Basket;
import com.meltatec.delivery.model.old.Categories;
import com.meltatec.delivery.model.old.CategoryToRegion;
import com.meltatec.delivery.model.old.ImageHashs;
import com.meltatec.delivery.model.old.Modifers;
import com.meltatec.delivery.model.old.OrdersHistory;
import com.meltatec.delivery.model.old.OrdersProducts;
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
import com.meltatec.delivery.utils.UrlAndConstDataOld;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DatabaseManager {

    /**
     * Creates the singleton on the first call only. Later calls do nothing, so neither the helper
     * nor AppFilesDir is replaced when another Context is passed. As a side effect, the app's
     * files directory path is stored in a static field of UrlAndConstDataOld for other code to
     * read.
     */
    public static void init(final Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
            UrlAndConstDataOld.AppFilesDir = context.getFilesDir().getAbsolutePath();
        }
    }

    /**
     * Returns null until init has run, so code that can execute before init must check the result.
     */
    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Process-wide singleton, assigned once by init and never reset afterwards.
     */
    private static DatabaseManager instance;
    /**
     * The helper every DAO lookup goes through, created in the constructor so that all DAOs come
     * from the same database.
     */
    private DatabaseHelper helper;

    /**
     * Private so the only way to build an instance is through init.
     */
    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * queryForAll yields an empty list for an empty table, so a null result here means the query
     * threw.
     */
    public List<Product> getAllProducts() {
        List<Product> productList = null;
        try {
            productList = getHelper().getProductDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return productList;
    }

    /**
     * Matches only the favorite column, with no region, price or tag filtering;
     * getProductsOfFavoriteCategory applies those filters on top of the same query.
     */
    public List<Product> getFavoriteProducts() {
        List<Product> productList = null;
        try {
            productList = getHelper().getProductDao().queryBuilder().where()
                    .eq("favorite", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return productList;
    }

    /**
     * Passes a limit of 0, which the three-argument form treats as no cap because it only applies
     * limits above 0.
     */
    public List<Product> getProductsOfCategory(int categoryId, int regionId) {
        return getProductsOfCategory(categoryId,regionId, 0);
    }

    /**
     * Builds one SQL query instead of checking rows one by one. It returns the category's products
     * that have a positive price in the region and no link to a disabled tag, ordered by
     * indexNumber ascending.
     */
    public List<Product> getProductsOfCategory(int categoryId, int regionId,long limit) {
        List<Product> productList = null;
        try{
            QueryBuilder<Prices, Integer> pricesQb = getHelper().getPricesDao().queryBuilder();
            // Only this region's price rows with a price above 0 qualify, so a product priced 0 or
            // without a row for the region drops out through the join.
            pricesQb.where().eq("regionId", regionId).and().gt("price", 0);

            QueryBuilder<Product, Integer> productQb = getHelper().getProductDao().queryBuilder();

            QueryBuilder<Tags, Integer> tagsQb = getHelper().getTagsDao().queryBuilder();
            // Restricts the tag side of the subquery to disabled tags, so the subquery finds only
            // links to tags switched off.
            tagsQb.where().eq("enabled", false);

            QueryBuilder<ProductsToTag, Integer> productsToTagQb = getHelper().getProductsToTagDao().queryBuilder();
            // Left-joining the tags builder adds its enabled=false condition to the product-to-tag
            // subquery.
            productsToTagQb = productsToTagQb.leftJoin(tagsQb);

            // Joining the prices builder carries its region and price conditions into the product
            // query.
            productQb = productQb.join(pricesQb);

            // ColumnArg points at the outer product table's productId column. This ties each
            // subquery row to the product currently being tested, which makes the NOT EXISTS check
            // per product.
            productsToTagQb.where().eq("product_Id", new ColumnArg("product", "productId"));

            // Example: product 7 in category 3, priced 120 in region 1 and linked only to an
            // enabled tag, is returned. If it is also linked to a disabled tag, NOT EXISTS removes
            // it.
            productQb.orderBy("indexNumber", true).where().eq("categoryId", categoryId).and().not().exists(productsToTagQb);
            // getMainProductOfCategory passes 1 here to fetch only the first product by
            // indexNumber.
            if (limit > 0) {productQb.limit(limit);}
            productList = productQb.query();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return productList;
    }

    /**
     * Applies the region rules row by row in Java instead of in SQL. The first pass drops
     * favorites without a positive price in the region. The second pass reads only the first
     * ProductsToTag row of each remaining product and drops the product when no tag with that id
     * has enabled true. Products without any tag link are kept.
     */
    public List<Product> getProductsOfFavoriteCategory(int regionId) {
        List<Product> productList = null;
        try {
            productList = getHelper().getProductDao().queryBuilder().where()
                    .eq("favorite", true).query();
            // Removals are collected and applied after each loop, because removing from
            // productList inside a for-each over it would throw ConcurrentModificationException.
            List<Product> removeList = new ArrayList<>();
            for (Product product : productList) {
                // Issues one price query per favorite. An empty result means there is no positive
                // price for this region, and the product is marked for removal.
                if (getHelper().getPricesDao().queryBuilder().where().eq("productId", product.getId()).and().eq("regionId", regionId).and().gt("price", 0).query().isEmpty()) {
                    removeList.add(product);
                }
            }
            productList.removeAll(removeList);
            // Emptied so the tag pass collects only its own rejections.
            removeList.clear();
            for (Product product : productList) {
                // Reads the product's tag links by productId. The first link in the returned order
                // decides the outcome for the whole product.
                List<ProductsToTag> temp = getHelper().getProductsToTagDao().queryBuilder().where().eq("productId",product.getId()).query();
                if (!temp.isEmpty()) {
                    // Example: product 5 is linked first to tag 2. If tag 2 has no row or has
                    // enabled false, the query is empty and product 5 is removed, even when a
                    // later link names an enabled tag.
                    if (getHelper().getTagsDao().queryBuilder().where().eq("id",temp.get(0).getTagsId()).and().eq("enabled",true).query().isEmpty()) {
                        removeList.add(product);
                    }
                }
            }
            if (!removeList.isEmpty()) {
                productList.removeAll(removeList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return productList;
    }

    /**
     * Walks down the category tree looking for a representative product. It takes the category's
     * first product by indexNumber, otherwise recurses into the first child category, and returns
     * null when a level has neither. Example: category 10 has no priced products but child 11
     * holds product 40, so product 40 is returned.
     */
    public Product getMainProductOfCategory(int categoryId, int regionId) {
        Product product = null;
        List<Product> products = getProductsOfCategory(categoryId, regionId,1);
        if (products.size()>0) {
            product = products.get(0);
        }else {
            // With a limit of 1, the region loop in getCategories has nothing to check, because it
            // inspects rows from index 1 on. The first child by indexNumber is therefore used
            // whatever its region links.
            List<Categories> subcategories = getCategories(categoryId,regionId,1, false);
            if (subcategories.size()>0){
                Categories category = subcategories.get(0);
                // Recursion depth equals the depth of the category tree below categoryId before a
                // level with a product is found.
                product = getMainProductOfCategory(category.getId(),regionId);
            }
        }
        return product;
    }

    /**
     * queryForId returns null when no row has that id, and so does this method after an
     * SQLException.
     */
    public Product getProductWithId(int productId) {
        Product product = null;
        try {
            product = getHelper().getProductDao().queryForId(productId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * Deletes by the object's id, so only the matching row is removed.
     */
    public void deleteProduct(Product product) {
        try {
            getHelper().getProductDao().delete(product);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every mapped column of item to the row that has the same id.
     */
    public void updateProduct(Product item) {
        try {
            getHelper().getProductDao().update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * create objects in one batch task
     * @param productList list to insert in db;
     */
    public void createProducts(final List<Product> productList) {
        try {
            // callBatchTasks runs all the inserts inside one Callable as a batch. An exception
            // from any create ends the loop and is only printed by the outer catch.
            getHelper().getProductDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Product item : productList) {
                        getHelper().getProductDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A DeleteBuilder with no where clause removes every row of the product table. The other
     * deleteAll methods below follow the same pattern for their tables.
     */
    public void deleteAllProducts() {
        try {
            DeleteBuilder<Product, Integer> deleteBuilder = getHelper().getProductDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up one address by id and returns null when absent or on SQLException.
     */
    public Addresses getAddressesWithId(int addressesId) {
        Addresses address = null;
        try {
            address = getHelper().getAddressesDao().queryForId(addressesId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Returns the addresses whose regionId matches, or null after an SQLException.
     */
    public List<Addresses> getAddressesWithRegion(int regionId) {
        List<Addresses> list = null;
        try {
            list = getHelper().getAddressesDao().queryBuilder().where().eq("regionId", regionId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Returns every saved address; the list is empty when none exist.
     */
    public List<Addresses> getAllAddresses() {
        List<Addresses> list = null;
        try {
            list = getHelper().getAddressesDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Deletes the address row that has the same id.
     */
    public void deleteAddresses(Addresses addresses) {
        try {
            getHelper().getAddressesDao().delete(addresses);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a single create in a batch call. Errors are printed as in the list forms.
     */
    public void createAddresses(final Addresses addresses) {
        try {
            getHelper().getAddressesDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    getHelper().getAddressesDao().create(addresses);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes all mapped fields of the address to its existing row.
     */
    public void updateAddresses(Addresses addresses) {
        try {
            getHelper().getAddressesDao().update(addresses);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Inserts every category in one batch; the region filtering in getCategories reads these rows.
     */
    public void createCategories(final List<Categories> categoriesList) {
        try {
            getHelper().getCategoriesDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Categories item : categoriesList) {
                        getHelper().getCategoriesDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the one category row with the same id.
     */
    public void deleteCategories(Categories categories) {
        try {
            getHelper().getCategoriesDao().delete(categories);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllCategories() {
        try {
            DeleteBuilder<Categories, Integer> deleteBuilder = getHelper().getCategoriesDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience form: no limit and no extra categories.
     */
    public List<Categories> getCategories(int parentId, int regionId) {
        return getCategories(parentId, regionId, 0, false);
    }

    /**
     * Convenience form with no limit; extra categories are included when the flag is true.
     */
    public List<Categories> getCategories(int parentId, int regionId, boolean includingExtraCategories) {
        return getCategories(parentId, regionId, 0, includingExtraCategories);
    }

    /**
     * Returns the child categories of parentId ordered by indexNumber, optionally with the
     * children of parent extraCategoriesId as well. A limit above 0 caps the rows fetched before
     * the region filter runs, so fewer than limit may remain.
     */
    public List<Categories> getCategories(int parentId, int regionId, long limit, boolean includingExtraCategories) {
        List<Categories> categories = null;
        try {
            // The ordering is set on the builder before the where clause, so both branches return
            // rows in ascending indexNumber.
            QueryBuilder<Categories, Integer> categoriesQb = getHelper().getCategoriesDao().queryBuilder().orderBy("indexNumber",true);
            categoriesQb.where().eq("parent", parentId);
            if (includingExtraCategories){
                // Merges the children of the fixed extraCategoriesId parent into the same result,
                // interleaved with the requested children by indexNumber.
                categoriesQb.where().eq("parent", parentId).or().eq("parent",UrlAndConstDataOld.extraCategoriesId);
            }else {
                categoriesQb.where().eq("parent", parentId);
            }
            // The limit is applied in SQL, so it counts rows before the region loop below removes
            // any.
            if (limit > 0) {categoriesQb.limit(limit);}
            categories = categoriesQb.query();
            List<Categories> removeList = new ArrayList<>();
            // Starting at 1 keeps the first row by indexNumber without a region check. Each later
            // row stays only if a CategoryToRegion row links it to regionId. Example: with rows A,
            // B and C, where only C is linked to the region, the result is A and C.
            for (int i = 1; i < categories.size(); i++) {
                Categories category = categories.get(i);
                if (getHelper().getCategoryToRegionDao().queryBuilder().where().eq("regionId",regionId).and().eq("categoryId",category.getId()).query().isEmpty()) {
                    removeList.add(category);
                }
            }
            if (removeList.size() != 0) {
                categories.removeAll(removeList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Reads one category by id, or returns null when none exists.
     */
    public Categories getCategoriesWithId(int categoriesId) {
        Categories categories = null;
        try {

            categories = getHelper().getCategoriesDao().queryForId(categoriesId);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * queryForId is given productId, so each ImageHashs row is looked up by the id of its product.
     */
    public ImageHashs getImageHashs(int productId) {
        ImageHashs imageHashs = null;
        try {
            imageHashs = getHelper().getImageHashsDao().queryForId(productId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imageHashs;
    }

    /**
     * Batch insert of image hash rows, read back one at a time by getImageHashs.
     */
    public void createImageHashs(final List<ImageHashs> imageHashsList) {
        try {
            getHelper().getImageHashsDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (ImageHashs item : imageHashsList) {
                        getHelper().getImageHashsDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteImageHashs(ImageHashs items) {
        try {
            getHelper().getImageHashsDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllImageHashs() {
        try {
            DeleteBuilder<ImageHashs, Integer> deleteBuilder = getHelper().getImageHashsDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch insert of modifier rows; a failure in one create ends the loop.
     */
    public void createModifers(final List<Modifers> modifersList) {
        try {
            getHelper().getModifersDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Modifers item : modifersList) {
                        getHelper().getModifersDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the one modifier row with the same id.
     */
    public void deleteModifers(Modifers items) {
        try {
            getHelper().getModifersDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllModifers() {
        try {
            DeleteBuilder<Modifers, Integer> deleteBuilder = getHelper().getModifersDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A basket row is identified by its product and modifier together. The method returns the
     * first match, or null when none matches or the query throws.
     */
    public Basket getBasket(int productId, int modId) {
        try {
            List<Basket> basket =  getHelper().getBasketDao().queryBuilder().where().eq("productId",productId).and().eq("modId",modId).query();
            if (!basket.isEmpty()) {
                return basket.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every basket row, or null after an SQLException.
     */
    public List<Basket> getBasketAll() {
        List<Basket> list = null;
        try {
            list = getHelper().getBasketDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Overwrites the stored row with the same id, for example after changing a quantity.
     */
    public void updateBasket(Basket item) {
        try {
            getHelper().getBasketDao().update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Batch insert of several basket rows.
     */
    public void createBasket(final List<Basket> basketList) {
        try {
            getHelper().getBasketDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Basket item : basketList) {
                        getHelper().getBasketDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Single-row variant; the batch wrapper only routes errors to the same print-and-continue
     * handling.
     */
    public void createBasket(final Basket basket) {
        try {
            getHelper().getBasketDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    getHelper().getBasketDao().create(basket);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the basket row that has the same id.
     */
    public void deleteBasket(Basket items) {
        try {
            getHelper().getBasketDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the basket table completely.
     */
    public void deleteAllBasket() {
        try {
            DeleteBuilder<Basket, Integer> deleteBuilder = getHelper().getBasketDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts the row when its id is new and updates the existing row otherwise.
     */
    public void createOrUpdatePrices(final Prices prices) {
        try {
            getHelper().getPricesDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    getHelper().getPricesDao().createOrUpdate(prices);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first price row for the product and region. When there is no such row or the query
     * throws an SQLException, the price of a freshly constructed Prices object is returned instead.
     */
    public float getPrices(int productId, int regionId) {
        // Starts from a new Prices object so that a missing row or a failed query still yields
        // that object's price instead of throwing.
        Prices price = new Prices();
        try {
            List<Prices> priceList = getHelper().getPricesDao().queryBuilder().where().eq("productId",productId).and().eq("regionId",regionId).query();
            // Only the first matching row is used when several exist for the same product and
            // region.
            if (!priceList.isEmpty())
                price = priceList.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return price.getPrice();
    }

    /**
     * Chains getPrices and getPriceAsStr, so a missing price is formatted from the default Prices
     * value.
     */
    public String getPricesStr(int productId, int regionId) {
        return getPriceAsStr(getPrices(productId, regionId));
    }

    /**
     * Prints whole values without decimals and others with two: 150.0f gives "150" and 149.5f
     * gives "149.50". String.format uses the default locale, so the decimal separator follows the
     * device settings.
     */
    public static String getPriceAsStr(float price) {
        String strPrice;
        // Casting to long drops the fraction, so the equality holds only when the float has no
        // fractional part.
        if (price == (long) price) {
            strPrice = String.format("%d",(long)price);
        } else {
            strPrice = String.format("%.2f",price);
        }
        return strPrice;
    }

    /**
     * Reads the running total from preferences, rounds it to two decimals, and stores the rounded
     * value back when rounding changed it.
     */
    public static float getTotalPrice(SharedPreferences sp) {
        float tp;
        try {
            float tempTp = sp.getFloat("totalPrice", 0.0f);
            // Example: 12.3456 becomes 1234.56 after multiplying by 100, rounds to 1235, and
            // divides back to 12.35.
            tp = Math.round(tempTp * 100f) / 100f;
            if (tempTp != tp) {
                // commit writes synchronously, and it runs only when the stored value differs from
                // the rounded one.
                sp.edit().putFloat("totalPrice", tp).commit();
            }
        } catch (Exception e) {
            System.out.print(e.getLocalizedMessage());
            // getFloat throws ClassCastException when the key holds another type, so this retries
            // it as an int. If the key holds neither type, getInt throws out of the method.
            tp = sp.getInt("totalPrice", 0);
        }
        return tp;
    }


    /**
     * Batch insert of price rows, which the catalog queries join against by regionId and price.
     */
    public void createPrices(final List<Prices> pricesList) {
        try {
            getHelper().getPricesDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Prices item : pricesList) {
                        getHelper().getPricesDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the price row that has the same id.
     */
    public void deletePrices(Prices items) {
        try {
            getHelper().getPricesDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllPrices() {
        try {
            DeleteBuilder<Prices, Integer> deleteBuilder = getHelper().getPricesDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch insert of the category-to-region links that getCategories checks for each row after
     * the first.
     */
    public void createCategoryToRegion(final List<CategoryToRegion> categoriesToRegion) {
        try {
            getHelper().getCategoryToRegionDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (CategoryToRegion item : categoriesToRegion) {
                        getHelper().getCategoryToRegionDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllCategoryToRegion() {
        try {
            DeleteBuilder<CategoryToRegion, Integer> deleteBuilder = getHelper().getCategoryToRegionDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch insert of product-to-tag links, which both product queries use for tag exclusion.
     */
    public void createProductsToTag(final List<ProductsToTag> productsToTagList) {
        try {
            getHelper().getProductsToTagDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (ProductsToTag item : productsToTagList) {
                        getHelper().getProductsToTagDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters on the productId column, the same column getProductsOfFavoriteCategory reads.
     */
    public List<ProductsToTag> getProductsToTagWithProductId(int productId) {
        List<ProductsToTag> list = null;
        try {
            list = getHelper().getProductsToTagDao().queryBuilder().where().eq("productId",productId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Filters on the tagsId column, returning every product link of one tag.
     */
    public List<ProductsToTag> getProductsToTagWithTagId(int tagId) {
        List<ProductsToTag> list = null;
        try {
            list = getHelper().getProductsToTagDao().queryBuilder().where().eq("tagsId",tagId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Deletes the link row that has the same id.
     */
    public void deleteProductsToTag(ProductsToTag items) {
        try {
            getHelper().getProductsToTagDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllProductsToTag() {
        try {
            DeleteBuilder<ProductsToTag, Integer> deleteBuilder = getHelper().getProductsToTagDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch insert of region rows.
     */
    public void createRegions(final List<Regions> regionsList) {
        try {
            getHelper().getRegionsDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Regions item : regionsList) {
                        getHelper().getRegionsDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every region, or null after an SQLException.
     */
    public List<Regions> getAllRegions() {
        List<Regions> regionsList = null;
        try {
            regionsList = getHelper().getRegionsDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return regionsList;
    }

    /**
     * Reads one region by id, or returns null when absent.
     */
    public Regions getRegionsWithId(int regionId) {
        Regions regions = null;
        try {
            regions = getHelper().getRegionsDao().queryForId(regionId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return regions;
    }

    public void deleteRegions(Regions items) {
        try {
            getHelper().getRegionsDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllRegions() {
        try {
            DeleteBuilder<Regions, Integer> deleteBuilder = getHelper().getRegionsDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch insert of restaurant image rows, read back per restaurant by getAllRestaurantImages.
     */
    public void createRestaurantImages(final List<RestaurantImages> restaurantImagesList) {
        try {
            getHelper().getRestaurantImagesDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (RestaurantImages item : restaurantImagesList) {
                        getHelper().getRestaurantImagesDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteRestaurantImages(RestaurantImages items) {
        try {
            getHelper().getRestaurantImagesDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllRestaurantImages() {
        try {
            DeleteBuilder<RestaurantImages, Integer> deleteBuilder = getHelper().getRestaurantImagesDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the images whose restaurantId matches, or null after an SQLException.
     */
    public List<RestaurantImages> getAllRestaurantImages(int restaurantId) {
        List<RestaurantImages> list = null;
        try {
            list = getHelper().getRestaurantImagesDao().queryBuilder().where().eq("restaurantId",restaurantId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads one restaurant by id, or returns null when absent.
     */
    public Restaurants getRestaurantsWithId(int restaurantId) {
        Restaurants restaurants = null;
        try {
            restaurants = getHelper().getRestaurantsDao().queryForId(restaurantId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return restaurants;
    }

    /**
     * Batch insert of restaurant rows; the type column is expected to hold RestaurantType
     * ordinals.
     */
    public void createRestaurants(final List<Restaurants> restaurantsList) {
        try {
            getHelper().getRestaurantsDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Restaurants item : restaurantsList) {
                        getHelper().getRestaurantsDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteRestaurants(Restaurants items) {
        try {
            getHelper().getRestaurantsDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllRestaurants() {
        try {
            DeleteBuilder<Restaurants, Integer> deleteBuilder = getHelper().getRestaurantsDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type column is compared with RestaurantType ordinals. Excluding Shop keeps both
     * Restaurant and RestaurantAndShop rows of the region.
     */
    public List<Restaurants> getAllRestaurants(int regionId) {
        List<Restaurants> list = null;
        try {
            list = getHelper().getRestaurantsDao().queryBuilder().where().eq("regionId", regionId).and().not().eq("type", RestaurantType.Shop.ordinal()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Excluding Restaurant keeps Shop and RestaurantAndShop, so a combined place appears in both
     * this list and getAllRestaurants.
     */
    public List<Restaurants> getAllShops(int regionId) {
        List<Restaurants> list = null;
        try {
            list = getHelper().getRestaurantsDao().queryBuilder().where().eq("regionId",regionId).and().not().eq("type",RestaurantType.Restaurant.ordinal()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Queries the id column instead of calling queryForId, and returns the first match, or null
     * when none exists or the query throws.
     */
    public Tags getTagsWithId(int tagsId) {
        Tags tags = null;
        try {
            List<Tags> tagList = getHelper().getTagsDao().queryBuilder().where().eq("id",tagsId).query();
            if (!tagList.isEmpty()) {
                tags = tagList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tags;
    }

    /**
     * Batch insert of tags; their enabled flag drives product exclusion in both product queries.
     */
    public void createTags(final List<Tags> tagsList) {
        try {
            getHelper().getTagsDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Tags item : tagsList) {
                        getHelper().getTagsDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTags(Tags items) {
        try {
            getHelper().getTagsDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllTags() {
        try {
            DeleteBuilder<Tags, Integer> deleteBuilder = getHelper().getTagsDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every tag, or null after an SQLException.
     */
    public List<Tags> getAllTags() {
        List<Tags> list = null;
        try {
            list = getHelper().getTagsDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Writes the tag back by id. Toggling enabled here changes which products the catalog queries
     * return on their next call.
     */
    public void updateTags(Tags tags){
        try {
            getHelper().getTagsDao().update(tags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch insert of opening-hours rows, one per region and day.
     */
    public void createTimeTable(final List<TimeTable> timeTableList) {
        try {
            getHelper().getTimeTableDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (TimeTable item : timeTableList) {
                        getHelper().getTimeTableDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTimeTable(TimeTable items) {
        try {
            getHelper().getTimeTableDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllTimeTable() {
        try {
            DeleteBuilder<TimeTable, Integer> deleteBuilder = getHelper().getTimeTableDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares day directly with dayNow, so the caller's day numbering must match the stored one.
     * The first match is returned, or null when none exists or the query throws.
     */
    public TimeTable getTimeTable(int regionId, int dayNow) {
        TimeTable timeTable = null;
        try {
            List<TimeTable> timeTableList = getHelper().getTimeTableDao().queryBuilder().where().eq("regionId", regionId).and().eq("day",dayNow).query();
            if (!timeTableList.isEmpty()) {
                timeTable = timeTableList.get(0);
            }  else {
                timeTable = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return timeTable;
    }

    /**
     * Batch insert of version rows.
     */
    public void createVersion(final List<Version> versionList) {
        try {
            getHelper().getVersionDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Version item : versionList) {
                        getHelper().getVersionDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every version row, or null after an SQLException.
     */
    public List<Version> getAllVersion() {
        List<Version> versionList = null;
        try {
            versionList = getHelper().getVersionDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return versionList;
    }

    public void deleteVersion(Version items) {
        try {
            getHelper().getVersionDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllVersion() {
        try {
            DeleteBuilder<Version, Integer> deleteBuilder = getHelper().getVersionDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch insert of news items.
     */
    public void createNews(final List<News> newsList) {
        try {
            getHelper().getNewsDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (News item : newsList) {
                        getHelper().getNewsDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all news, or null after an SQLException.
     */
    public List<News> getAllNews() {
        List<News> newsList = null;
        try {
            newsList = getHelper().getNewsDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return newsList;
    }

    public void deleteAllNews() {
        try {
            DeleteBuilder<News, Integer> deleteBuilder = getHelper().getNewsDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one news item by id, or returns null when absent.
     */
    public News getNewsWithId(int newsId) {
        News news = null;
        try {
            news = getHelper().getNewsDao().queryForId(newsId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return news;
    }

    /**
     * Batch insert of news image rows, read back per news item and style.
     */
    public void createNewsImages(final List<NewsImages> newsImagesList) {
        try {
            getHelper().getNewsImagesDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (NewsImages item : newsImagesList) {
                        getHelper().getNewsImagesDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllNewsImages() {
        try {
            DeleteBuilder<NewsImages, Integer> deleteBuilder = getHelper().getNewsImagesDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches newsId and the style string exactly, so both must equal the stored values.
     */
    public List<NewsImages> getNewsImagesByNewsIdAndStyle(int newsId, String style) {
        List<NewsImages> newsImagesList = null;
        try {
            newsImagesList = getHelper().getNewsImagesDao().queryBuilder().where().eq("newsId",newsId).and().eq("style",style).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return newsImagesList;
    }

    /**
     * Inserts one order header in a batch wrapper; its product lines are stored separately through
     * createOrdersProducts.
     */
    public void createOrdersHistory(final OrdersHistory ordersHistory) {
        try {
            getHelper().getOrdersHistoryDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    getHelper().getOrdersHistoryDao().create(ordersHistory);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every stored order, or null after an SQLException.
     */
    public List<OrdersHistory> getAllOrdersHistory() {
        List<OrdersHistory> ordersHistoryList = null;
        try {
            ordersHistoryList = getHelper().getOrdersHistoryDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ordersHistoryList;
    }

    /**
     * Returns every product line of one order.
     */
    public List<OrdersProducts> getOrdersProductsWithId(int orderId) {
        List<OrdersProducts> ordersProductsList = null;
        try {
            // An empty list means the order has no lines; null means the query threw.
            ordersProductsList = getHelper().getOrdersProductsDao().queryBuilder().where().eq("orderId", orderId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ordersProductsList;
    }

    /**
     * Batch insert of an order's product lines, which getOrdersProductsWithId reads back by
     * orderId.
     */
    public void createOrdersProducts(final List<OrdersProducts> ordersProductsList) {
        try {
            getHelper().getOrdersProductsDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (OrdersProducts item : ordersProductsList) {
                        getHelper().getOrdersProductsDao().create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one phone by id, or returns null when absent.
     */
    public Phone getPhoneWithId(int phoneId) {
        Phone phone = null;
        try {
            phone = getHelper().getPhoneDao().queryForId(phoneId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return phone;
    }


    /**
     * Returns every saved phone, or null after an SQLException.
     */
    public List<Phone> getAllPhone() {
        List<Phone> list = null;
        try {
            list = getHelper().getPhoneDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void deletePhone(Phone phone) {
        try {
            getHelper().getPhoneDao().delete(phone);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-row insert in a batch wrapper, with errors printed only.
     */
    public void createPhone(final Phone phone) {
        try {
            getHelper().getPhoneDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    getHelper().getPhoneDao().create(phone);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes all mapped fields of the phone to its existing row.
     */
    public void updatePhone(Phone phone) {
        try {
            getHelper().getPhoneDao().update(phone);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ordinals 0, 1 and 2 are what the type column is compared with. Reordering or inserting
     * constants would change which rows getAllRestaurants and getAllShops return.
     */
    private enum RestaurantType{
        Restaurant,Shop,RestaurantAndShop
    }

}
