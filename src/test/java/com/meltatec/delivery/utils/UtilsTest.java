/*
 * Exercises Utils against the stub servers: loading news and news images into the database,
 * ordering news, caching images on disk and showing them in list rows, and choosing image size
 * codes by screen density. Several cases stop the servers partway through to show what is served
 * from the database or cache alone.
 */
package com.meltatec.delivery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.meltatec.delivery.db.DatabaseManager;
import com.meltatec.delivery.model.actual.News;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;
import com.meltatec.stubs.StubServers;
import com.meltatec.tdapp1.UrlAndConstData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UtilsTest extends AppTest {

	DatabaseManager db;

	@Before
	public void openTheDatabase() {
		// Only opens the database; unlike the launcher-based tests, no catalog is loaded first.
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		db = DatabaseManager.getInstance();
	}

	@Test
	public void newsAndTheirImagesLoadFromTheNewsHost() {
		assertTrue(Utils.LoadData(db, UrlAndConstDataNew.NEWS_URL, UrlAndConstDataOld.UrlTypes.NEWS, UrlAndConstData.PROJECT_ID));
		assertTrue(Utils.LoadData(db, UrlAndConstDataNew.NEWS_IMAGES_URL, UrlAndConstDataOld.UrlTypes.NEWSIMAGES, UrlAndConstData.PROJECT_ID));
		assertEquals(3, db.getAllNews().size());
		assertEquals("2026-11-15T09:30:00.000", db.getNewsWithId(2).getDateTime());
		assertEquals(1, db.getNewsImagesByNewsIdAndStyle(1, "L").size());

		StubServers.stop();
		// With the servers down the load reports false, and the three news items already stored
		// stay as they were.
		assertFalse(Utils.LoadData(db, UrlAndConstDataNew.NEWS_URL, UrlAndConstDataOld.UrlTypes.NEWS, UrlAndConstData.PROJECT_ID));
		assertEquals(3, db.getAllNews().size());
	}

	@Test
	public void sortNewsPutsTheLatestFutureItemFirstThenThePastOldestFirst() {
		List<News> news = new ArrayList<News>();
		for (String date : new String[] {"2021-05-01T10:00:00.000", "2098-01-01T00:00:00.000", "2020-01-01T10:00:00.000", "2099-01-01T00:00:00.000"}) {
			News item = new News();
			item.setDateTime(date);
			news.add(item);
		}
		List<String> sorted = new ArrayList<String>();
		// Four items go in and three come out: of the two dated in the future only the later one
		// is kept, ahead of the past ones, which run oldest first. The result depends on the clock
		// reading earlier than both future dates.
		for (News item : Utils.SortNews(news)) {
			sorted.add(item.getDateTime());
		}
		assertEquals(Arrays.asList("2099-01-01T00:00:00.000", "2020-01-01T10:00:00.000", "2021-05-01T10:00:00.000"), sorted);
	}

	@Test
	public void newsImageIsCachedAndThenReadFromTheCache() {
		assertFalse(Utils.IsSave("/images/news-1-M.png"));
		assertTrue(Utils.WorkWithPic(1, UrlAndConstDataOld.ImagesType.NEWS, "/images/news-1-M.png", UrlAndConstData.PROJECT_ID));
		assertTrue(Utils.IsSave("/images/news-1-M.png"));
		assertNotNull(Utils.GetImageFromSD("/images/news-1-M.png"));
		StubServers.stop();
		// Served from the cache: the request log still holds only the first download.
		assertTrue(Utils.WorkWithPic(1, UrlAndConstDataOld.ImagesType.NEWS, "/images/news-1-M.png", UrlAndConstData.PROJECT_ID));
		assertEquals(1, StubServers.requests().size());
		// A path that was never cached cannot be fetched with the servers down, so this call
		// fails.
		assertFalse(Utils.WorkWithPic(2, UrlAndConstDataOld.ImagesType.NEWS, "/news-2-M.png", UrlAndConstData.PROJECT_ID));
	}

	@Test
	public void listPictureShowsACachedImageAtOnceAndAMissingOneAfterItsDownload() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// One worker thread, shut down at the end of the test.
		ExecutorService executor = Executors.newFixedThreadPool(1);
		Utils.WorkWithPic(101, UrlAndConstDataOld.ImagesType.PRODUCT_SMALL, "h101", "client_demo");
		Utils.ViewHolder cached = holder(activity, 0);
		Utils.workWithListPic(0, cached, "h101", UrlAndConstDataOld.ImagesType.PRODUCT_SMALL, executor, activity, 101, "client_demo");
		// The cached image is set before the method returns, with no background work needed.
		assertNotNull(((BitmapDrawable) cached.iv.getDrawable()).getBitmap());

		Utils.ViewHolder missing = holder(activity, 1);
		Utils.workWithListPic(1, missing, "h102", UrlAndConstDataOld.ImagesType.PRODUCT_SMALL, executor, activity, 102, "client_demo");
		// A missing image leaves the view empty until the download on the executor finishes and
		// settle lets its result reach the view.
		assertNull(missing.iv.getDrawable());
		AppRunner.settle();
		assertNotNull(((BitmapDrawable) missing.iv.getDrawable()).getBitmap());
		// The download is stored under a cache key that differs from the hash that was passed in.
		assertTrue(Utils.IsSave("h1020"));

		Utils.ViewHolder big = holder(activity, 2);
		Utils.workWithListPic(2, big, "h103", UrlAndConstDataOld.ImagesType.PRODUCT_BIG, executor, activity, 103, "client_demo");
		AppRunner.settle();
		assertNotNull(((BitmapDrawable) big.iv.getDrawable()).getBitmap());
		executor.shutdown();
	}

	@Test
	public void imageSizeFollowsTheScreenDensity() {
		// Each step up in density shifts both size codes one step up.
		String[][] sizes = {{"XS", "S"}, {"S", "M"}, {"M", "L"}, {"L", "XL"}};
		String[] densities = {"mdpi", "hdpi", "xhdpi", "xxhdpi"};
		for (int i = 0; i < densities.length; i++) {
			RuntimeEnvironment.setQualifiers(densities[i]);
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			assertEquals(Arrays.asList(sizes[i]), Arrays.asList(Utils.GetImageSize(activity)));
		}
	}

	/**
	 * The position set here matches the first argument that each test passes to workWithListPic.
	 */
	private static Utils.ViewHolder holder(Activity activity, int position) {
		Utils.ViewHolder holder = new Utils.ViewHolder();
		holder.iv = new ImageView(activity);
		holder.position = position;
		return holder;
	}
}
