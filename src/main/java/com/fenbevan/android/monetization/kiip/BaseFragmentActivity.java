/*
 * Declares an empty abstract class that has no members or behavior.
 */
package com.fenbevan.android.monetization.kiip;

public abstract class BaseFragmentActivity {

}
