package com.telmelio.timers4meplus.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the screens that are not started from the tab bar (AlertActivity,
 * PictureManager). They only use the plain Activity API, so this class adds nothing of its own;
 * being an AppCompatActivity, its subclasses need an AppCompat theme.
 */
public class BaseActivity extends AppCompatActivity {
}
