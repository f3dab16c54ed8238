package com.dalriria.soundboard.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Resource-Class provides functions of getting files either from the assets
 * or from the app's files directory
 */

public class Resource {

    private static Resource instance;
    private Context mContext;


    private Resource(Context context) {
        // Holds the application context, so the singleton does not keep an Activity alive.
        this.mContext = context.getApplicationContext();
    }


    /**
     * <p>
     * getDocFile
     * <pre>
     *     Opens the given file either from the app's "100Buttons" files directory or from
     *     the "images/normal/" assets folder and copies it to the shareFile
     *     directory in our app's external storage, in order to be opened via some other app
     * </pre>
     * </p>
     *
     * @param asset_name Name of the file to copy
     * @return File object for the copy, null if the source could not be opened
     */
    public File getDocFile(String asset_name, Boolean isFromSDCard, Boolean isFromNetwork) {
        File mFile = null;

        AssetManager am = mContext.getResources().getAssets();
        InputStream inputStream = null;
        try {
            // true reads from the internal filesDir/100Buttons folder; false reads from the
            // bundled assets.
            if (isFromSDCard) {
                String mPath = mContext.getFilesDir().toString() + "/100Buttons/" + asset_name;
                inputStream = new FileInputStream(mPath);

            } else {
                inputStream = am.open("images/normal/" + asset_name);
            }
            // The copy goes to external storage so that another app can open it. For example,
            // "a.png" becomes <external>/android/data/<package>/shareFile/a.png.
            String mNewPath = Environment.getExternalStorageDirectory() + "/android/data/" + mContext.getPackageName() +
                    "/shareFile/";
            File folder = new File(mNewPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            mFile = new File(mNewPath + asset_name);
            // An existing copy is overwritten, because copyFile opens a FileOutputStream that
            // truncates it.
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
            copyFile(inputStream, mFile);

        } catch (IOException e) {
            // The return value is null only if the failure happens before mFile is assigned, which
            // covers a source that cannot be opened. A later failure returns a File that may be
            // empty or partly written.
            e.printStackTrace();
            // copyFile closes the source; a failure before it runs closes it here.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        }
        return mFile;
    }

    /**
     * <p>Copies given stream into a file</p>
     *
     * @param mInput  Input Stream
     * @param mOutput Destination file
     */
    public static void copyFile(InputStream mInput, File mOutput) throws IOException {

        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            bufferedInputStream = new BufferedInputStream(mInput);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(mOutput));
            byte[] buffer = new byte[5 * 1024];
            int len;
            // The loop reads until end of stream (-1), so reads of 0 bytes do not stop it early.
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, len);
            }
            bufferedOutputStream.flush();

        } finally {
            // Closing the buffered wrapper also closes the caller's mInput.
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();


            }
        }

    }

    /**
     * <p>Gives a Singleton instance of this class, If no instance exists then new instance is created</p>
     *
     * @param context
     * @return Instance of This class
     */
    public static Resource getInstance(Context context) {
        // Only the first caller's context is used; later calls ignore their argument.
        if (instance == null) {
            instance = new Resource(context);
        }
        return instance;

    }

}
