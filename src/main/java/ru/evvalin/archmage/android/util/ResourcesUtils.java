/*
 * Reads images and file lists from the app's assets and maps coin counts to one of six coin icons.
 * Avatar listing collects png files from the "avatars" folder and its "extra" subfolder into
 * AvatarImage entries, marking the second group as extra. Each asset loader returns null instead
 * of throwing when an image cannot be loaded.
 */
package ru.evvalin.archmage.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.model.avatar.AvatarImage;
import ru.evvalin.lite.R;

public class ResourcesUtils {

    /**
     * Returns "dir/name" paths for files ending with "." plus ext; on an IOException the error is
     * logged and the paths collected so far, usually none, are returned.
     */
    public static List<String> listOfFilesWithExt(Resources res, String dir,String ext){
        List<String> list = new ArrayList<String>();
        try {
            String[] avatars = res.getAssets().list(dir);
            String extension = "." + ext;
            for (int i = 0; i < avatars.length; i++) {
                if (avatars[i].endsWith(extension))
                    list.add(dir + File.separator + avatars[i]);
            }
        }catch (IOException e){
            Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
        }
        return list;
    }

    /**
     * Regular avatars come first, then extra avatars, which get true as the third AvatarImage
     * argument.
     */
    public static List<AvatarImage> getAvatarImages(Context context) {

        AvatarImage avatarImage;
        List<AvatarImage> resourceId = new ArrayList<AvatarImage>();
        List<String> avatars = listOfFilesWithExt(context.getResources(),"avatars","png");
        List<String> extraAvatars = listOfFilesWithExt(context.getResources(),"avatars/extra","png");

        for (int i = 0; i < avatars.size(); i++) {
            avatarImage = new AvatarImage(avatars.get(i), false, false);
            resourceId.add(avatarImage);
        }

        for (int i = 0; i < extraAvatars.size(); i++) {
            avatarImage = new AvatarImage(extraAvatars.get(i), false, true);
            resourceId.add(avatarImage);
        }
        return resourceId;
    }

    /**
     * Loads an image by full asset path; any failure returns null.
     */
    public static Drawable getImageFromAsset(Resources res, String imgName) {
        try {
            InputStream ims = res.getAssets().open(imgName);
            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks the folder listing first, so a missing file or a null name returns null without
     * trying to open it.
     */
    public static Drawable getImageFromAsset(Resources res, String dir, String imgName) {
        try {
            String[] files = res.getAssets().list(dir);
            if (Arrays.asList(files).contains(imgName)) {
                InputStream ims = res.getAssets().open(dir + File.separator + imgName);
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                return d;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Coin tiers have upper bounds 500, 1500, 2500, 5000 and 10000, e.g. 499 gives coins1, 500
     * gives coins2, and 10000 or more gives coins6; negative values give coins1.
     */
    public static int setCoinsIconResourceId(int coins){
        int resourceId = R.drawable.coins1;

        if (coins < 500){
            resourceId = R.drawable.coins1;
        }else if (coins < 1500){
            resourceId = R.drawable.coins2;
        }else if (coins < 2500){
            resourceId = R.drawable.coins3;
        }else if (coins < 5000){
            resourceId = R.drawable.coins4;
        }else if (coins < 10000){
            resourceId = R.drawable.coins5;
        }else if (coins >= 10000){
            resourceId = R.drawable.coins6;
        }

    return resourceId;
    }
}
