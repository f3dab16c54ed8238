/*
 * Decodes a bitmap from an app asset and returns null when the asset cannot be opened; the stream
 * is closed whether or not decoding succeeds.
 */
package com.dalriria.soundboard.utilities;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapFactoryUtilities
{
    private static final String TAG = "BitmapFactoryUtilities";

    private BitmapFactoryUtilities()
    {

    }

    public static Bitmap createBitmapFromAsset(AssetManager assets, String assetPath)
    {
        try
        {
            InputStream imageFileStream = assets.open(assetPath);

            try
            {
                // decodeStream returns null rather than throwing for data it cannot decode, so
                // callers get null for an undecodable asset as well as a missing one.
                return BitmapFactory.decodeStream(imageFileStream);
            }
            finally
            {
                try
                {
                    imageFileStream.close();
                }
                catch (IOException e)
                {
                    Log.w(TAG, "Failed to close image file", e);
                }
            }
        }
        catch (IOException e)
        {
            Log.w(TAG, "Failed to load image file from assets", e);

            return null;
        }
    }
}
