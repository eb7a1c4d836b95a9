/*
 * Supplies a grid of smiley pictures from the bundled asset folder smiles/base. The constructor
 * reads the file names once and stores each as "smile_" plus the name without its extension.
 * getView maps that entry back to the file, decodes the PNG and shows it in a 30 dp square cell.
 * Decoding happens on each bind, and the bitmap a reused cell showed before is recycled first to
 * limit memory use.
 */
package ru.evvalin.archmage.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.evvalin.components.deck.DeckController;
import ru.evvalin.lite.R;

public class SmileSelectorAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;

    /**
     * Entries in asset listing order, e.g. wink.png is kept as "smile_wink"; the list stays empty
     * if the folder cannot be listed.
     */
    private List smiles = new ArrayList();

    public SmileSelectorAdapter(Context context) {

        super();

        mInflater = LayoutInflater.from(context);
        this.context = context;

        String names[] = null;
        try {
            names = context.getResources().getAssets().list("smiles/base");
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                smiles.add("smile_" + name.substring(0, name.lastIndexOf('.')));
            }

        } catch (IOException e) {}
    }

    public int getCount() {
        return smiles.size();
    }

    public Object getItem(int position) {
        return smiles.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        String info = (String) getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.smileitem, null);
            // Cell size is 30 dp converted to pixels, and the column is made 5 px wider; parent
            // must be a GridView or the cast throws.
            int size = (int) DeckController.convertDpToPixel(30.0F);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(size, size);
            convertView.setLayoutParams(layoutParams);
            ((GridView) parent).setColumnWidth(size + 5);
            convertView.setTag(info);
        }

        try {

            // Text after the first underscore, e.g. "smile_wink" gives "wink".
            String name = (info.substring(info.indexOf("_") + 1));

            Drawable oldImage = ((ImageView) convertView).getDrawable();

            // free the bitmap of the recycled view before loading a new one
            if (oldImage != null && oldImage instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) oldImage;
                Bitmap b = bitmapDrawable.getBitmap();
                if( !b.isRecycled() ) {
                    bitmapDrawable.getBitmap().recycle();
                }
            }

            InputStream is = context.getResources().getAssets().open("smiles/base/" + name + ".png");
            Bitmap bm;
            try {
                bm = BitmapFactory.decodeStream(is);
            } finally {
                // The asset stream is closed even when decoding throws.
                is.close();
            }
            ((ImageView) convertView).setImageBitmap(bm);

            // Unless the tag already equals the position as text, e.g. "3" at position 3, it is
            // replaced by the bare smiley name.
            if (convertView.getTag() == null || !("" + position).equals(convertView.getTag().toString()))
                convertView.setTag(name);
        } catch (Exception e) {
        }

        // Any failure while loading is swallowed, and the cell is returned with whatever it
        // already showed.
        return convertView;
    }




}
