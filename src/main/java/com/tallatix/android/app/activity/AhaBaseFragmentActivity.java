package com.tallatix.android.app.activity;

/**
 * Base of the Honda sign-in screens: the same activity as AhaBaseActionBarActivity, with its
 * delegate, under the name those screens extend.
 */
public class AhaBaseFragmentActivity extends AhaBaseActionBarActivity {
}
