/*
 * Renders every card in the application's card collection to JPEG files under the external storage
 * directory, in a folder named after the "cardlanguage" property (default "en").
 * CardPaintHelper.drawCard draws into one shared bitmap and canvas three times per card, each time
 * with different flags, and each result is compressed to disk before the next draw overwrites it.
 * The first rendering is written twice, as named/<language>/<totem>/<title>.jpg and as <id>.jpg;
 * the second goes to <id>d.jpg and the third to <id>na.jpg. The first exception ends the whole run
 * and is only logged, and files already written stay on disk.
 */
package ru.evvalin.archmage.android.util.generator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.CardPaintHelper;
import ru.evvalin.archmage.helper.CardsCollection;
import ru.evvalin.archmage.model.Card;

public class CardsImagesGenerator {

	public static void generateImages(Context context
			, int width, int height, int cardSize) {
		ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
		String language = app.getProperty("cardlanguage", "en");
		try {
			File ext = Environment.getExternalStorageDirectory();
			// Without read and write access to external storage, nothing is generated and no error
			// is logged.
			if(!ext.canRead() || !ext.canWrite()){
				return;
			}
			File folder = new File(ext, ArchmageApplication.APPLICATION_TAG + File.separator
					+"GeneratedImages" + File.separator + language);
			File namedFolder = new File(ext, ArchmageApplication.APPLICATION_TAG + File.separator
					+"GeneratedImages"+ File.separator + "named" + File.separator + language);
			// Both roots are created only when the language folder is missing. If the language
			// folder exists but the named folder does not, this block skips it, and the totem
			// folders made for each card below create it anyway.
			if(!folder.exists()){
				folder.mkdirs();
				namedFolder.mkdirs();
			}
			CardsCollection cards = app.getCards();
			// width and height set the size of the output image, while cardSize goes to drawCard
			// on its own, so the card drawing need not fill the bitmap.
			Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas cnvTemp = new Canvas(tempBitmap);
			try {
			for(int i = 0; i < cards.getTotalList().size(); i++){
				Card c = cards.getTotalList().get(i);
				File namedf = new File(ext, ArchmageApplication.APPLICATION_TAG + File.separator
						+"GeneratedImages"+ File.separator + "named" + File.separator + language
						+ File.separator + c.getTotem() + File.separator + c.getTitle() + ".jpg");
				// mkdirs creates the totem folder together with any missing parent folders.
				if(!namedf.getParentFile().exists()){
					namedf.getParentFile().mkdirs();
				}
				File f = new File(ext, ArchmageApplication.APPLICATION_TAG + File.separator
						+"GeneratedImages" + File.separator + language
						+ File.separator + c.getId() + ".jpg");
				File fd = new File(ext, ArchmageApplication.APPLICATION_TAG + File.separator
						+"GeneratedImages" + File.separator + language 
						+ File.separator + c.getId() + "d.jpg");
				File fna = new File(ext, ArchmageApplication.APPLICATION_TAG + File.separator
						+"GeneratedImages" + File.separator + language 
						+ File.separator + c.getId() + "na.jpg");
				// The bitmap is compressed after each draw, because the next draw reuses the same
				// pixels.
				CardPaintHelper.drawCard(cnvTemp, 0, 0, cardSize,
						c, false, true, false, context.getResources(), 0);
				FileOutputStream fos = new FileOutputStream(namedf);
				try {
					// JPEG at quality 100, and the finally closes the stream even if compress or
					// flush throws.
					tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				FileOutputStream fos2 = new FileOutputStream(f);
				try {
					tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
					fos2.flush();
				} finally {
					fos2.close();
				}
				CardPaintHelper.drawCard(cnvTemp, 0, 0, cardSize,
						c, true, true, false, context.getResources(), 0);
				FileOutputStream fosd = new FileOutputStream(fd);
				try {
					tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosd);
					fosd.flush();
				} finally {
					fosd.close();
				}
				CardPaintHelper.drawCard(cnvTemp, 0, 0, cardSize,
						c, false, false, false, context.getResources(), 0);
				FileOutputStream fosna = new FileOutputStream(fna);
				try {
					tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosna);
					fosna.flush();
				} finally {
					fosna.close();
				}
			}
			} finally {
				// Recycled in finally, so the pixel memory is released even when a card fails
				// partway.
				tempBitmap.recycle();
			}
		} catch (Exception e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		}
	}

}
