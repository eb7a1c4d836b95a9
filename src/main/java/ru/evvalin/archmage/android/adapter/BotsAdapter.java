/*
 * Fills a list of bot opponents. Each row binds the bot to its image view, loads the bot's picture
 * through the app's Picasso instance, and shows the player's wins against that bot over the bot's
 * count. Rows are reused through convertView, and the win counts come from the application's
 * player configuration.
 */
package ru.evvalin.archmage.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

import ru.evvalin.android.view.BotImageView;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.util.PlayerPanelUtils;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.model.bot.BotConfiguration;
import ru.evvalin.lite.R;

public class BotsAdapter extends BaseAdapter {

    private Context context;
    private List<BotConfiguration> data;
    private LayoutInflater inflater;

    public BotsAdapter(Context context, List<BotConfiguration> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the configuration's hashCode, so configurations that hash the same share
        // an id.
        return data.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = inflater.inflate(R.layout.bot_item, parent, false);
        // Any failure while binding is swallowed, and the row is returned as inflated or as it was
        // last bound.
        try {
            BotConfiguration config = (BotConfiguration) getItem(position);
            BotImageView v = (BotImageView) convertView.findViewById(R.id.bot_image);
            v.setBot(config);
            // The picture loads asynchronously into the row's view, with a CircleImageCallback
            // given the noface drawable.
            ArchmageApplication.getArchmageApplication().getPicasso().load(config.getPlayerImg()).into(v, new CircleImageCallback(v, R.drawable.noface));
            AppCompatTextView wins = (AppCompatTextView) convertView.findViewById(R.id.bot_wins);
            String text = buildBotText(config,
                    ArchmageApplication.getArchmageApplication()
                            .getPlayerConfiguration().getBotWins(config.getId()));
            wins.setText(text);
        } catch (Exception e) {
        }
        return convertView;
    }

    private String buildBotText(BotConfiguration configuration, int wins) {
        final StringBuilder sb = new StringBuilder();
        // Wins of 1000 or more go through wrapToK with 999 as the second argument; smaller counts
        // print as they are, so 42 wins give "42/" followed by wrapToK of the bot's count.
        if (wins >= 1000 ) sb.append(PlayerPanelUtils.wrapToK(wins,999));
        else sb.append(wins);
        return sb.append('/').append(PlayerPanelUtils.wrapToK(configuration.getCount(),999)).toString();
    }
}
