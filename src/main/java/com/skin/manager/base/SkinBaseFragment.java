package com.skin.manager.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; colours of the current skin come from SkinManager.
 */
public class SkinBaseFragment extends Fragment {
}
