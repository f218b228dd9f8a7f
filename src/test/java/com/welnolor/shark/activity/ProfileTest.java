/*
 * Walks the profile screens with Robolectric against the backend from BackendTestBase: from the
 * home screen to the person info rows, the phone and gender editors, and logout. Result-returning
 * screens are built from the intent their caller recorded, and their result is handed back with
 * receiveResult, since Robolectric delivers none by itself. The third test makes io work run on
 * the clicking thread, so the absence of requests can be checked at once. resetRx runs after every
 * test, so that scheduler swap does not leak into later tests.
 */
package com.welnolor.shark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.util.ToastUtil;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ProfileTest extends BackendTestBase {

    @After
    public void resetRx() {
        // Undoes the io scheduler handler set in unchangedGenderAndBadPhoneSendNoRequest; without
        // it later tests in the same JVM would keep the trampoline.
        RxJavaPlugins.reset();
    }

    private static String text(Activity a, int id) {
        // Reads the text of a TextView by id from any activity, for the row assertions.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * For screens that close only after their request answers; passes waitUntil the activity's
     * finishing flag as the condition.
     */
    private void waitFinishing(final Activity a) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Person center -> info rows -> phone and gender editors -> logout. */
    @Test
    public void profileEditsAndLogout() throws Exception {
        signIn(TOKEN);
        // With a stored token LoginActivity starts the home screen during setup; that intent, with
        // its "basic" profile, is what HomeActivity is built from next.
        Robolectric.buildActivity(LoginActivity.class).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity()).setup().get();
        assertEquals("鲨鲨同学", text(home, R.id.user_name_tv));
        assertEquals("U20170001", text(home, R.id.user_id_tx));
        assertEquals("当前版本 1.0", text(home, R.id.cur_version_name_tv));
        home.findViewById(R.id.account_ll).performClick();

        final PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The phone row is filled only after a request answers, so the test waits for it before
        // reading the other rows.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(info, R.id.person_phone_number_tv).equals("13800138000");
            }
        });
        assertEquals("王小鲨", text(info, R.id.person_nickname_tv));
        assertEquals("shark_wx", text(info, R.id.person_wechat_tv));
        assertEquals("学号： U20170001", text(info, R.id.person_id_tv));
        assertEquals("男", text(info, R.id.person_gender_tv));

        // phone: PUT account/privacy, RESULT_OK with the new number, the row follows
        info.findViewById(R.id.person_phone_number_ll).performClick();
        // The recorded intent is kept because receiveResult below needs the same intent to route
        // the answer back to onActivityResult.
        ShadowActivity.IntentForResult phone = shadowOf(info).getNextStartedActivityForResult();
        ModifyInfoModelActivity modify = Robolectric.buildActivity(ModifyInfoModelActivity.class, phone.intent).setup().get();
        assertEquals("13800138000", text(modify, R.id.modify_content_et));
        ((EditText) modify.findViewById(R.id.modify_content_et)).setText("13900139000");
        modify.findViewById(R.id.modify_save_btn).performClick();
        waitFinishing(modify);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // The new number must be stored under privacy.phoneNumber of the first account.
        assertEquals("13900139000", backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("privacy").get("phoneNumber").getAsString());
        // The editor's result intent is delivered to the info screen by hand, since the two
        // activities were built separately.
        shadowOf(info).receiveResult(phone.intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("13900139000", text(info, R.id.person_phone_number_tv));

        // gender: PUT account, GET account then answers the new one
        info.findViewById(R.id.person_gender_ll).performClick();
        ShadowActivity.IntentForResult gender = shadowOf(info).getNextStartedActivityForResult();
        GenderSelectActivity select = Robolectric.buildActivity(GenderSelectActivity.class, gender.intent).setup().get();
        select.findViewById(R.id.female_ll).performClick();
        select.findViewById(R.id.save_actionbar).performClick();
        waitFinishing(select);
        // Reads the gender straight from the backend: picking the female row stores sex 2, and the
        // row then shows 女.
        assertEquals(2, Api.INSTANCE.getApiService().getPersonBasicInfo(TOKEN).blockingFirst().getData().getSex());
        shadowOf(info).receiveResult(gender.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("女", text(info, R.id.person_gender_tv));

        info.findViewById(R.id.person_logout_btn).performClick();
        // Logout clears the token to the empty string, finishes the info screen and starts
        // LoginActivity.
        assertEquals("", SharedPreferencesMgr.getToken(app));
        assertTrue(info.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /** Without the home screen's profile the gender row opens on unknown, and saving returns. */
    @Test
    public void genderEditsWithoutCachedProfile() throws Exception {
        signIn(TOKEN);
        // Clears the profile that HomeActivity holds statically, so the info screen has no gender
        // to pass and sends 0 as the GENDER extra.
        HomeActivity.setPersonBasicInfo(null);
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        info.findViewById(R.id.person_gender_ll).performClick();
        Intent gender = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(0, gender.getIntExtra(GenderSelectActivity.GENDER, -1));

        GenderSelectActivity select = Robolectric.buildActivity(GenderSelectActivity.class, gender).setup().get();
        select.findViewById(R.id.male_ll).performClick();
        select.findViewById(R.id.save_actionbar).performClick();
        waitFinishing(select);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Picking the male row returns sex 1 in the result intent, even though no cached profile
        // existed.
        assertEquals(1, shadowOf(select).getResultIntent().getIntExtra("sex", -1));
    }

    /** An unchanged gender and a malformed phone number send nothing. */
    @Test
    public void unchangedGenderAndBadPhoneSendNoRequest() throws Exception {
        // a request would run at once, on the click
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                // trampoline runs io work on the calling thread, so a request sent by a click
                // would already appear in backend.requests by the last assertion, with no waiting.
                return Schedulers.trampoline();
            }
        });
        signIn(TOKEN);
        GenderSelectActivity select = Robolectric.buildActivity(GenderSelectActivity.class,
                new Intent(app, GenderSelectActivity.class).putExtra(GenderSelectActivity.GENDER, 1)).setup().get();
        select.findViewById(R.id.female_ll).performClick();
        select.findViewById(R.id.male_ll).performClick();
        select.findViewById(R.id.save_actionbar).performClick();
        assertFalse(select.isFinishing());

        ModifyInfoModelActivity modify = Robolectric.buildActivity(ModifyInfoModelActivity.class,
                new Intent(app, ModifyInfoModelActivity.class).putExtra("modify_type", 2).putExtra("modify_content", "1380013800a")).setup().get();
        modify.findViewById(R.id.modify_save_btn).performClick();
        assertEquals(ToastUtil.MSG_PHONE_NUMBER_ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(backend.requests().isEmpty());
    }
}
