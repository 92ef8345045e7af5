/*
 * Fluent builder that assembles an Apache HttpClient request from a method, a URL, headers and an
 * optional body. Setters store state and return the builder. build() creates the request object
 * for the chosen method and copies every stored header onto it. For POST and PUT it also attaches
 * a body of the last chosen data type. getRequest returns the request from the last build, or an
 * empty HttpGet before any build.
 */
package pl.dorvovio.matrix.io.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

import pl.dorvovio.matrix.json.client.RequestMethodEnum;

public class HttpRequestBuilder {
	private RequestMethodEnum method = RequestMethodEnum.GET;
	private String url = "";
	private ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
	private TypOfData type = TypOfData.TEXT;
	private byte[] data = null;
	private File file = null;
	private String dataString = null;
	private HttpRequest result = new HttpGet();

	public HttpRequest getRequest() {
		return result;
	}

	public HttpRequestBuilder setMethod(RequestMethodEnum methodType) {
		this.method = methodType;
		return this;
	}

	public HttpRequestBuilder setUrl(String url) {
		// A null or empty URL keeps the previous value, which starts as "".
		if (url != null && !url.isEmpty()) {
			this.url = url;
		}
		return this;
	}

	public HttpRequestBuilder addHeader(String key, String value) {
		if (key != null && !key.isEmpty()) {
			if (key != null && !key.isEmpty()) {
				NameValuePair pair = new BasicNameValuePair(key, value);
				headers.add(pair);
			}
		}
		return this;
	}

	public HttpRequestBuilder addHeaders(HashSet<NameValuePair> listOfPair) {
		if (listOfPair != null && !listOfPair.isEmpty()) {
			for (NameValuePair nameValuePair : listOfPair) {
				// Pairs are added in the set's iteration order. The first entry with an empty name
				// or value ends the loop, keeping the pairs added before it and skipping the rest.
				if (nameValuePair != null && !nameValuePair.getName().isEmpty() && !nameValuePair.getValue().isEmpty()) {
					headers.add(nameValuePair);
				} else {
					// stops at the first invalid pair
					return this;
				}
			}
		}
		return this;
	}

	public HttpRequestBuilder addData(byte[] data) {
		// A null array is ignored and leaves the type unchanged. The String and File variants set
		// their type even for null.
		if (data != null) {
			this.type = TypOfData.BINARY;
			this.data = data;
		}
		return this;
	}

	public HttpRequestBuilder addData(String data) {
		// Each addData call switches the type, so only the last call decides which body is sent.
		// Values stored by earlier calls stay in their fields but are not read.
		this.type = TypOfData.TEXT;
		this.dataString = data;
		return this;
	}

	public HttpRequestBuilder addData(File data) {
		this.type = TypOfData.FILE;
		this.file = data;
		return this;
	}

	/**
	 * Sets the byte array and switches the type to BINARY.
	 */
	public HttpRequestBuilder addData(String data, Charset charSet) {
		this.type = TypOfData.BINARY;
		this.data = data.getBytes(charSet);
		return this;
	}

	/**
	 * The generic cast lets a caller assign the result directly, for example to HttpPost. A target
	 * type that does not match the method fails with ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	public <T extends HttpRequest> T build() {

		// A new request object is made on every call, so build can be repeated after changing
		// settings. Headers keep accumulating across addHeader calls, though.
		result = choiceMethod();

		for (NameValuePair header : headers) {
			result.addHeader(header.getName(), header.getValue());
		}

		// GET requests never carry a body, even if data was added.
		if (method != RequestMethodEnum.GET) {
			applyDataDoRequest();
		}

		return (T) result;
	}

	private HttpRequest choiceMethod() {
		HttpRequest request = null;
		// GET, POST, PUT and DELETE map to their HttpClient classes; any other enum value leaves
		// the request null.
		switch (method) {
		case GET:
			request = new HttpGet(url);
			break;
		case POST:
			request = new HttpPost(url);
			break;
		case PUT:
			request = new HttpPut(url);
			break;
		case DELETE:
			request = new HttpDelete(url);
			break;
		default:
			break;
		}
		return request;
	}

	private void applyDataDoRequest() {
		switch (method) {
		case GET:
			break;
		// POST and PUT attach a body: text, bytes or a file. DELETE is sent without one.
		case PUT:
		case POST:
			if (type == TypOfData.TEXT) {
				// StringEntity(String) encodes with the library's default ISO-8859-1 charset.
				// addData(String, Charset) sends other encodings as bytes instead.
				try {
					((HttpEntityEnclosingRequest) result).setEntity(new StringEntity(dataString));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (type == TypOfData.BINARY) {
				((HttpEntityEnclosingRequest) result).setEntity(new ByteArrayEntity(data));
			}
			if (type == TypOfData.FILE) {
				InputStream in;
				InputStreamEntity uploadHttpEntity;
				try {
					in = new FileInputStream(file);
					// On a freshly opened FileInputStream, available() reports the bytes
					// remaining, which is the file length, and this is used as the content length.
					// The stream stays open so the entity can read it when the request is sent.
					uploadHttpEntity = new InputStreamEntity(in, in.available());
					((HttpEntityEnclosingRequest) result).setEntity(uploadHttpEntity);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			break;
		case DELETE:
			break;
		default:
			break;
		}

	}

	/**
	 * Selects which of the three body fields applyDataDoRequest reads: file, data or dataString.
	 */
	public enum TypOfData {
		FILE, BINARY, TEXT;
	}
}
