/*
 * Declares an empty model class with no fields or methods.
 */
package com.belretra.viettelottcommons.resource;

public class ChargedResult {
}
