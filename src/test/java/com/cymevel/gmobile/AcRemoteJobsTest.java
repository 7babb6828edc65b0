/*
 * Drives the air-conditioner library screens under Robolectric: the download guide, the brand and
 * model pickers, the auto-match dialog, the custom-brand editor and instruction learning.
 * Robolectric only records the intents a screen starts, so each test builds the next activity from
 * the recorded intent and passes its result back with receiveResult. Requests go out on background
 * threads, so the tests wait for them with waitFor or waitForRequest and then check the form
 * parameters the server recorded. Polls and countdowns run on the main looper's clock, which the
 * tests move forward with idleFor.
 */
package com.cymevel.gmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cymevel.gmobile.activity.ACActivity;
import com.cymevel.gmobile.activity.ACEditCustomBrandActivity;
import com.cymevel.gmobile.activity.ACEditStudyInsListActivity;
import com.cymevel.gmobile.activity.ACGuideLibDowloadActivity;
import com.cymevel.gmobile.activity.BrandSelectListActivity;
import com.cymevel.gmobile.activity.InsStudyDialogActivity;
import com.cymevel.gmobile.activity.ModelSelectListActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.GlobalModels;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AcRemoteJobsTest extends AppTestSupport {

	@Before
	public void logIn() {
		// Runs before every test, so each test starts logged in to gateway g0001 through
		// MyApplication's static login info.
		MyApplication.loginInfo.setGid("g0001");
	}

	/** The bedroom AC (102) as SmartUpFragment hands it on: no library yet (instructionType 0). */
	private static Intent bedroomAc(Intent intent) {
		ACDevices ac = new ACDevices();
		ac.setId(102);
		ac.setType(1);
		ac.setName("卧室空调");
		// Later tests expect this terminal id to be sent as TId to /begin_auto_match_brand and as
		// tId to /get_ac_ins_list_view.
		ac.settId("01-10-00-00-00-00-00-02");
		ac.setRfStatus(3);
		// Both the numeric id and the parcelled device go in the intent, because the screens under
		// test get both.
		intent.putExtra("currSelDeviceID", 102);
		intent.putExtra("device", ac);
		return intent;
	}

	private static void click(ListView list, int position) {
		// Calls the list's item-click listener with a null view, so only the position matters; the
		// position is also passed as the row id.
		list.performItemClick(null, position, position);
	}

	@Test
	public void firstLibrarySetupPicksBrandAndModelDownloadsAndOpensTheRemote() {
		// Empties the cached system brand list, so the size check below only passes once the guide
		// has loaded the brands again, not with a list left over from an earlier test.
		GlobalModels.sysBrandList.getAcBrandList().clear();
		Intent start = bedroomAc(new Intent(context, ACGuideLibDowloadActivity.class));
		ACGuideLibDowloadActivity guide = Robolectric.buildActivity(ACGuideLibDowloadActivity.class, start).setup().get();
		waitForRequest("/get_ac_models_list_view");
		// Waits until the reply has been parsed into two system brands, not just until the request
		// was sent.
		waitFor(() -> GlobalModels.sysBrandList.getAcBrandList().size() == 2);

		guide.findViewById(R.id.ac_guide_first_brand_rl).performClick();
		// The picker is started for a result, so the test builds it from the recorded intent and
		// later hands its result back to the guide.
		Intent brandRequest = shadowOf(guide).getNextStartedActivityForResult().intent;
		BrandSelectListActivity brands = Robolectric.buildActivity(BrandSelectListActivity.class, brandRequest).setup().get();
		waitFor(() -> texts(brands).contains("美的"));
		// Row 0 is the brand the guide is expected to show next, and the first /ac_device_init
		// later sends it as brandId 1.
		click((ListView) brands.findViewById(R.id.brand_select_lv), 0);
		shadowOf(guide).receiveResult(brandRequest, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
		assertTrue(texts(guide), texts(guide).contains("格力"));

		guide.findViewById(R.id.ac_guide_model_first_rl).performClick();
		Intent modelRequest = shadowOf(guide).getNextStartedActivityForResult().intent;
		ModelSelectListActivity models = Robolectric.buildActivity(ModelSelectListActivity.class, modelRequest).setup().get();
		assertTrue(texts(models), texts(models).contains("KFR-26GW"));
		// Row 1 is the model that the download later sends as moduleId 12.
		click((ListView) models.findViewById(R.id.model_select_lv), 1);
		shadowOf(guide).receiveResult(modelRequest, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());

		// Moves from step one to the download step and starts the download.
		guide.findViewById(R.id.ac_guide_first_next_txt).performClick();
		guide.findViewById(R.id.ac_guide_second_dowload_txt).performClick();
		// Waits for a progress query (action 1), which shows that the download request before it
		// was answered.
		waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/ac_device_init")
				&& "1".equals(r.params.get("action"))));
		waitForRequest("/ac_device_init");
		// The first /ac_device_init carries the chosen brand. The last one, a progress query,
		// carries model 12 and device 102.
		assertEquals("1", server.requests().stream().filter(r -> r.path.equals("/ac_device_init")).findFirst().get().params.get("brandId"));
		assertEquals("12", server.last("/ac_device_init").params.get("moduleId"));
		assertEquals("102", server.last("/ac_device_init").params.get("id"));

		guide.findViewById(R.id.ac_guide_third_to_control_txt).performClick();
		Intent control = shadowOf(guide).getNextStartedActivity();
		assertEquals(ACActivity.class.getName(), control.getComponent().getClassName());
		ACDevices ac = control.getParcelableExtra("device");
		// The device arrived with instructionType 0. After a system-library download it is 1; the
		// custom-brand test below expects 2.
		assertEquals(1, ac.getInstructionType());
		assertEquals(12, ac.getModuleId());
		ACActivity remote = Robolectric.buildActivity(ACActivity.class, control).setup().get();
		assertTrue(texts(remote), texts(remote).contains("卧室空调"));
	}

	@Test
	public void autoMatchPollsUntilTheServerFindsModelsAndTheChosenOneIsDownloaded() {
		Intent start = bedroomAc(new Intent(context, ACGuideLibDowloadActivity.class));
		ACGuideLibDowloadActivity guide = Robolectric.buildActivity(ACGuideLibDowloadActivity.class, start).setup().get();
		guide.findViewById(R.id.ac_guide_first_brand_rl).performClick();
		Intent brandRequest = shadowOf(guide).getNextStartedActivityForResult().intent;
		BrandSelectListActivity brands = Robolectric.buildActivity(BrandSelectListActivity.class, brandRequest).setup().get();

		// While /find_auto_match_brand answers result 2, no match has been found and the dialog
		// keeps polling.
		server.reply("/find_auto_match_brand", "{\"result\":2}");
		brands.findViewById(R.id.dont_no_brand).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitForRequest("/find_auto_match_brand");
		// Opening the dialog has already begun a match for this device's terminal.
		assertEquals("01-10-00-00-00-00-00-02", server.last("/begin_auto_match_brand").params.get("TId"));
		// Drops the result-2 reply, so the next poll is expected to return matches.
		server.reply("/find_auto_match_brand", null);
		// Polls run once a second on the looper clock; one second fires the next poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView found = (ListView) dialog.findViewById(R.id.match_result_lv);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);

		// Cancelling and matching again lists the new matches only.
		button(dialog.getWindow().getDecorView(), "取消").performClick();
		waitForRequest("/cancel_ac_auto_match_brand");
		// Starting again after the cancel must show only the two new matches (checked below), not
		// four.
		brands.findViewById(R.id.dont_no_brand).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		ListView foundAgain = (ListView) again.findViewById(R.id.match_result_lv);
		waitFor(() -> foundAgain.getAdapter() != null);
		assertEquals(2, foundAgain.getAdapter().getCount());

		// Confirming before a row is chosen keeps the dialog up and asks for a row.
		button(again.getWindow().getDecorView(), "确认").performClick();
		// Confirming with no row chosen must leave the dialog open.
		assertTrue(again.isShowing());
		click(foundAgain, 1);
		button(again.getWindow().getDecorView(), "确认").performClick();
		shadowOf(guide).receiveResult(brandRequest, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
		// The guide now shows the matched model. Nothing is clicked after this, so the download
		// below starts on its own once the looper has moved 200 ms.
		assertTrue(texts(guide), texts(guide).contains("KFR-35GW/BP"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor(() -> server.last("/ac_device_init") != null);
		// The second match row maps to brand 2 and model 21.
		assertEquals("2", server.last("/ac_device_init").params.get("brandId"));
		assertEquals("21", server.last("/ac_device_init").params.get("moduleId"));
	}

	/** Nine seconds on the looper's clock, while replies on their way have time to land. */
	private static void idleAWhile() {
		// Each simulated second is followed by a real 100 ms sleep, so that replies still on their
		// way from background threads are delivered before the next tick.
		for (int i = 0; i < 9; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private long progressQueries() {
		// Counts the progress queries (action 1) sent to /ac_device_init over the whole test.
		return server.requests().stream().filter(r -> r.path.equals("/ac_device_init") && "1".equals(r.params.get("action"))).count();
	}

	@Test
	public void downloadPollingAndCountdownEndWhenAQueryFailsOrTheGuideIsLeft() {
		Intent start = bedroomAc(new Intent(context, ACGuideLibDowloadActivity.class));
		ACGuideLibDowloadActivity guide = Robolectric.buildActivity(ACGuideLibDowloadActivity.class, start).setup().get();
		// A result of 1 with progress 40 means the download is still running, so the screen
		// queries again.
		server.reply("/ac_device_init", "{\"result\":1,\"progress\":40}");
		guide.findViewById(R.id.ac_guide_second_dowload_txt).performClick();
		waitFor(() -> progressQueries() == 1);
		waitForRequest("/ac_device_init");
		server.reply("/ac_device_init", "{\"result\":0}");
		// Three seconds of looper time are enough for the next progress query. The reply to it is
		// result 0, a failure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> progressQueries() == 2);
		waitForRequest("/ac_device_init");
		idleAWhile();
		// After the failed query no further queries follow, even over nine more seconds.
		assertEquals(2, progressQueries());

		// downloaded: the action bar's back button stops the countdown to the control screen
		server.reply("/ac_device_init", null);
		guide.findViewById(R.id.ac_guide_second_dowload_txt).performClick();
		waitFor(() -> progressQueries() == 3);
		waitForRequest("/ac_device_init");
		((ViewGroup) guide.findViewById(R.id.gd_action_bar)).getChildAt(0).performClick();
		// Fifteen seconds is longer than the countdown, so no control screen opening means the
		// countdown was stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertNull(shadowOf(guide).getNextStartedActivity());

		// left during the download: no more queries
		ActivityController<ACGuideLibDowloadActivity> left = Robolectric.buildActivity(ACGuideLibDowloadActivity.class, start).setup();
		server.reply("/ac_device_init", "{\"result\":1,\"progress\":40}");
		left.get().findViewById(R.id.ac_guide_second_dowload_txt).performClick();
		waitFor(() -> progressQueries() == 4);
		waitForRequest("/ac_device_init");
		left.pause().stop().destroy();
		idleAWhile();
		// Destroying the screen stopped the polling: the count stays at 4 over nine more seconds.
		assertEquals(4, progressQueries());
	}

	@Test
	public void autoMatchThatTimedOutIsStartedAgain() {
		Intent start = bedroomAc(new Intent(context, ACGuideLibDowloadActivity.class));
		ACGuideLibDowloadActivity guide = Robolectric.buildActivity(ACGuideLibDowloadActivity.class, start).setup().get();
		guide.findViewById(R.id.ac_guide_first_brand_rl).performClick();
		BrandSelectListActivity brands = Robolectric.buildActivity(BrandSelectListActivity.class,
				shadowOf(guide).getNextStartedActivityForResult().intent).setup().get();
		// A result of 2 keeps every poll unmatched until the dialog gives up.
		server.reply("/find_auto_match_brand", "{\"result\":2}");
		brands.findViewById(R.id.dont_no_brand).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// One poll a second; the 26th without a match ends in a timeout.
		for (int i = 0; i < 30 && !texts(dialog).contains("自动匹配超时."); i++) {
			waitForRequest("/find_auto_match_brand");
			server.clear();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Rematching starts a new auto match with /begin_auto_match_brand.
		button(dialog, "重新匹配").performClick();
		waitForRequest("/begin_auto_match_brand");
	}

	@Test
	public void customBrandModelIsLearnedInstructionByInstruction() {
		// The user's brand 3 has one model (31) with nothing learned yet.
		server.reply("/get_ac_models_list_view", "{\"result\":1,\"sysAcModules\":[{\"id\":11,\"name\":\"KFR-35GW\"}],"
				+ "\"userAcModules\":[{\"id\":31,\"name\":\"自定义型号\",\"totalInstruct\":0}],"
				+ "\"sysAcBrands\":[{\"id\":1,\"name\":\"格力\",\"modules\":[11]}],"
				+ "\"userAcBrands\":[{\"id\":3,\"name\":\"我的空调\",\"modules\":[31]}]}");
		Intent start = bedroomAc(new Intent(context, ACGuideLibDowloadActivity.class));
		ACGuideLibDowloadActivity guide = Robolectric.buildActivity(ACGuideLibDowloadActivity.class, start).setup().get();
		// Waits until both the brand list and the model's instruction count have been parsed from
		// the reply.
		waitFor(() -> GlobalModels.userBrandList.getAcBrandList().size() == 1
				&& GlobalModels.userModuleList.findById(31).getTotalInstruct() == 0);
		guide.findViewById(R.id.ac_guide_first_brand_rl).performClick();
		BrandSelectListActivity brands = Robolectric.buildActivity(BrandSelectListActivity.class,
				shadowOf(guide).getNextStartedActivityForResult().intent).setup().get();
		// A custom brand row opens the custom-brand editor with a plain start, not for a result.
		click((ListView) brands.findViewById(R.id.custom_brand_select_lv), 0);

		Intent customRequest = shadowOf(brands).getNextStartedActivity();
		ACEditCustomBrandActivity custom = Robolectric.buildActivity(ACEditCustomBrandActivity.class, customRequest).setup().get();
		assertTrue(texts(custom), texts(custom).contains("自定义型号"));
		click((ListView) custom.findViewById(R.id.mylist), 0);

		// A model row opens its instruction list for a result.
		Intent listRequest = shadowOf(custom).getNextStartedActivityForResult().intent;
		ACEditStudyInsListActivity list = Robolectric.buildActivity(ACEditStudyInsListActivity.class, listRequest).setup().get();
		waitForRequest("/get_ac_ins_list_view");
		assertEquals("31", server.last("/get_ac_ins_list_view").params.get("moduleId"));
		assertTrue(texts(list), texts(list).contains("除湿"));

		// Long press on a learned row deletes it.
		ListView rows = (ListView) list.findViewById(R.id.mylist);
		// Calls the long-click listener directly on the row at position 4 and confirms the dialog
		// that follows.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 4, 4);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRequest("/ac_ins_del");
		// Instruction 505 is deleted on the server, and its row disappears from the list.
		assertEquals("505", server.last("/ac_ins_del").params.get("id"));
		assertTrue(texts(list), !texts(list).contains("除湿"));

		// The add item learns a new instruction: add, learn, poll the status, verify.
		clickActionItem(list, "add");
		Intent studyRequest = shadowOf(list).getNextStartedActivityForResult().intent;
		InsStudyDialogActivity study = Robolectric.buildActivity(InsStudyDialogActivity.class, studyRequest).setup().get();
		// This run-mode choice is sent as runMode 3 in /ac_ins_add.
		study.findViewById(R.id.l_run3).performClick();
		study.findViewById(R.id.ac_guide_study_first_next_txt).performClick();
		study.findViewById(R.id.ac_guide_study_seconds_next_txt).performClick();
		study.findViewById(R.id.ac_guide_study_start_img).performClick();
		waitForRequest("/ac_ins_add");
		assertEquals("31", server.last("/ac_ins_add").params.get("moduleId"));
		assertEquals("3", server.last("/ac_ins_add").params.get("runMode"));
		waitForRequest("/ac_ins_study_save");
		// The id 506 that learning saves comes from the server's reply to /ac_ins_add.
		assertEquals("506", server.last("/ac_ins_study_save").params.get("id"));
		// Moves the clock 100 ms so the first study-status poll runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitForRequest("/ac_ins_study_status_view");
		assertEquals("506", server.last("/ac_ins_study_status_view").params.get("studyId"));
		// The default status reply is taken as success, and the screen shows the success toast.
		assertEquals("指令学习成功!", ShadowToast.getTextOfLatestToast());
		study.findViewById(R.id.ac_guide_study_fourth_img).performClick();
		waitForRequest("/ac_ins_study_validate");
		assertEquals("506", server.last("/ac_ins_study_validate").params.get("studyId"));
		// Confirming after validation closes the screen with RESULT_OK for the instruction list.
		study.findViewById(R.id.ac_guide_study_fourth_comfire_txt).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(study).getResultCode());
	}

	@Test
	public void customBrandScreenAddsAModelForLearningAndDeletesOne() {
		// The brand lists are those the library screen loaded.
		Robolectric.buildActivity(ACGuideLibDowloadActivity.class, bedroomAc(new Intent(context, ACGuideLibDowloadActivity.class))).setup();
		waitFor(() -> GlobalModels.userModuleList.findById(31) != null);
		Intent start = bedroomAc(new Intent(context, ACEditCustomBrandActivity.class)).putExtra("sbrandid", 3);
		ACEditCustomBrandActivity custom = Robolectric.buildActivity(ACEditCustomBrandActivity.class, start).setup().get();

		// The reply the screen reloads after the save: brand 3 now also has model 32.
		server.reply("/get_ac_models_list_view", "{\"result\":1,\"userAcModules\":[{\"id\":31,\"name\":\"自定义型号\","
				+ "\"totalInstruct\":4},{\"id\":32,\"name\":\"卧室款\"}],\"userAcBrands\":[{\"id\":3,\"name\":\"我的空调\","
				+ "\"modules\":[31,32]}]}");
		clickActionItem(custom, "add");
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.txt_brand)).setText("我的空调");
		((EditText) add.findViewById(R.id.txt_model)).setText("卧室款");
		button(add.getWindow().getDecorView(), context.getString(R.string.g_ok)).performClick();
		waitForRequest("/save_ac_brand_model");
		assertEquals("卧室款", server.last("/save_ac_brand_model").params.get("moduleName"));
		Intent listRequest = shadowOf(custom).getNextStartedActivityForResult().intent;
		// The newly saved model 32 is opened straight away for learning.
		assertEquals(32, listRequest.getIntExtra("modelID", 0));
		Robolectric.buildActivity(ACEditStudyInsListActivity.class, listRequest).setup();
		waitForRequest("/get_ac_ins_list_view");
		assertEquals("01-10-00-00-00-00-00-02", server.last("/get_ac_ins_list_view").params.get("tId"));
		waitFor(() -> texts(custom).contains("卧室款"));

		ListView models = (ListView) custom.findViewById(R.id.mylist);
		// Builds row 0 (model 31) through the adapter, because the long-click listener is called
		// with a real row view.
		View row = models.getAdapter().getView(0, null, models);
		models.getOnItemLongClickListener().onItemLongClick(models, row, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for a /save_ac_brand_model with action 2, the deletion, which is sent after the
		// add.
		waitFor(() -> "2".equals(server.last("/save_ac_brand_model").params.get("action")));
		assertEquals("01-10-00-00-00-00-00-02", server.last("/save_ac_brand_model").params.get("tId"));
		assertEquals("31", server.last("/save_ac_brand_model").params.get("moduleId"));
	}

	@Test
	public void learningThatTheGatewayNeverConfirmsEndsInATimeout() {
		// Every status poll answers result 0, so learning is never confirmed.
		server.reply("/ac_ins_study_status_view", "{\"result\":0}");
		// Opens the learning screen directly, with the extras the instruction list would pass.
		Intent start = bedroomAc(new Intent(context, InsStudyDialogActivity.class))
				.putExtra("position", 5).putExtra("currInsModelId", 31).putExtra("action", 0);
		InsStudyDialogActivity study = Robolectric.buildActivity(InsStudyDialogActivity.class, start).setup().get();
		study.findViewById(R.id.ac_guide_study_first_next_txt).performClick();
		study.findViewById(R.id.ac_guide_study_seconds_next_txt).performClick();
		study.findViewById(R.id.ac_guide_study_start_img).performClick();
		waitForRequest("/ac_ins_study_save");
		// Each 500 ms of looper time lets one status poll run. The cap of 40 bounds the test at 20
		// s of clock time.
		for (int i = 0; i < 40 && server.last("/ins_record_timeout") == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			waitForRequest("/ac_ins_study_status_view");
		}
		waitForRequest("/ins_record_timeout");
		assertEquals("506", server.last("/ins_record_timeout").params.get("studyId"));
		assertEquals("学习超时", ShadowToast.getTextOfLatestToast());
		long polls = server.requests().stream().filter(r -> r.path.equals("/ac_ins_study_status_view")).count();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three more seconds bring no more polls, so the timeout ended the polling.
		assertEquals(polls, server.requests().stream().filter(r -> r.path.equals("/ac_ins_study_status_view")).count());
	}

	@Test
	public void aDownloadedCustomBrandOpensTheRemoteOnTheCustomLibrary() throws Exception {
		// the brand lists an unknown model (32) before its learned one (31)
		server.reply("/get_ac_models_list_view", new String(Files.readAllBytes(Paths.get("stubs/server/data/get_ac_models_list_view.json")), "UTF-8")
				.replaceFirst("\\[\\s*31\\s*\\]", "[32, 31]"));
		ACGuideLibDowloadActivity guide = Robolectric.buildActivity(ACGuideLibDowloadActivity.class,
				bedroomAc(new Intent(context, ACGuideLibDowloadActivity.class))).setup().get();
		waitForRequest("/get_ac_models_list_view");
		// Waits until the custom brand and its learned model 31 (totalInstruct above 0) have been
		// loaded.
		waitFor(() -> GlobalModels.userBrandList.findById(3) != null && GlobalModels.userModuleList.findById(31) != null
				&& GlobalModels.userModuleList.findById(31).getTotalInstruct() > 0);
		guide.findViewById(R.id.ac_guide_first_brand_rl).performClick();
		Intent brandRequest = shadowOf(guide).getNextStartedActivityForResult().intent;
		BrandSelectListActivity brands = Robolectric.buildActivity(BrandSelectListActivity.class, brandRequest).setup().get();
		// Picking a custom brand row here returns a result directly, without opening the editor.
		click((ListView) brands.findViewById(R.id.custom_brand_select_lv), 0);
		shadowOf(guide).receiveResult(brandRequest, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());

		guide.findViewById(R.id.ac_guide_first_next_txt).performClick();
		guide.findViewById(R.id.ac_guide_second_dowload_txt).performClick();
		waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/ac_device_init")
				&& "1".equals(r.params.get("action"))));
		waitForRequest("/ac_device_init");
		assertEquals("3", server.last("/ac_device_init").params.get("brandId"));
		// The unknown model 32 is skipped, and the learned model 31 is downloaded.
		assertEquals("31", server.last("/ac_device_init").params.get("moduleId"));
		guide.findViewById(R.id.ac_guide_third_to_control_txt).performClick();
		ACDevices ac = shadowOf(guide).getNextStartedActivity().getParcelableExtra("device");
		// Downloading a custom library sets instructionType 2.
		assertEquals(2, ac.getInstructionType());
	}
}
