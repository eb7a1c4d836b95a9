/*
 * Binds active players to rows showing name, games, wins and a face image. An empty, null or
 * "local:"-prefixed image path shows the bundled "images/noface.jpg". Other paths are appended to
 * the application's request host and port and handed to the shared loader. The bundled face is
 * drawn instead whenever the loader returns false.
 */
package ru.evvalin.archmage.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.List;

import ru.evvalin.archmage.android.adapter.BaseListAdapter;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.view.paint.PaintHelper;
import ru.evvalin.archmage.model.ActivePlayer;
import ru.evvalin.lite.R;

public class PlayerItemAdapter extends BaseListAdapter {
	
	/**
	 * This field is static and each constructor reassigns it, so every instance uses the inflater
	 * from the most recently constructed adapter.
	 */
	private static LayoutInflater inflater=null;
	/**
	 * Public and static: one loader is shared by all instances and can be reached from other
	 * classes.
	 */
	public static ImageLoader imageLoader = new ImageLoader(); 
	
	private Activity activity;

	public PlayerItemAdapter(Context context, List data) {
		super(context, data);
        // The context must be an Activity, because it supplies the assets, the application and the
        // loader's activity.
        activity = (Activity)context;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
		View vi=convertView;
        ActivePlayer playerItem = (ActivePlayer) data.get(position);
        if(vi==null)
            vi = inflater.inflate(R.layout.playeritem, null);
        
        ImageView imageView = (ImageView)vi.findViewById(R.id.image);
        String image = playerItem.getImg();

        // These text views are found by their tag strings "name", "games" and "wins" in the
        // layout, not by id.
        TextView nameTextView = ((TextView)vi.findViewWithTag("name")); 
        nameTextView.setText(playerItem.getName());
        
        TextView gamesTextView = ((TextView)vi.findViewWithTag("games")); 
        gamesTextView.setText(playerItem.getGames()+"");
        
        TextView winsTextView = ((TextView)vi.findViewWithTag("wins"));        
        winsTextView.setText(playerItem.getWins()+"");
        
        if (image == null || image.length() == 0 || image.startsWith("local:")) {
    		imageView.setImageBitmap(PaintHelper.getBitmap("images/noface.jpg", activity.getAssets(), true));
                // The tag "local" marks a view that shows the bundled face, while remote views
                // carry their URL.
                imageView.setTag("local");        	
        } else {
	        String host = ((ArchmageApplication)activity.getApplication()).getRequestHost();
	        int port = ((ArchmageApplication)activity.getApplication()).getRequestPort();
	        
        	if (!image.startsWith("local:")) {
	        	String url = "http://" + host + ":" + port + playerItem.getImg();
	            imageView.setTag(url);
	            if (!imageLoader.displayImageEmpty(url, activity, imageView)) {
	                imageView.setImageBitmap(PaintHelper.getBitmap("images/noface.jpg", activity.getAssets(), true));
	            }
        	}
        }
        
        return vi;
	}
}
