/*
 * Sends one Message to the game server over HTTP and returns the reply to the calling activity.
 * Before sending, it fills in the locale, game id, message id, user id and device id where they
 * are missing. It then posts the JSON as form field request to /archmageHandler. The parsed reply
 * is delivered through the activity's handler as a publish command in the same command and data
 * Bundle layout that NetworkService uses; any failure shows the connection error dialog instead.
 */
package ru.evvalin.service;

import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.provider.Settings.Secure;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import ru.calvalin.model.Message;
import ru.evvalin.R;
import ru.evvalin.activity.NetworkHelperActivity;

public class HTTPRequest implements Runnable {

    private Message message;
    private NetworkHelperActivity listener;
    /**
     * One client shared by all requests.
     */
    private static HttpClient client = AndroidHttpClient.newInstance("archmage");
    private static HttpHost host = new HttpHost("game-server.example", 110);

    public HTTPRequest(Message message, NetworkHelperActivity listener) {
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void run() {
        message.setLocale(Locale.getDefault().getLanguage());
        ArchmageApplication application = (ArchmageApplication) listener.getApplicationContext();
        // Ids of zero or less count as unset and are taken from the application's current game and
        // user.
        if (message.getGameId() <= 0 && application.getNetworkGame() != null) {
            message.setGameId(application.getNetworkGame().getGameId());
        }
        if (message.getId() <= 0) {
            // Random id from 0 to Integer.MAX_VALUE - 1; for example, Math.random() of 0.5 gives
            // 1073741823.
            message.setId((int) (Math.random() * (double) Integer.MAX_VALUE));
        }
        if (message.getUserId() <= 0) {
            message.setUserId(application.getUserId());
        }
        String uniq = listener.getUniqueId();
        // A non-null result from getUniqueId goes in the long id field; otherwise the raw
        // ANDROID_ID goes in the short one.
        if (uniq != null) {
            message.setLongUniqId(uniq);
        } else {
            message.setUniqId(Secure.getString(listener.getContentResolver(), Secure.ANDROID_ID));
        }
        HttpPost request = new HttpPost("/archmageHandler");
        HttpResponse response;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("request",message.toJSONString()));
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = client.execute(host, request);
            String responseString = IOUtils.toString(response.getEntity().getContent());
            Message responseMessage = Message.unSerializable(responseString);
            android.os.Message msg = listener.getHandler().obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("command", "publish");
            bundle.putSerializable("data", responseMessage);
            msg.setData(bundle);
            listener.getHandler().sendMessage(msg);
        } catch (Exception e) {
            // Posted to the handler so the dialog opens on the handler's thread rather than the
            // thread running this request.
            listener.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.showDialog(R.string.connectionerror);
                }
            });
        }
    }
}
