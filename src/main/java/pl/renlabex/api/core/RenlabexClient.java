package pl.renlabex.api.core;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pl.renlabex.api.auth.IAuthMethod;

public class RenlabexClient {
	public static final String API_HOST = "api.renlabex.pl";
	public static final String STATUS_OK = "ok";
	public static final String STATUS_ERR = "error";

	private static String ApplicationName = "RenlabexClient";
	/**
	 * A repeated name overwrites the earlier value, and HashMap gives no fixed order to the pairs
	 * in the URL.
	 */
	private Map<String, String> mParams = new HashMap<String, String>();
	private byte[] mImage = null;
	private static IAuthMethod sAuthMethod = null;
	private static IResponseWrapper sDefaultResponseWrapper =
			new JSONResponseWrapper();

	public static void setDefaultResponseWrapper(IResponseWrapper wrapper) {
		sDefaultResponseWrapper = wrapper;
	}

	public static IResponseWrapper getDefaultResponseWrapper() {
		return sDefaultResponseWrapper;
	}

	public static void setDefaultAuthMethod(IAuthMethod authMethod) {
		sAuthMethod = authMethod;
	}

	public static IAuthMethod getAuthMethod() {
		return sAuthMethod;
	}

	public void addParam(String name, String value) {
		mParams.put(name, value);
	}

	public void addParam(String name, int value) {
		mParams.put(name, String.valueOf(value));
	}

	public void addParam(String name, long value) {
		mParams.put(name, String.valueOf(value));
	}

	public void addParam(String name, float value) {
		mParams.put(name, String.valueOf(value));
	}

	/**
	 * Returns null both for an absent name and for a name stored with a null value.
	 */
	public String getParam(String name) {
		if (mParams.containsKey(name))
			return mParams.get(name);

		return null;
	}

	/**
	 * Non-null bytes are sent as one multipart part named source with JPEG content type; null
	 * sends no part.
	 */
	public void addRawData(byte[] imageData) {
		mImage = imageData;
	}

	public static void setApplicationName(String applicationName) {
		ApplicationName = applicationName;
	}

	public static String getApplicationName() {
		return ApplicationName;
	}

	public String request(String module, String action,
			IResponseWrapper wrapper) throws RenlabexClientException,
			IllegalArgumentException {
		if (wrapper == null) {
			throw new IllegalArgumentException("Wrapper nie może być null");
		}

		HttpURLConnection conn = null;

		final String lineEnd = "\r\n";
		final String twoHyphens = "--";
		final String boundary = "-----aScxydariSfvWSxRenlabex----";

		final String fmt = wrapper.toString();

		// Auth fields go into mParams before the URL is built, so they travel in the query string
		// and stay in the map after the call.
		if (sAuthMethod != null) {
			sAuthMethod.prepareAuth(mParams);
		}

		String response = null;
		
		try {

			String req = prepareURL(module, action, fmt);
			System.out.println("RenlabexAPI req = " + module + "/" + action + "."
					+ fmt);

			URL url = new URL(req);

			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);
			conn.setRequestProperty("User-Agent", ApplicationName);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Transfer-Encoding", "chunked");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			if (mImage != null) {
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=source;"
						+ " filename=api.jpg" + lineEnd);
				dos.writeBytes("Content-Type: image/jpeg" + lineEnd);
				dos.writeBytes(lineEnd);

				int totalWritten = 0;
				int chunkSize = 256;
				int len = mImage.length;

				// send the image in 256-byte chunks, the last one may be shorter
				for (int i = 0; i < len; i = i + chunkSize) {

					// Example: for 600 bytes, i=0 and i=256 each write 256 bytes. At i=512,
					// 512+256 exceeds 600, so chunkSize becomes 88 and bytes 512 to 599 are
					// written, ending the loop.
					if ((i + chunkSize) > len) {
						if (totalWritten < len) {
							chunkSize = len - totalWritten;
							dos.write(mImage, len - chunkSize, chunkSize);
							totalWritten += chunkSize;
						}
					} else {
						dos.write(mImage, i, chunkSize);
						totalWritten += chunkSize;
					}
				}
			}

			// The closing boundary is written even without an image, so the body is always
			// terminated.
			dos.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);
			dos.writeBytes(lineEnd);

			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()), 1000);

			String output;
			response = "";
			// readLine drops line terminators, so a multi-line reply is joined without newlines.
			while ((output = br.readLine()) != null) {
				response = response + output;
			}

		} catch (SocketException e) {
			throw new RenlabexClientException(e);
		} catch (UnknownHostException e) {
			throw new RenlabexClientException(e);
		} catch (Exception e) {
			throw new RenlabexClientException(e);
		} finally {
			// Disconnect runs on both the success and failure paths.
			if (conn != null) {
				conn.disconnect();
			}
		}

		// The wrapper parses only after the connection is closed, since the whole reply is already
		// in memory.
		return wrapper.wrap(response);
	}

	/**
	 * Values are URL-encoded as UTF-8 but keys are not. Every pair is followed by '&', giving e.g.
	 * ...get.json?page=2& with a trailing '&'.
	 */
	private String prepareURL(String module, String action, String fmt)
			throws UnsupportedEncodingException {
		String req = "http://" + API_HOST + "/" + module + "/" + action + "."
				+ fmt;

		if (!mParams.isEmpty()) {
			req = req + "?";
			Set<Map.Entry<String, String>> params = mParams.entrySet();
			for (Map.Entry<String, String> entry : params) {
				req = req + entry.getKey() + "="
						+ URLEncoder.encode(entry.getValue(), "utf-8") + "&";
			}
		}

		return req;
	}

	/**
	 * Clears parameters only; bytes from addRawData remain and are sent again.
	 */
	public void reset() {
		mParams.clear();
	}

	/**
	 * Uses whichever default wrapper is set at the time of the call.
	 */
	public String request(String module, String action)
			throws RenlabexClientException {
		return request(module, action, sDefaultResponseWrapper);
	}

}
