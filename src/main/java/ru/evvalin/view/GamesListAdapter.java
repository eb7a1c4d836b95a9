/*
 * Fills each row of the games list from the message layout with a GameViewDesc's name in its
 * color, an icon for its game type or a lock, and its stats split on a slash. The adapter keeps
 * its own reference to the list passed in, which getView reads rows from and removeGame deletes
 * from. Only the two List constructors set that reference, and both require the list to be an
 * ArrayList.
 */
package ru.evvalin.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.evvalin.R;

public class GamesListAdapter<T> extends ArrayAdapter
{
    /**
     * Holds GameViewDesc items.
     */
    private ArrayList listitems;

    public GamesListAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
    }

    public GamesListAdapter(Context context, int resource, int textViewResourceId)
    {
        super(context, resource, textViewResourceId);
    }

    public GamesListAdapter(Context context, int textViewResourceId, Object[] objects)
    {
        super(context, textViewResourceId, objects);
    }

    public GamesListAdapter(Context context, int resource, int textViewResourceId, Object[] objects)
    {
        super(context, resource, textViewResourceId, objects);
    }

    public GamesListAdapter(Context context, int textViewResourceId, List objects)
    {
        super(context, textViewResourceId, objects);
        listitems = (ArrayList) objects;
    }

    public GamesListAdapter(Context context, int resource, int textViewResourceId, List objects)
    {
        super(context, resource, textViewResourceId, objects);
        listitems = (ArrayList) objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // A recycled row is reused without reset, so only the views updated below change from the
        // previous game.
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.message, null);
        }
        GameViewDesc game = (GameViewDesc) listitems.get(position);
        if (game != null)
        {
            TextView tname = (TextView) v.findViewById(R.id.gameNameId);
            if (tname != null)
            {
                tname.setText(game.getName());
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException for a string it does not recognize.
                tname.setTextColor(Color.parseColor(game.getColor()));
            }
            ImageView ttype = (ImageView) v.findViewById(R.id.gameOpenId);
            if (ttype != null)
            {
                // Game types 0 to 3 each pick an icon; any other value sets none, so a recycled
                // row keeps its old image.
                switch (game.getGameType())
                {
                    case 0:
                        ttype.setImageResource(R.drawable.button_start_battle);
                        break;
                    case 1:
                        ttype.setImageResource(R.drawable.destroyer);
                        break;
                    case 2:
                        ttype.setImageResource(R.drawable.towerbulder);
                        break;
                    case 3:
                        ttype.setImageResource(R.drawable.chellenge);
                        break;

                }
                // A password-protected game shows the lock in place of its type icon.
                if(game.isNeedPassword()) ttype.setImageResource(R.drawable.lock);
            }
            TextView stats = (TextView) v.findViewById(R.id.playerRankGameId);
            // Example: "12/5" puts 12 in the rank field and 5 in the win field; without a slash
            // only the rank field is set.
            String[] userStats = game.getUserStats().split("/");
            if (stats != null)
            {
                stats.setText(userStats[0]);
            }
            stats = (TextView) v.findViewById(R.id.playerRankWinId);
            if (stats != null && userStats.length > 1)
            {
                stats.setText(userStats[1]);
            }
        }
        return v;
    }

    /**
     * The loop keeps the last matching game, and remove(Object) then deletes the first element
     * equal to it by id, name and password flag; the list is refreshed even when nothing matched.
     */
    public void removeGame(int gameId)
    {
        GameViewDesc forRemove = null;  
        for(int i =0; i<listitems.size();i++)
        {
            GameViewDesc gameViewDesc = (GameViewDesc)listitems.get(i);
            if(gameViewDesc.getGameId() == gameId) forRemove = gameViewDesc;
        }
        if(forRemove!=null) listitems.remove(forRemove);
        notifyDataSetChanged();
    }
}
