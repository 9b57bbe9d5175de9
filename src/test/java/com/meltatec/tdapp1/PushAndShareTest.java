/*
 * Checks two outside links of the launched app. One is registration of the device with the push
 * host, read back from the device list the stub server records. The other is the VK login result,
 * which must show toasts and be restored into a newly built basket screen.
 */
package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.meltatec.host.AppRunner;
import com.meltatec.host.AppTest;
import com.meltatec.socialnetworks.VKAccount;
import com.meltatec.socialnetworks.VKLib;
import com.meltatec.stubs.StubServers;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushAndShareTest extends AppTest {

	@Test
	public void launcherRegistersTheDeviceWithThePushHost() throws Exception {
		AppRunner.launch();
		AppRunner.startServices();
		// Polls the flag every 100 ms, at most 100 times (about ten seconds), because registration
		// can complete after startServices returns.
		for (int i = 0; i < 100 && !GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()); i++) {
			Thread.sleep(100);
		}
		assertTrue(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));
		Map<String, String> device = StubServers.devices().get(0);
		assertEquals("2", device.get("project"));
		assertEquals("android", device.get("platform"));
		// The GCM registrar stub builds ids as the sender id, a colon and a random UUID, so only
		// that prefix can be checked.
		assertTrue(device.get("token").startsWith(UrlAndConstData.SENDER_ID + ":"));
		assertEquals("1", device.get("region"));
	}

	@Test
	public void vkLoginResultIsStoredAndThePostShown() throws Exception {
		prefs().edit().putInt("regionId", 1).commit();
		TabsActivity tabs = (TabsActivity) AppRunner.launch();
		tabs.getTabHost().setCurrentTab(2);
		AppRunner.settle();
		BasketActivity basket = (BasketActivity) AppRunner.tabChild(tabs, "Basket");

		Intent login = new Intent("vk.login");
		// Starting the intent for a result first lets Robolectric match the same intent when
		// receiveResult is called.
		basket.startActivityForResult(login, VKLib.REQUEST_LOGIN);
		Intent result = new Intent().putExtra(VKLib.VK_ACCESS_TOKEN_KEY, "token-1").putExtra(VKLib.VK_USER_ID_KEY, 42L);
		shadowOf(basket).receiveResult(login, Activity.RESULT_OK, result);
		assertTrue(ShadowToast.showedToast("Login success!"));
		// The login toast is followed by a post, so the latest toast reports the post.
		assertEquals("Post successful", ShadowToast.getTextOfLatestToast());

		BasketActivity again = Robolectric.buildActivity(BasketActivity.class).setup().get();
		// The account is read from VKLib's private vkAcc field by reflection; a fresh
		// BasketActivity must already hold the stored token and user id.
		Field account = VKLib.class.getDeclaredField("vkAcc");
		account.setAccessible(true);
		VKAccount restored = (VKAccount) account.get(again.network);
		assertEquals("token-1", restored.access_token);
		assertEquals(42L, restored.user_id);
	}
}
