package com.nortanix.sampleit.activity;

/**
 * Base of the app's main screen.
 */
public abstract class ElnotecActivity extends BaseActivity {
}
