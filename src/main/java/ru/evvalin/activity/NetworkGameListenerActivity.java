/*
 * Listener activity contract that exposes the current NetworkGame and a refresh hook.
 */
package ru.evvalin.activity;

import ru.evvalin.listener.ListenerActivity;
import ru.evvalin.service.NetworkGame;

public interface NetworkGameListenerActivity extends ListenerActivity {

    NetworkGame getNetworkGame();
    void refresh();
}
