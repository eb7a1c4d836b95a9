/*
 * Turns ranking strings of the form name-value into rows of the toplistitem layout, showing
 * position, name and the text after the last hyphen. Only the constructors that take a List store
 * it in listitems. getView reads that same list object and setList changes it in place, so the
 * base ArrayAdapter sees the changes.
 */
package ru.evvalin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.evvalin.lite.R;

public class TopListAdapter<T> extends ArrayAdapter {
    /**
     * The same List instance that was given to the superclass; it stays null for the array
     * constructors and the ones without data.
     */
    private ArrayList listitems;

    public TopListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public TopListAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public TopListAdapter(Context context, int textViewResourceId, Object[] objects) {
        super(context, textViewResourceId, objects);
    }

    public TopListAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public TopListAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        listitems = (ArrayList) objects;
    }

    public TopListAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        listitems = (ArrayList) objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // создаём view
        View v = convertView;
        // если пустой тогда заполняем из XML
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.toplistitem, null);
        }
        String name;
        // Splits at the last hyphen so a name that contains hyphens stays whole: "Ann-Lee-42"
        // gives the name "Ann-Lee" and the rating "42". Every entry needs a hyphen for substring
        // to work.
        int splt = ((String) listitems.get(position)).lastIndexOf("-");
        name = listitems.get(position).toString().substring(0, splt);
        String pos = listitems.get(position).toString().substring(splt + 1);
        if (name != null) {
            // имя и номер в рейтинге
            TextView tname = (TextView) v.findViewById(R.id.userName);
            TextView tNum = (TextView) v.findViewById(R.id.userNumber);
            if (tname != null) {
                tname.setText(name);
            }
            if (tNum != null) {
                // Row numbers 1 to 9 get a trailing space; later rows get none.
                tNum.setText(position < 9 ? (position + 1) + " " : +(position + 1) + "");
            }
            // рейтинг
            TextView tNum1 = (TextView) v.findViewById(R.id.playerRankWinId);
            if (tNum1 != null) {
                tNum1.setText(pos);
            }
        }
        return v;
    }

    /**
     * Copies data first, so passing the adapter's own list does not leave it empty after clear.
     * Both notifications then refresh the attached views.
     */
    public void setList(List data) {
        ArrayList copy = new ArrayList(data);
        listitems.clear();
        listitems.addAll(copy);
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }
}
