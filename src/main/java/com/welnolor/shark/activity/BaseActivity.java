package com.welnolor.shark.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welnolor.shark.util.ActivityManagerUtil;

/**
 * Base of the app's screens: each keeps itself in ActivityManagerUtil while it lives.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerUtil.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerUtil.remove(this);
    }
}
