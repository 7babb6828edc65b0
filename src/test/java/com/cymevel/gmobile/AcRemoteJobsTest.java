package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.cymevel.gmobile.activity.ACActivity;
import com.cymevel.gmobile.activity.ACGuideLibDowloadActivity;
import com.cymevel.gmobile.activity.BrandSelectListActivity;
import com.cymevel.gmobile.activity.ModelSelectListActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.GlobalModels;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AcRemoteJobsTest extends AppTestSupport {

	@Before
	public void logIn() {
		MyApplication.loginInfo.setGid("g0001");
	}

	/** The bedroom AC (102) as SmartUpFragment hands it on: no library yet (instructionType 0). */
	private static Intent bedroomAc(Intent intent) {
		ACDevices ac = new ACDevices();
		ac.setId(102);
		ac.setType(1);
		ac.setName("卧室空调");
		ac.settId("01-10-00-00-00-00-00-02");
		ac.setRfStatus(3);
		intent.putExtra("currSelDeviceID", 102);
		intent.putExtra("device", ac);
		return intent;
	}

	private static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	@Test
	public void firstLibrarySetupPicksBrandAndModelDownloadsAndOpensTheRemote() {
		GlobalModels.sysBrandList.getAcBrandList().clear();
		Intent start = bedroomAc(new Intent(context, ACGuideLibDowloadActivity.class));
		ACGuideLibDowloadActivity guide = Robolectric.buildActivity(ACGuideLibDowloadActivity.class, start).setup().get();
		waitForRequest("/get_ac_models_list_view");
		waitFor(() -> GlobalModels.sysBrandList.getAcBrandList().size() == 2);

		guide.findViewById(R.id.ac_guide_first_brand_rl).performClick();
		Intent brandRequest = shadowOf(guide).getNextStartedActivityForResult().intent;
		BrandSelectListActivity brands = Robolectric.buildActivity(BrandSelectListActivity.class, brandRequest).setup().get();
		waitFor(() -> texts(brands).contains("美的"));
		click((ListView) brands.findViewById(R.id.brand_select_lv), 0);
		shadowOf(guide).receiveResult(brandRequest, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
		assertTrue(texts(guide), texts(guide).contains("格力"));

		guide.findViewById(R.id.ac_guide_model_first_rl).performClick();
		Intent modelRequest = shadowOf(guide).getNextStartedActivityForResult().intent;
		ModelSelectListActivity models = Robolectric.buildActivity(ModelSelectListActivity.class, modelRequest).setup().get();
		assertTrue(texts(models), texts(models).contains("KFR-26GW"));
		click((ListView) models.findViewById(R.id.model_select_lv), 1);
		shadowOf(guide).receiveResult(modelRequest, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());

		guide.findViewById(R.id.ac_guide_first_next_txt).performClick();
		guide.findViewById(R.id.ac_guide_second_dowload_txt).performClick();
		waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/ac_device_init")
				&& "1".equals(r.params.get("action"))));
		waitForRequest("/ac_device_init");
		assertEquals("1", server.requests().stream().filter(r -> r.path.equals("/ac_device_init")).findFirst().get().params.get("brandId"));
		assertEquals("12", server.last("/ac_device_init").params.get("moduleId"));
		assertEquals("102", server.last("/ac_device_init").params.get("id"));

		guide.findViewById(R.id.ac_guide_third_to_control_txt).performClick();
		Intent control = shadowOf(guide).getNextStartedActivity();
		assertEquals(ACActivity.class.getName(), control.getComponent().getClassName());
		ACDevices ac = control.getParcelableExtra("device");
		assertEquals(1, ac.getInstructionType());
		assertEquals(12, ac.getModuleId());
	}

	private static Button button(Dialog dialog, String text) {
		return buttonIn(dialog.getWindow().getDecorView(), text);
	}

	private static Button buttonIn(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = buttonIn(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void autoMatchPollsUntilTheServerFindsModelsAndTheChosenOneIsDownloaded() {
		Intent start = bedroomAc(new Intent(context, ACGuideLibDowloadActivity.class));
		ACGuideLibDowloadActivity guide = Robolectric.buildActivity(ACGuideLibDowloadActivity.class, start).setup().get();
		guide.findViewById(R.id.ac_guide_first_brand_rl).performClick();
		Intent brandRequest = shadowOf(guide).getNextStartedActivityForResult().intent;
		BrandSelectListActivity brands = Robolectric.buildActivity(BrandSelectListActivity.class, brandRequest).setup().get();

		server.reply("/find_auto_match_brand", "{\"result\":2}");
		brands.findViewById(R.id.dont_no_brand).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitForRequest("/find_auto_match_brand");
		assertEquals("01-10-00-00-00-00-00-02", server.last("/begin_auto_match_brand").params.get("TId"));
		server.reply("/find_auto_match_brand", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView found = (ListView) dialog.findViewById(R.id.match_result_lv);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);

		// Cancelling and matching again lists the new matches only.
		button(dialog, "取消").performClick();
		waitForRequest("/cancel_ac_auto_match_brand");
		brands.findViewById(R.id.dont_no_brand).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		ListView foundAgain = (ListView) again.findViewById(R.id.match_result_lv);
		waitFor(() -> foundAgain.getAdapter() != null);
		assertEquals(2, foundAgain.getAdapter().getCount());

		// Confirming before a row is chosen keeps the dialog up and asks for a row.
		button(again, "确认").performClick();
		assertTrue(again.isShowing());
		click(foundAgain, 1);
		button(again, "确认").performClick();
		shadowOf(guide).receiveResult(brandRequest, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
		assertTrue(texts(guide), texts(guide).contains("KFR-35GW/BP"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor(() -> server.last("/ac_device_init") != null);
		assertEquals("2", server.last("/ac_device_init").params.get("brandId"));
		assertEquals("21", server.last("/ac_device_init").params.get("moduleId"));
	}
}
