package com.skin.manager.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities; colours of the current skin come from SkinManager.
 */
public class SkinBaseFragmentActivity extends FragmentActivity {
}
