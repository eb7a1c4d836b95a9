/*
 * Binds game list entries to rows showing an asset icon, a name tinted by the item's colour
 * string, and the game and win counts; it can also drop an entry by id. Rows are reused from
 * convertView. The layout's default name colours are captured from the first inflated row, so
 * reused rows can be set back to them.
 */
package ru.evvalin.archmage.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.evvalin.archmage.android.adapter.BaseListAdapter;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.GameListItem;
import ru.evvalin.lite.R;

public class GamesItemAdapter extends BaseListAdapter {

	/**
	 * Taken from the first inflated row and null until getView has inflated once.
	 */
	private ColorStateList defaultNameColors;

	public GamesItemAdapter(final Context context, List data) {
		super(context, data);
	}

	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
		View vi=convertView;
        GameListItem gameListItem = (GameListItem) data.get(position);
        if(vi == null) {
        	vi = inflater.inflate(R.layout.gameitem, null);
        	if (defaultNameColors == null)
        		defaultNameColors = ((TextView) vi.findViewById(R.id.name)).getTextColors();
        }
        
        ImageView iconView = (ImageView) vi.findViewById(R.id.gameIcon);
        // The icon name is read from the app's assets each time the row is bound.
        iconView.setImageBitmap(PaintHelper.getBitmap(gameListItem.getIcon(), parent.getResources().getAssets(), false));

        TextView name = (TextView) vi.findViewById(R.id.name); 
        name.setText(gameListItem.getName());
        // Items without a non-empty colour string get the layout's default colour. Color.parseColor
        // throws on a malformed one.
        if (gameListItem.getColor() != null && gameListItem.getColor().length() > 0) {
        	name.setTextColor(Color.parseColor(gameListItem.getColor()));
        } else if (defaultNameColors != null) {
        	name.setTextColor(defaultNameColors);
        }
        
        TextView games = (TextView) vi.findViewById(R.id.games);        
        // Concatenating with "" passes the count as text rather than as a number.
        games.setText("" + gameListItem.getGames());

        TextView wins = (TextView) vi.findViewById(R.id.wins);        
        wins.setText("" + gameListItem.getWins());
        
        return vi;
	}

	public void removeGame(Integer gmId) {
		// The loop stops at the first entry whose id matches, so only one entry is removed even if
		// ids repeat. Nothing here notifies the list view.
		for (int i = 0; i < data.size(); i++) {
			GameListItem gameListItem = ((GameListItem) data.get(i));
			if (gameListItem.getId() == gmId) {
				data.remove(gameListItem);
				break;
			}
		}
	}

}
