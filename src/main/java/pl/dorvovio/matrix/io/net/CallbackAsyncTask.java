/*
 * Base AsyncTask that forwards its outcome to listeners given at construction. onPostExecute
 * passes the result to the Callback. On cancellation, the ErrorListener receives an ErrorTask only
 * if the exception field has been set. A failure therefore reaches the listener only when a
 * subclass stores an exception and the task is cancelled.
 */
package pl.dorvovio.matrix.io.net;

import android.os.AsyncTask;

public abstract class CallbackAsyncTask<T, U, V> extends AsyncTask<T, U, V> {
	Callback<V> callback;
	ErrorListener errorListener;
	protected Exception exception;

	protected CallbackAsyncTask(Callback<V> callback, ErrorListener errorListener) {
		this.callback = callback;
		this.errorListener = errorListener;
	}

	@Override
	protected void onPostExecute(V result) {
		// The callback may be null, in which case the result is simply dropped.
		if (callback != null) {
			callback.onSuccess(result);
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if (errorListener != null && exception != null) {
			ErrorTask<Void> error = new ErrorTask(exception);
			errorListener.onError(error);
		}
		super.onCancelled();
	}

	/**
	 * This variant also carries the value returned by doInBackground in the ErrorTask's obj.
	 */
	@Override
	protected void onCancelled(V data) {
		if (errorListener != null && exception != null) {
			ErrorTask<V> error = new ErrorTask(exception);
			error.setObj(data);
			errorListener.onError(error);
		}
		super.onCancelled();
	}

	public interface Callback<V> {
		public void onSuccess(V obj);
	}

	public interface ErrorListener<T> {
		public void onError(ErrorTask<T> error);
	}

	/**
	 * Carries the exception with an optional flag string and error code. The one-argument
	 * constructor leaves flags null and the code 0.
	 */
	public static class ErrorTask<T> {
		private T obj;
		private Exception exception;
		private String flags;
		private int errorCode;

		public T getObj() {
			return obj;
		}

		public void setObj(T obj) {
			this.obj = obj;
		}

		public ErrorTask(Exception exception, String flag, int errorCode) {
			this.exception = exception;
			this.flags = flag;
			this.errorCode = errorCode;
		}

		public ErrorTask(Exception exception) {
			this(exception, null, 0);
		}

		public Exception getException() {
			return exception;
		}

		public String getFlags() {
			return flags;
		}

		public int getErrorCode() {
			return errorCode;
		}

	}
}
