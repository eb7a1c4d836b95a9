/*
 * Fills rows of a top-players table from TopPlayer items with rank, name, games played, wins and a
 * round avatar. All text views use the "toxia" typeface the application supplies, set again on
 * each bind. Any exception while binding a row, such as a null games or wins count, is logged, and
 * the row is returned as far as it was filled.
 */
package ru.evvalin.archmage.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.model.statistic.TopPlayer;
import ru.evvalin.lite.R;

public class TopItemAdapter extends BaseListAdapter {


    public TopItemAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TopPlayer player = (TopPlayer) data.get(position);

        View item = convertView;
        if (convertView == null) {
            item = inflater.inflate(R.layout.topitem, null);
        }

        try {

            ((TextView) item.findViewById(R.id.position)).setText("" + (position + 1));

            TextView txtName = ((TextView) item.findViewById(R.id.name));
            txtName.setText(player.getName());
            txtName.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));

            TextView txtGames = ((TextView) item.findViewById(R.id.games));
            txtGames.setText(player.getGames().toString());
            txtGames.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));

            TextView txtWins = ((TextView) item.findViewById(R.id.wins));
            txtWins.setText(player.getWins().toString());
            txtWins.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));

            // Set on every bind so a reused row always shows the name in white.
            txtName.setTextColor(Color.WHITE);

            // Without an image URL any pending load is cancelled and the default face is shown.
            ImageView image = ((ImageView) item.findViewById(R.id.image));
            if (player.getImage() != null) {
                // Picasso replaces any earlier request for the same target view when a new load
                // goes into it, so no explicit cancel is needed on this branch.
                ArchmageClientApplication.getArchmageApplication().getPicasso().load(player.getImage()).into(image, new CircleImageCallback(image,R.drawable.noface));
            } else {
                ArchmageClientApplication.getArchmageApplication().getPicasso().cancelRequest(image);
                image.setImageResource(R.drawable.noface);
            }

        } catch (Exception e) {
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }

        return item;
    }


}
