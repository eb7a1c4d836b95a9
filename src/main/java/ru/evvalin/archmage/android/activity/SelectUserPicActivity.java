/*
 * Lets the user choose an avatar from a server-supplied list or upload one from the device
 * gallery. Each resume requests the list, whose JSON reply gives an upload permission flag and an
 * array. The array's first entry is the current avatar and the rest are the choices. Tapping a
 * choice sends it to the server. Uploading picks an image, rejects unreadable files or files of
 * 400000 bytes or more, letterboxes it into a 100x100 PNG and posts it with the user id. The reply
 * to either change closes the activity.
 */
package ru.evvalin.archmage.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.MultipartRequest;
import ru.evvalin.archmage.android.app.PostFile;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.app.Response;
import ru.evvalin.archmage.android.view.AvatarImageAdapter;
import ru.evvalin.lite.R;

public class SelectUserPicActivity extends NetBaseActivity implements AdapterView.OnItemClickListener {

  private static final String GET_USER_AVATARS = "/user/avatars";
  private static final String UPDATE_USER_AVATAR = "/user/setAvatar";
  private static final String UPLOAD_USER_AVATAR = "/user/uploadAvatar";
  /**
   * Stays false until an avatar list reply has been parsed, so uploadImg refuses until then.
   */
  private boolean canUpload;

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.selectuserpic);
  }

  @Override
  public void postHttpMessage(Response response) {
    final String methodName = this.getClass().getSimpleName() + ".postHttpMessage";
    if (ArchmageApplication.isDebug()) {
      Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
    }
    try {
      // Both change replies end the activity without reading the reply body.
      if (SelectUserPicActivity.UPDATE_USER_AVATAR.equalsIgnoreCase(response.getAction()) ||
          SelectUserPicActivity.UPLOAD_USER_AVATAR.equalsIgnoreCase(response.getAction())) {
        this.finish();
      } else if (SelectUserPicActivity.GET_USER_AVATARS.equalsIgnoreCase(response.getAction())) {
        this.updateUserAvarats(response);
      } else {
        super.postHttpMessage(response);
      }
    } catch (Exception e) {
      Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
    } finally {
      if (ArchmageApplication.isDebug()) {
        Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
      }
    }
  }

  private void updateUserAvarats(Response response) {
    final String methodName = this.getClass().getSimpleName() + ".updateUserAvarats";
    if (ArchmageApplication.isDebug()) {
      Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
    }
    try {
      // Expected shape: {"canUpload": bool, "avatars": [current, a, b, ...]}. The loop starts at
      // index 1 because element 0 is passed separately as the selected avatar.
      final JSONObject object = new JSONObject(response.getResponse());
      this.canUpload = object.getBoolean("canUpload");

      final JSONArray array = object.getJSONArray("avatars");

      List<String> avatats = new ArrayList<String>();
      for (int i = 1; i < array.length(); i++) {
        avatats.add(array.getString(i));
      }

      final GridView cardGridView = (GridView) findViewById(R.id.gallery);
      AvatarImageAdapter avatarImageAdapter = (AvatarImageAdapter) cardGridView.getAdapter();

      // The first reply creates and attaches the adapter. Later replies, such as after another
      // resume, refill the existing list in place and move the selection.
      if (avatarImageAdapter == null) {
        avatarImageAdapter = new AvatarImageAdapter(this, avatats, array.getString(0));
        cardGridView.setAdapter(avatarImageAdapter);
      } else {
        if (avatarImageAdapter.getData() != null) {
          avatarImageAdapter.getData().clear();
          avatarImageAdapter.getData().addAll(avatats);
        } else {
          avatarImageAdapter.setData(avatats);
        }
        avatarImageAdapter.setSelected(array.getString(0));
      }

      // The listener is attached only once an adapter exists, so the grid has nothing to tap
      // before the first reply arrives.
      cardGridView.setOnItemClickListener(this);

      avatarImageAdapter.notifyDataSetChanged();
    } catch (Exception e) {
      Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
    } finally {
      if (ArchmageApplication.isDebug()) {
        Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
      }
    }
  }


  @Override
  protected void onPostResume() {
    super.onPostResume();
    final String methodName = this.getClass().getSimpleName() + ".onPostResume";
    if (ArchmageApplication.isDebug()) {
      Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
    }
    try {
      // Runs on every resume, so the list is fetched again, for example after returning from the
      // image picker.
      this.sendRequest(new Request(SelectUserPicActivity.GET_USER_AVATARS, true));
      showProgressDialog(null);
    } catch (Exception e) {
      Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
    } finally {
      if (ArchmageApplication.isDebug()) {
        Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
      }
    }
  }

  public void uploadImg(View view) {
    if (this.canUpload) {
      Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
      photoPickerIntent.setType("image/*");
      // Request code 100 is the one onActivityResult checks for.
      startActivityForResult(photoPickerIntent, 100);
    } else {
      this.showErrorDialog(this.getText(R.string.warning).toString(), this.getText(R.string.cantupload).toString(), R.drawable.onlamp64, null);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    AvatarImageAdapter avatarImageAdapter = (AvatarImageAdapter) adapterView.getAdapter();
    // The item is the avatar string itself, sent as the "avatar" parameter. The reply closes the
    // activity through postHttpMessage.
    String selected = (String) avatarImageAdapter.getItem(i);
    Request request = new Request(SelectUserPicActivity.UPDATE_USER_AVATAR, true);
    request.getParameters().put("avatar", selected);
    sendRequest(request);
    showProgressDialog(null);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

    switch (requestCode) {
      case 100:
        if (resultCode == RESULT_OK) {
          Uri selectedImage = imageReturnedIntent.getData();
          String[] filePathColumn = {MediaStore.Images.Media.DATA};

          // Resolves the picked content Uri to a file path through the MediaStore DATA column. A
          // null cursor, no row or a missing column all leave filePath null.
          Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
          String filePath = null;
          if (cursor != null) {
            try {
              if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex >= 0) {
                  filePath = cursor.getString(columnIndex);
                }
              }
            } finally {
              cursor.close();
            }
          }
          if (filePath == null) {
            showToast(this.getText(R.string.selectPicError).toString(), "", Toast.LENGTH_LONG, 0);
            break;
          }
          File file = new File(filePath);
          // The size limit is applied to the file on disk before any decoding.
          if (!file.exists() || !file.canRead() || file.length() >= 400000) {
            showToast(this.getText(R.string.selectPicError).toString(), "", Toast.LENGTH_LONG, 0);
          } else {
            try {
              Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
              Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
              Canvas canvas = new Canvas(bitmap);
              // scale the picture to fit a 100x100 square, centered on the shorter side
              int l = 0, t = 0, b, r;
              if (bmp.getWidth() >= bmp.getHeight()) {
                r = 100;
                b = (int) (100.0F / bmp.getWidth() * bmp.getHeight());
                t = (100 - b) / 2;
                b += t;
              } else {
                b = 100;
                r = (int) (100.0F / bmp.getHeight() * bmp.getWidth());
                l = (100 - r) / 2;
                r += l;
              }
              canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                                new Rect(l, t, r, b),
                                new Paint());
              bmp.recycle();
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              // PNG is lossless, so the quality argument of 100 has no effect.
              bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
              bitmap.recycle();
              baos.flush();
              baos.close();

              MultipartRequest request = new MultipartRequest(true);
              request.setAction(SelectUserPicActivity.UPLOAD_USER_AVATAR);
              // The part carries the picked file's name, while its bytes are the re-encoded
              // 100x100 PNG.
              request.getParameters().put("avatar", new PostFile(file.getName(), baos.toByteArray()));
              request.getParameters().put("id", application.getUserId());
              sendRequest(request);
              showProgressDialog(null);
            } catch (Exception e) {
              showToast(this.getText(R.string.invalidbackground).toString(), "", Toast.LENGTH_LONG, 0);
              break;
            }
          }
        }
    }
  }

}
