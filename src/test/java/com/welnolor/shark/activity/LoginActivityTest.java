package com.welnolor.shark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnolor.shark.BackendTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class LoginActivityTest extends BackendTestBase {

    @Test
    public void storedTokenLogsInByItself() throws Exception {
        signIn(TOKEN);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNotNull(home.getParcelableExtra("basic"));
    }
}
