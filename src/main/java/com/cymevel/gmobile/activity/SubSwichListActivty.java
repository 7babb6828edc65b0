/*
 * Empty activity that adds nothing to BaseActivity.
 */
package com.cymevel.gmobile.activity;

public class SubSwichListActivty extends BaseActivity {
}
