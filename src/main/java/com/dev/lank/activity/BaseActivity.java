package com.dev.lank.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompatActivity that the app's standalone screens extend.
 */
public class BaseActivity extends AppCompatActivity {
}
