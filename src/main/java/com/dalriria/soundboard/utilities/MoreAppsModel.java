/*
 * A plain holder for one promoted app: display name, image URL and store link.
 */
package com.dalriria.soundboard.utilities;

public class MoreAppsModel
{
    public String storeLink;
    public String imageUrl;
    public String name;
}
