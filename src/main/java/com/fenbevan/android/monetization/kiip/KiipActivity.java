/*
 * Declares an empty concrete class that has no fields or methods.
 */
package com.fenbevan.android.monetization.kiip;

public class KiipActivity  {

}
