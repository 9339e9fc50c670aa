/*
 * Declares an empty class with no fields or methods.
 */
package com.priralio.ltealive;

public class PlaceholderActivity {

}
