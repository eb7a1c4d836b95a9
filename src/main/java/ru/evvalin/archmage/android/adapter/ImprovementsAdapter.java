/*
 * Binds ImprovementView items to rows of the item layout, using the inflater and data list from
 * BaseListAdapter. Each getView call fills one row: a toggle checkbox for owned tower
 * improvements, a price with coin icon when the item costs anything, the title, a picture, and the
 * count against the maximum. Every widget state is set on each call, because rows are reused and
 * would otherwise keep another item's values. The picture comes from a bundled asset named after
 * the improvement id, or else from a Picasso load of the item's image address.
 */
package ru.evvalin.archmage.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.ResourcesUtils;
import ru.evvalin.archmage.model.ImprovementView;
import ru.evvalin.lite.R;

public class ImprovementsAdapter extends BaseListAdapter {


    public ImprovementsAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (convertView == null) {
            item = inflater.inflate(R.layout.item, null);
        }

        final ImprovementView impr = (ImprovementView) data.get(position);

        TextView txtPrice = (TextView) item.findViewById(R.id.itemprice);
        AppCompatImageView itemImage = (AppCompatImageView) item.findViewById(R.id.itemcoinicon);
        AppCompatCheckBox selector = (AppCompatCheckBox) item.findViewById(R.id.improvementSelector);

        // only tower improvements that are owned can be toggled
        if ((impr.getCount() != null && impr.getCount() == 0) || !"tower".equalsIgnoreCase(impr.getType()))
            selector.setVisibility(View.GONE);
        else {
            selector.setVisibility(View.VISIBLE);
            selector.setChecked("tower".equalsIgnoreCase(impr.getType()) && impr.isActive());
        }

        // The improvement id is put on the checkbox as a string tag, e.g. id 7 becomes "7".
        selector.setTag(impr.getId()+"");

        // Price and coin icon are hidden first so a reused row from a priced item does not keep
        // them; they come back only when buy is above zero.
        txtPrice.setVisibility(View.GONE);
        itemImage.setVisibility(View.GONE);

        txtPrice.setText(impr.getBuy() + "");

        if (impr.getBuy() > 0) {
            txtPrice.setVisibility(View.VISIBLE);
            txtPrice.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));
            itemImage.setVisibility(View.VISIBLE);
            itemImage.setImageResource(ResourcesUtils.setCoinsIconResourceId(impr.getBuy()));
        }

        TextView txtNameCaption = (TextView) item.findViewById(R.id.itemname);
        txtNameCaption.setText(impr.getTitle());
        txtNameCaption.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));

        // Looks up the asset impr/<id>.png, e.g. impr/7.png for id 7; a null result means there is
        // no bundled picture.
        Drawable imageFromAsset = ResourcesUtils.getImageFromAsset(item.getResources(), "impr", "" + impr.getId() + ".png");


        ImageView imageView = (ImageView) item.findViewById(R.id.image);
        if (imageFromAsset != null) {
            // Any Picasso load still pending for this reused ImageView is cancelled, so a late
            // network image cannot replace the asset drawable.
            ArchmageClientApplication.getArchmageApplication().getPicasso().cancelRequest(imageView);
            imageView.setImageDrawable(imageFromAsset);
        } else ArchmageClientApplication.getArchmageApplication().getPicasso().load(impr.getImg()).into(imageView);



        TextView txtCount = (TextView) item.findViewById(R.id.itemcount);
        // Shows count and maximum as, e.g., 2/5.
        txtCount.setText(impr.getCount() + "/" + impr.getMax());

        return item;
    }


}
