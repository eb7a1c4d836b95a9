/*
 * Builds a multipart form from a request's parameters and posts it with OkHttp in one blocking
 * call, throwing IOException for a network failure or a status outside 2xx.
 */
package ru.evvalin.archmage.android.util;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.MultipartRequest;
import ru.evvalin.archmage.android.app.PostFile;

/**
 * Posts a MultipartRequest to its action on the request host: each PostFile parameter as a file
 * part, every other non-null parameter as a form field.
 */
public class Uploader {

	public void uploadImageData(MultipartRequest request) throws IOException {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, Object> parameter : request.getParameters().entrySet()) {
			Object value = parameter.getValue();
			// A file goes as an octet-stream part under the PostFile's name; null values are left
			// out.
			if (value instanceof PostFile) {
				PostFile file = (PostFile) value;
				body.addFormDataPart(parameter.getKey(), file.getName(),
						RequestBody.create(file.getData(), MediaType.parse("application/octet-stream")));
			} else if (value != null) {
				// Other values are sent as their toString text, e.g. an Integer 5 as "5".
				body.addFormDataPart(parameter.getKey(), value.toString());
			}
		}
		ArchmageApplication application = ArchmageApplication.getArchmageApplication();
		String url = "http://" + application.getRequestHost() + ":" + application.getRequestPort() + request.getAction();
		// execute blocks the calling thread, so this must not run on Android's main thread; the
		// response is closed on leaving the block.
		try (Response response = new OkHttpClient().newCall(
				new okhttp3.Request.Builder().url(url).post(body.build()).build()).execute()) {
			// isSuccessful is true only for codes 200 to 299.
			if (!response.isSuccessful()) {
				throw new IOException("upload failed: " + response.code());
			}
		}
	}
}
