package com.tallatix.android.app.activity;

/**
 * The toolbar screens' base: the same activity as AhaBaseActionBarActivity under the name those
 * screens extend, so code that casts a toolbar screen to AhaBaseActionBarActivity still holds.
 */
public class AhaBaseToolBarActivity extends AhaBaseActionBarActivity {
}
