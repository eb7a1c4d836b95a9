/*
 * Filters the activity's card gallery by the string stored in the clicked view's tag, then
 * refreshes the grid.
 */
package ru.evvalin.archmage.android.listener;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.adapter.CardsImageAdapter;
import ru.evvalin.archmage.android.adapter.CardsListAdapter;
import ru.evvalin.lite.R;

public class TotemFilterClickListener implements View.OnClickListener {

    private BaseActivity context;

    public TotemFilterClickListener(BaseActivity context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Views with no tag do nothing.
        String s = (String) view.getTag();
        if (s != null) {
            ListAdapter adapter = ((GridView) context.findViewById(R.id.gallery)).getAdapter();
            // The gallery holds either an image adapter or a list adapter; the else branch assumes
            // any adapter that is not the image one is the list one.
            if (adapter instanceof CardsImageAdapter) {
                CardsImageAdapter adapter1 = (CardsImageAdapter) adapter;
                adapter1.filter(s);
                // Without this call the grid would not redraw with the filtered cards.
                adapter1.notifyDataSetChanged();
            } else {
                CardsListAdapter adapter1 = (CardsListAdapter) adapter;
                adapter1.filter(s);
                adapter1.notifyDataSetChanged();
            }
        }
    }
}
