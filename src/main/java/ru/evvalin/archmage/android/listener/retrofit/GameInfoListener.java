/*
 * Adds one game returned by the server to the application's games and refreshes the games grid if
 * the current layout has one. It replaces the base onResponse: it hides the progress dialog and
 * passes on only code 200. Every other code is dropped without calling onFailure.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import android.widget.BaseAdapter;
import android.widget.GridView;

import retrofit2.Call;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.lite.R;

public class GameInfoListener extends BaseListener<GameInfo> {
    public GameInfoListener(BaseActivity context) {
        super(context);
    }

    @Override
    public void onResponse(Call<GameInfo> call, Response<GameInfo> response) {
        // Unlike the base class, this assumes context is not null.
        context.hideProgressDialog();
        if (response.code() == 200) {
            processResponse(call, response);
        }
    }

    @Override
    void processResponse(Call<GameInfo> call, Response<GameInfo> response) {
            GameInfo gameInfo = response.body();
            ArchmageClientApplication application = (ArchmageClientApplication) context.getApplication();
            // The body is not null-checked, so a 200 reply with an empty body passes null to
            // addGame.
            application.addGame(gameInfo);
            GridView gridView = (GridView) context.findViewById(R.id.gamesList);
            // The check lets this listener serve activities whose layout has no games grid.
            if (gridView != null) {
                ((BaseAdapter)gridView.getAdapter()).notifyDataSetChanged();
            }
    }
}
