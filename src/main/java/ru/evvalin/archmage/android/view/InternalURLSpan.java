/*
 * Clickable text span that opens its link with an ACTION_VIEW intent, started from the context of
 * the view that was clicked.
 */
package ru.evvalin.archmage.android.view;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import ru.evvalin.archmage.android.app.ArchmageApplication;

public class InternalURLSpan extends ClickableSpan{
 
    private String link;
    
    public InternalURLSpan(String link){
        super();
        this.link = link;       
    }
    @Override
    public void onClick(View widget) {
    	try {
	        Uri uri = Uri.parse(link);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        widget.getContext().startActivity(intent);	
    	} catch (Exception e) {
    		Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
    	}
    }    
}
