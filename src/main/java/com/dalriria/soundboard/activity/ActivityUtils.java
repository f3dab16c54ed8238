/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalriria.soundboard.activity;

public final class ActivityUtils {
}
