/*
 * An Item subtype that adds nothing to the inherited int value.
 */
package com.garbenex.night;

public class DefaultItem extends Item {
}
