/*
 * Builds relative paths by putting a fixed folder before a file name, so "dog.png" becomes
 * "images/normal/dog.png"; the private constructor keeps the class static-only.
 */
package com.dalriria.soundboard.data;

public class PathResolver {

    private PathResolver() {}

    public static String resolveNormalImagePath(String name) {
        return "images/normal/" + name;
    }

    public static String resolvePressedImagePath(String name) {
        return "images/pressed/" + name;
    }

    public static String resolveSoundPath(String name) {
        return "sounds/" + name;
    }

}
