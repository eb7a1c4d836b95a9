/*
 * Supplies gallery cells for totem images whose names come from the comma-separated totem string
 * resource. Each name is matched by reflection against the public fields of the drawable resource
 * class to get the image id.
 */
package ru.evvalin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import ru.evvalin.lite.R;

public class TotemImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> totemList = new ArrayList<String>();

    public TotemImageAdapter(Context context) {
        this.context = context;
        // Pieces are kept exactly as split, without trimming, so each one must equal a drawable
        // field name.
        String[] totem = context.getResources().getString(R.string.totem).split(",");
        for (int i = 0; i < totem.length; i++) {
            totemList.add(totem[i]);
        }
    }

    public int getCount() {
        return totemList.size();
    }

    public Object getItem(int i) {
        return totemList.get(i);
    }

    public long getItemId(int i) {
        return (long) totemList.get(i).hashCode();
    }

    /**
     * Returns the int value of the public field whose name equals name, or 0 when no field matches
     * or reading it fails. An instance is created only to pass to getInt.
     */
    public int getResourceIdByName(String name, Class cl) {
        Field field;
        Field[] fieldsRaw = cl.getFields();
        for (int i = 0; i < fieldsRaw.length; i++) {
            field = fieldsRaw[i];
            String fieldName = field.getName();
            if (fieldName.equals(name)) {
                try {
                    Object inst = cl.newInstance();
                    return field.getInt(inst);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        String totem = totemList.get(i);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(getResourceIdByName(totem, ru.evvalin.lite.R.drawable.class));
        // Each cell is a new 60 by 60 pixel ImageView, stretched to fill that square.
        imageView.setLayoutParams(new Gallery.LayoutParams(60, 60));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
