/*
 * Binds view controllers to an Activity's view tree by walking every view depth-first, parent
 * before children. A view whose tag names a class under ru.evvalin gets a new instance of that
 * class. The instance receives the extra properties and onCreate, then replaces the tag.
 */
package ru.evvalin.archmage.helper;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Properties;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.view.controller.ViewController;

public final class UIHelper {

    public static void initViewControllers(Activity activity, Properties extra) {
        View rootView = null;
        try{
        	rootView = activity.findViewById(android.R.id.content).getRootView();
        }catch(Exception ex){
        	Log.d(ArchmageApplication.APPLICATION_TAG, "Can't find root view with findByView");
        }
        if(rootView==null){
        	// The fallback starts the walk at the content view instead of the window's root.
        	rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);        		
        }

        initControllers(rootView, activity, extra);
    }

    private static void initControllers(View rootView, Activity activity, Properties extra){
	   	Object tag = rootView.getTag();

		if (tag != null){
		    String className = null;
		    if(tag instanceof String) className = tag.toString();
		    else className = tag.getClass().getName();
		    ViewController controller = null;
		    try{
			    // Only classes under ru.evvalin are instantiated. They need a public no-argument
			    // constructor.
			    if(className instanceof String && className.startsWith("ru.evvalin")){
                    controller = (ViewController)Class.forName(className).newInstance();
	                controller.setExtra(extra);
	                controller.onCreate(activity, rootView);
			    }

			    // A failure in lookup, construction, the cast, setExtra or onCreate is logged and
			    // leaves the tag unchanged; the children are still walked.
			    if (controller != null) rootView.setTag(controller);

		    } catch(Exception ex){
		    	Log.e(ArchmageApplication.APPLICATION_TAG, "not able to init controller: "+className, ex);
		    }
		}

		if (rootView instanceof ViewGroup){
		    ViewGroup ng = (ViewGroup)rootView;
		    for(int i=0;i<ng.getChildCount();i++){
		    	initControllers(ng.getChildAt(i), activity, extra);
		    }
		}
     }
}
