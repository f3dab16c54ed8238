/*
 * Fills a list with rows that promote other apps. Each row shows a model's name and a remotely
 * loaded image, and its button opens the model's store link. getView recycles row views but
 * rebinds the text, click handler and image on every call, so a reused row never keeps another
 * app's data. Images load through Universal Image Loader, using display options shared from the
 * application class.
 */
package com.dalriria.soundboard.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalriria.soundboard.R;
import com.dalriria.soundboard.SoundboardApplication;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsAdapter extends BaseAdapter
{
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The constructor replaces this empty list with the caller's list by reference, so later
     * changes to that list appear after notifyDataSetChanged.
     */
    private List<MoreAppsModel> appsList = new ArrayList<>();
    private Context _activity;
    private LayoutInflater inflater;

    public MoreAppsAdapter(Context context, List<MoreAppsModel> appsList)
    {
        _activity = context;
        this.appsList = appsList;
        // The loader singleton needs a configuration before displayImage can run; this gives it
        // the default one built from the context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return appsList.size();
    }

    @Override
    public Object getItem(int location)
    {
        return appsList.get(location);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id follows the slot, not the app, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.layout_item_moreapps, null);

        final MoreAppsModel apps = appsList.get(position);

        final ImageView imageView = convertView
                .findViewById(R.id.imageView);

        TextView txtViewName = convertView
                .findViewById(R.id.textView);

        txtViewName.setText(apps.name);

        View viewButton = convertView.findViewById(R.id.viewButton);

        // A new listener is set on each bind and captures this position's model, so a recycled row
        // opens the right link.
        viewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apps.storeLink));

                _activity.startActivity(intent);
            }
        });

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageLoader.displayImage(apps.imageUrl, imageView, SoundboardApplication.imgDisplayOptions,
                new SimpleImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        // Clearing the image as loading starts stops a recycled row from briefly
                        // showing the previous app's picture.
                        imageView.setImageResource(android.R.color.transparent);
                        super.onLoadingStarted(imageUri, view);
                    }
                });


        return convertView;
    }


}
