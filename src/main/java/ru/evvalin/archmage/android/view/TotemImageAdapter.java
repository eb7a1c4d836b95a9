/*
 * Loads the file names in the "cardselect" asset folder once, at construction, and serves them as
 * square, stretched images for a gallery. Each name is kept without its last four characters, and
 * getView adds ".png" back to load the bitmap through PaintHelper. A view is built once and then
 * reused: the old bitmap is swapped and recycled only when the view is asked for a different
 * totem. The low-resolution flag from PaintHelper, read once in the constructor, picks the tile
 * size.
 */
package ru.evvalin.archmage.android.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.view.paint.PaintHelper;

/**
 * Adapter for totem selection.
 */
public class TotemImageAdapter extends BaseAdapter {

    private Context context;

    private boolean lowRes = false;

    private ArrayList<String> totemList = new ArrayList<String>();


    public TotemImageAdapter(Context context) {
        this.context = context;

        AssetManager am = context.getAssets();
        try {
            // If listing throws IOException, the list stays empty and getCount returns 0.
            String[] files = am.list("cardselect");

            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                // strip the ".png" extension
                file = file.substring(0, file.length() - 4);
                totemList.add(file);
            }
        } catch (IOException e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }

        if (PaintHelper.isLowResPaintHelper()) {
        	lowRes = true;
        }
    }


    @Override
    public int getCount() {
        return totemList.size();
    }


    @Override
    public Object getItem(int position) {
        return totemList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is the name's hash, so the same totem gets the same id on every call.
        return totemList.get(position).hashCode();
    }


    @Override
    public View getView(int i, View view, ViewGroup group) {
        String totem = totemList.get(i);
        if (view == null) {
            view = new ImageView(context);
            // Tiles are 45x45 px on low-resolution screens, otherwise 60x60.
            view.setLayoutParams(new Gallery.LayoutParams(lowRes ? 45 : 60, lowRes ? 45 : 60));
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            ((ImageView) view).setImageBitmap(PaintHelper.getBitmap("cardselect" + File.separator + totem + ".png",
                    context.getAssets(), false));
            // The tag records which totem the view's bitmap shows, so the reuse branch can tell
            // whether a reload is needed.
            view.setTag(totem);
        } else {

            if (!totem.equals(view.getTag())) {
                // The old drawable is taken before it is replaced, and its bitmap is recycled only
                // after the new one is set, so the view never shows a recycled bitmap.
                BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view).getDrawable();
                ((ImageView) view).setImageBitmap(PaintHelper.getBitmap("cardselect" + File.separator + totem + ".png",
                        context.getAssets(), false));

                if (!drawable.getBitmap().isRecycled()) {
                    drawable.getBitmap().recycle();
                }
            }
        }
        return view;
    }
}
