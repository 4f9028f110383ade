package com.talmeria.main.zmit2.manager;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens that hold fragments, as MBaseActivity is of the others.
 */
public class MBaseFragmentActivity extends FragmentActivity {
}
