// Stand-in for the native SWM proxy library behind AhaSWMProxy.SWMProxyHandleCommand, which the
// project does not ship (nothing loads it). It answers the generic JSON commands AhaSWMProxy hands
// on: httpMultipartPost uploads the listed files (paths in HU_Files, where AhaProxy keeps the head
// unit's files under their encoded names) to data.url; any other command is refused (err 1).
package com.tallatix.android.bp.genericHandler;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class SWMProxyNative {

	private static final String BOUNDARY = "----swmproxy";

	public static String handleCommand(String requestData) {
		try {
			JSONObject req = new JSONObject(requestData);
			JSONObject out = new JSONObject();
			out.put("req", req.getString("req"));
			out.put("cmd", req.getString("cmd"));
			JSONObject data = new JSONObject();
			if (AhaSWMProxy.CMD_HTTP_MULTIPART_POST.equals(req.getString("cmd"))) {
				String url = req.getJSONObject("data").getString("url");
				int httpCode = post(url, req.getJSONObject("data").getJSONArray("parts"));
				out.put("type", "cmd");
				out.put("err", httpCode == HttpURLConnection.HTTP_OK ? 0 : 1);
				data.put("httpCode", httpCode);
				data.put("method", "post");
				data.put("url", url);
			} else {
				out.put("type", "resp");
				out.put("err", 1);
			}
			out.put("data", data);
			return out.toString();
		} catch (JSONException | IOException e) {
			return null;
		}
	}

	private static int post(String url, JSONArray parts) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try (DataOutputStream os = new DataOutputStream(conn.getOutputStream())) {
			for (int i = 0; i < parts.length(); i++) {
				// each file id comes as its path in HU_Files; AhaProxy keeps the file under the encoded name
				File given = new File(parts.getJSONObject(i).getString("fileId"));
				File file = new File(given.getParentFile(), AhaProxy.getInstance().getEncodedURL(given.getName()));
				String name = parts.getJSONObject(i).optString("name", "file" + i);
				os.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				os.write(Files.readAllBytes(file.toPath()));
				os.writeBytes("\r\n");
			}
			os.writeBytes("--" + BOUNDARY + "--\r\n");
		}
		int code = conn.getResponseCode();
		conn.disconnect();
		return code;
	}
}
