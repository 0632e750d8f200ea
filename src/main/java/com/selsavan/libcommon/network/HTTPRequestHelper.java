package com.selsavan.libcommon.network;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HTTPRequestHelper {

	static final int c_iTimeout = 15000;	// ms, to connect and between reads

	/**
	 * POSTs the entity to the url and returns the answer's body. Throws IOException when the
	 * request fails or the status is not 2xx.
	 */
	public static String ExecuteRequest(String url, AbstractHttpEntity entity) throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, c_iTimeout);
		HttpConnectionParams.setSoTimeout(params, c_iTimeout);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = httpClient.execute(post);

			int status = response.getStatusLine().getStatusCode();
			String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
			if (status < 200 || status >= 300)
				throw new IOException("HTTP " + status + " from " + url);
			return body;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
