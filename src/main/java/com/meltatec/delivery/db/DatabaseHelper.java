/*
 * Sets up the app's SQLite database through ORMLite and hands out one cached DAO per mapped entity
 * class. Android's open helper calls onCreate on a fresh database and onUpgrade when the stored
 * schema version is lower than DATABASE_VERSION. onUpgrade reuses onCreate, which only adds tables
 * that are missing. Callers get DAOs through the getters; each builds its DAO on first use from
 * the helper's connection source and keeps it in a field for later calls. A failure to create a
 * table stops the open with a RuntimeException, while a failure to create a DAO is only printed
 * and gives the caller null.
 */
package com.meltatec.delivery.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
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

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	/**
	 * File name the open helper looks up; a different name would open a separate, empty database
	 * file rather than migrate this one.
	 */
	private static final String DATABASE_NAME = "DeliveryDB.sqlite";
	/**
	 * Raising this number makes the open helper run onUpgrade on devices that hold an older
	 * database; as written, that rebuilds only the restaurants table.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Each DAO field stays null until its getter first succeeds. It also stays null after a failed
	 * creation, so the next getter call tries again.
	 */
	private Dao<Addresses, Integer> addressesDao = null;
	private Dao<Basket, Integer> basketDao = null;
	private Dao<Categories, Integer> categoriesDao = null;
	private Dao<CategoryToRegion, Integer> categoryToRegionDao = null;
	private Dao<ImageHashs, Integer> imageHashsDao = null;
	private Dao<Modifers, Integer> modifersDao = null;
	private Dao<OrdersHistory, Integer> ordersHistoryDao = null;
	private Dao<OrdersProducts, Integer> ordersProductsDao = null;
	private Dao<Phone, Integer> phoneDao = null;
	private Dao<Prices, Integer> pricesDao = null;
	private Dao<Product, Integer> productDao = null;
	private Dao<ProductsToTag, Integer> productsToTagDao = null;
	private Dao<Regions, Integer> regionsDao = null;
	private Dao<RestaurantImages, Integer> restaurantImagesDao = null;
	private Dao<Restaurants, Integer> restaurantsDao = null;
	private Dao<Tags, Integer> tagsDao = null;
	private Dao<TimeTable, Integer> timeTableDao = null;
	private Dao<Version, Integer> versionDao = null;

	private Dao<News, Integer> newsDao = null;
	private Dao<NewsImages, Integer> newsImagesDao = null;



	public DatabaseHelper(Context context)
	{
		// The null cursor factory makes SQLite use its default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{

		// Every table uses createTableIfNotExists, so running this on a database that already has
		// some tables, as onUpgrade does, only adds the missing ones and leaves existing rows
		// untouched.
		try
		{
			TableUtils.createTableIfNotExists(connectionSource, Addresses.class);
			TableUtils.createTableIfNotExists(connectionSource, Basket.class);
			TableUtils.createTableIfNotExists(connectionSource, Categories.class);
			TableUtils.createTableIfNotExists(connectionSource, CategoryToRegion.class);
			TableUtils.createTableIfNotExists(connectionSource, ImageHashs.class);
			TableUtils.createTableIfNotExists(connectionSource, Modifers.class);
			TableUtils.createTableIfNotExists(connectionSource, OrdersHistory.class);
			TableUtils.createTableIfNotExists(connectionSource, OrdersProducts.class);
			TableUtils.createTableIfNotExists(connectionSource, Phone.class);
			TableUtils.createTableIfNotExists(connectionSource, Prices.class);
			TableUtils.createTableIfNotExists(connectionSource, Product.class);
			TableUtils.createTableIfNotExists(connectionSource, ProductsToTag.class);
			TableUtils.createTableIfNotExists(connectionSource, Regions.class);
			TableUtils.createTableIfNotExists(connectionSource, RestaurantImages.class);
			TableUtils.createTableIfNotExists(connectionSource, Restaurants.class);
			TableUtils.createTableIfNotExists(connectionSource, Tags.class);
			TableUtils.createTableIfNotExists(connectionSource, TimeTable.class);
			TableUtils.createTableIfNotExists(connectionSource, Version.class);

			TableUtils.createTableIfNotExists(connectionSource, News.class);
			TableUtils.createTableIfNotExists(connectionSource, NewsImages.class);
		}
		catch (SQLException e)
		{
			// Android's SQLException is unchecked, but it is caught here too so both exception
			// kinds get the same log tag and message before being wrapped.
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
		catch (java.sql.SQLException e)
		{
			// ORMLite reports a failed CREATE as this checked exception; it stops the database from
			// opening the same way, so no table is left missing.
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * oldVersion and newVersion are ignored, so any upgrade runs the same drop-and-recreate. For
	 * example, a device at version 1 that opens with version 2 ends up with an empty restaurants
	 * table and all other tables as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion)
	{

		try
		{
			// Only the restaurants table is rebuilt; the other tables keep their data
			TableUtils.dropTable(connectionSource, Restaurants.class, true);

			// This must run after the drop so the restaurants table is recreated from the current
			// class mapping. The true flag on the drop ignores errors, such as the table not
			// existing.
			onCreate(db, connectionSource);
		}
		catch (Exception e)
		{
			// Any failure is logged again here and wrapped once more, including a RuntimeException
			// already thrown by onCreate.
			Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the cached Product DAO, creating it from the helper's connection source on the first
	 * call. If creation throws, the trace is printed, null is returned, and the field stays null
	 * so a later call retries; callers must handle a null result. Every getter below follows this
	 * same pattern for its own entity.
	 */
	public Dao<Product, Integer> getProductDao()
	{
		if (null == productDao)
		{
			try
			{
				productDao = DaoManager.createDao(getConnectionSource(), Product.class);
			}
			catch (java.sql.SQLException e)
			{
				// The exception is only printed and not rethrown, so the caller sees the failure
				// as a null DAO rather than an exception.
				e.printStackTrace();
			}
		}
		// Returns the same instance on every call after the first successful creation.
		return productDao;
	}

	public Dao<Addresses, Integer> getAddressesDao()
	{
		if (addressesDao == null)
		{
			try
			{
				addressesDao = DaoManager.createDao(getConnectionSource(),
						Addresses.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return addressesDao;
	}

	public Dao<Basket, Integer> getBasketDao()
	{
		if (basketDao == null)
		{
			try
			{
				basketDao = DaoManager.createDao(getConnectionSource(),
						Basket.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return basketDao;
	}

	public Dao<Categories, Integer> getCategoriesDao()
	{
		if (categoriesDao == null)
		{
			try
			{
				categoriesDao = DaoManager.createDao(getConnectionSource(),
						Categories.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return categoriesDao;
	}

	public Dao<CategoryToRegion, Integer> getCategoryToRegionDao()
	{
		if (categoryToRegionDao == null)
		{
			try
			{
				categoryToRegionDao = DaoManager.createDao(
						getConnectionSource(), CategoryToRegion.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return categoryToRegionDao;
	}

	public Dao<ImageHashs, Integer> getImageHashsDao()
	{
		if (imageHashsDao == null)
		{
			try
			{
				imageHashsDao = DaoManager.createDao(getConnectionSource(),
						ImageHashs.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return imageHashsDao;
	}

	public Dao<Modifers, Integer> getModifersDao()
	{
		if (modifersDao == null)
		{
			try
			{
				modifersDao = DaoManager
						.createDao(getConnectionSource(), Modifers.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return modifersDao;
	}

	public Dao<OrdersHistory, Integer> getOrdersHistoryDao()
	{
		if (ordersHistoryDao == null)
		{
			try
			{
				ordersHistoryDao = DaoManager.createDao(getConnectionSource(),
						OrdersHistory.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return ordersHistoryDao;
	}

	public Dao<OrdersProducts, Integer> getOrdersProductsDao()
	{
		if (ordersProductsDao == null)
		{
			try
			{
				ordersProductsDao = DaoManager.createDao(getConnectionSource(),
						OrdersProducts.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return ordersProductsDao;
	}

	public Dao<Phone, Integer> getPhoneDao()
	{
		if (phoneDao == null)
		{
			try
			{
				phoneDao = DaoManager
						.createDao(getConnectionSource(), Phone.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return phoneDao;
	}

	public Dao<Prices, Integer> getPricesDao()
	{
		if (pricesDao == null)
		{
			try
			{
				pricesDao = DaoManager
						.createDao(getConnectionSource(), Prices.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return pricesDao;
	}

	public Dao<ProductsToTag, Integer> getProductsToTagDao()
	{
		if (productsToTagDao == null)
		{
			try
			{
				productsToTagDao = DaoManager.createDao(getConnectionSource(),
						ProductsToTag.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return productsToTagDao;
	}

	public Dao<Regions, Integer> getRegionsDao()
	{
		if (regionsDao == null)
		{
			try
			{
				regionsDao = DaoManager
						.createDao(getConnectionSource(), Regions.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return regionsDao;
	}

	public Dao<RestaurantImages, Integer> getRestaurantImagesDao()
	{
		if (restaurantImagesDao == null)
		{
			try
			{
				restaurantImagesDao = DaoManager.createDao(
						getConnectionSource(), RestaurantImages.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return restaurantImagesDao;
	}

	/**
	 * This DAO's table is the one onUpgrade drops and recreates, so after an upgrade it starts
	 * with no rows.
	 */
	public Dao<Restaurants, Integer> getRestaurantsDao()
	{
		if (restaurantsDao == null)
		{
			try
			{
				restaurantsDao = DaoManager.createDao(getConnectionSource(),
						Restaurants.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return restaurantsDao;
	}

	public Dao<Tags, Integer> getTagsDao()
	{
		if (tagsDao == null)
		{
			try
			{
				tagsDao = DaoManager.createDao(getConnectionSource(),
						Tags.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return tagsDao;
	}

	public Dao<TimeTable, Integer> getTimeTableDao()
	{
		if (timeTableDao == null)
		{
			try
			{
				timeTableDao = DaoManager.createDao(getConnectionSource(),
						TimeTable.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return timeTableDao;
	}

	/**
	 * Version uses serverVersion as its key instead of an id column; the Integer key type matches
	 * that int field.
	 */
	public Dao<Version, Integer> getVersionDao()
	{
		if (versionDao == null)
		{
			try
			{
				versionDao = DaoManager.createDao(getConnectionSource(),
						Version.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return versionDao;
	}

	/**
	 * The news DAOs are cached the same lazy way; their tables are the last two that onCreate
	 * creates.
	 */
	public Dao<News, Integer> getNewsDao()
	{
		if (newsDao == null)
		{
			try
			{
				newsDao = DaoManager.createDao(getConnectionSource(),
						News.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		return newsDao;
	}

	public Dao<NewsImages, Integer> getNewsImagesDao()
	{
		if (newsImagesDao == null)
		{
			try
			{
				newsImagesDao = DaoManager.createDao(getConnectionSource(),
						NewsImages.class);
			}
			catch (java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}
		// Returns null here if creation failed, as with every other getter.
		return newsImagesDao;
	}
}
