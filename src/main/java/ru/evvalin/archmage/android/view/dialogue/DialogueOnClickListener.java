/*
 * Composite click listener that passes each click to every added listener in the order added,
 * duplicates included; after clear, clicks do nothing until listeners are added again.
 */
package ru.evvalin.archmage.android.view.dialogue;

import android.view.View;

import java.util.LinkedList;

public class DialogueOnClickListener implements View.OnClickListener {

    private final LinkedList<View.OnClickListener> listeners = new LinkedList<View.OnClickListener>();

    @Override
    public void onClick(View view) {
        for (View.OnClickListener listener : listeners){
            listener.onClick(view);
        }
    }

    public void clear() {
        listeners.clear();
    }

    public void add(View.OnClickListener onClickListener) {
        listeners.add(onClickListener);
    }
}
