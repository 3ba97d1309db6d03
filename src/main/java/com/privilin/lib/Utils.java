/*
 * AsyncTask runs doInBackground on a fresh thread for each execute and hands the TaskResult back
 * through a handler on the main looper. A run counter there decides whether the result is still
 * wanted. The TaskResult statics are the glue the requests and screens share: building form pairs,
 * describing the device, comparing versions, starting other apps, and making the drawables and
 * sizes the screens draw with.
 */
package com.privilin.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.privilin.loginplugin.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Shared pieces of both plug-ins: the background task with its callback, and the task result with
 * the static helpers the screens and requests use.
 */
public final class Utils {

	/**
	 * Runs its work off the main thread and reports on the main looper. The status is set before
	 * the callback runs; a task can be executed again in any status, and a stopped or cancelled
	 * run is dropped when it ends.
	 */
	public static abstract class AsyncTask {
		public enum EStatus {
			Stop, Running, OptSuccess, OptFailed
		}

		/**
		 * Static, so every task posts to the same main-looper handler, and results arrive only
		 * when that looper runs.
		 */
		private static final Handler mainHandler = new Handler(Looper.getMainLooper());
		private AsyncTaskCallback callback;
		/**
		 * Volatile because getStatus and isRunning read it without the lock, while finish and stop
		 * change it under the lock.
		 */
		private volatile EStatus status = EStatus.Stop;
		private Object params;
		private TaskResult result;
		/**
		 * Counts execute and stop calls; a finishing run whose number no longer matches has been
		 * superseded, and its result is dropped.
		 */
		private int run;

		protected abstract TaskResult doInBackground(Object params);

		public final void setCallback(AsyncTaskCallback callback) {
			this.callback = callback;
		}

		public final void execute(final Object params) {
			final int current;
			synchronized (this) {
				this.params = params;
				status = EStatus.Running;
				// Example: execute gives run 1 and stop raises it to 2, so when run 1's result
				// arrives, 1 != 2 and finish drops it; the next execute gives 3, and only that run
				// reports.
				current = ++run;
			}
			// onTaskStart is called on the caller's thread, before the worker thread starts.
			if (callback != null) {
				callback.onTaskStart();
			}
			new Thread() {
				@Override
				public void run() {
					final TaskResult done = doInBackground(params);
					// Posting to the main handler puts finish and the callback on the main thread,
					// whatever thread called execute.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							finish(current, done);
						}
					});
				}
			}.start();
		}

		private void finish(int current, TaskResult done) {
			synchronized (this) {
				// Dropped when a later execute or a stop has moved run on, or when the task is no
				// longer Running.
				if (current != run || status != EStatus.Running) {
					return;
				}
				result = done;
				// A result with success false, including BaseRequest's network and server
				// failures, ends in OptFailed.
				status = done.success ? EStatus.OptSuccess : EStatus.OptFailed;
			}
			if (callback != null) {
				callback.onTaskFinished(this, done);
			}
		}

		public final Object getParams() {
			return params;
		}

		public final EStatus getStatus() {
			return status;
		}

		public final TaskResult getResult() {
			return result;
		}

		/**
		 * Bumping run makes finish drop any result still in flight; unlike cancel, no callback is
		 * made.
		 */
		public final synchronized void stop() {
			run++;
			status = EStatus.Stop;
		}

		public final void cancel() {
			stop();
			// onTaskCancelled is called after the stop, on the caller's thread.
			if (callback != null) {
				callback.onTaskCancelled();
			}
		}

		public final boolean isRunning() {
			return status == EStatus.Running;
		}
	}

	public interface AsyncTaskCallback {
		void onTaskStart();

		void onTaskCancelled();

		void onTaskFinished(AsyncTask task, TaskResult result);
	}

	public static class TaskResult {
		public boolean success;
		public int code;
		public String message;
		public Object data;

		@SuppressWarnings("unchecked")
		public static void addParam(List list, String key, String value) {
			// A null value is left out of the form entirely, so the field reaches neither the
			// server nor the signature.
			if (value != null) {
				list.add(new BasicNameValuePair(key, value));
			}
		}

		@SuppressWarnings("unchecked")
		public static void addRawParam(List list, String key, String value) {
			// A null value is sent as an empty field, so the field is always present and keeps its
			// place in the signature.
			list.add(new BasicNameValuePair(key, value == null ? "" : value));
		}

		public static String getDivInfo(DeviceInfo info) {
			// model and osVersion joined by ';', or empty when no device info was given.
			return info == null ? "" : info.model + ";" + info.osVersion;
		}

		public static String getFcInfo(DeviceInfo info) {
			return info == null ? "" : info.manufacturer;
		}

		public static boolean isPackageInstalled(Context context, String packageName) {
			try {
				context.getPackageManager().getPackageInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// getPackageInfo throws NameNotFoundException for a package that isn't installed,
				// and that is turned into false.
				return false;
			}
		}

		/**
		 * True when the dotted version is above the app's versionName, e.g. "1.2.10" over "1.2.9".
		 */
		public static boolean isNewerVersion(Context context, String version) {
			String current;
			try {
				current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// An app whose own package info can't be read is never told that a version is
				// newer.
				return false;
			}
			// Each dotted part is compared as a number and missing parts count as 0, so "1.2" and
			// "1.2.0" are equal and give false; with no versionName, every part of the app's
			// version counts as 0, so "0.0.1" is newer.
			String[] a = version.split("\\.");
			String[] b = current == null ? new String[0] : current.split("\\.");
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
				int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
				if (x != y) {
					return x > y;
				}
			}
			return false;
		}

		/** Hands the apk's URL to the assistant app, which downloads and installs it. */
		public static void installApk(Context context, String apkUrl, String assistPackage) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
			// setPackage sends the intent only to the assistant package, not to whichever app
			// would handle the URL.
			intent.setPackage(assistPackage);
			// NEW_TASK lets a context that is not an activity start the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		public static void openWebUrl(Context context, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		/** The string resource of that name; the name itself when there is none. */
		public static String getString(Context context, String name) {
			int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			// getIdentifier gives 0 when the app has no string by that name.
			return id == 0 ? name : context.getString(id);
		}

		public static int dip2px(int dip, Context context) {
			// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
			// plus 0.5 is 5.0, which gives 5.
			return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
		}

		/** The screens give sizes on a small scale; in sp they are twice that, at the user's font scale. */
		public static float scaleTextSize(int size, Context context) {
			return size * 2f;
		}

		public static Drawable createDialogBackground() {
			GradientDrawable d = new GradientDrawable();
			d.setColor(0xFFFFFFFF);
			d.setCornerRadius(12);
			return d;
		}

		public static Drawable getBackgroundDrawable() {
			GradientDrawable d = new GradientDrawable();
			d.setColor(0xFFF2F2F2);
			return d;
		}

		public static Drawable createButtonBackground(int normal, int pressed) {
			GradientDrawable up = new GradientDrawable();
			up.setColor(normal);
			up.setCornerRadius(8);
			GradientDrawable down = new GradientDrawable();
			down.setColor(pressed);
			down.setCornerRadius(8);
			return createPressedSelector(up, down);
		}

		public static Drawable createPressedSelector(Drawable normal, Drawable pressed) {
			StateListDrawable d = new StateListDrawable();
			// The pressed state is added first, because a StateListDrawable uses the first state
			// set that matches, and the empty set added last matches any state.
			d.addState(new int[] { android.R.attr.state_pressed }, pressed);
			d.addState(new int[0], normal);
			return d;
		}

		/** A view leaving the screen gives up its focus and the keyboard it opened. */
		public static void releaseView(View view) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// The keyboard is closed through the view's window token, and focus is dropped
				// afterwards.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			view.clearFocus();
		}

		/** Element 0 tells whether the password may be sent, element 1 is the message when not. */
		public static ArrayList<Object> checkPassword(Context context, String password) {
			ArrayList<Object> check = new ArrayList<Object>();
			// Only a null or empty password is refused; there is no length or content rule.
			boolean ok = password != null && password.length() != 0;
			check.add(ok);
			// Through getString, the message falls back to the name zh_pay_emptyPwd itself when
			// the app has no such string.
			check.add(ok ? "" : getString(context, "zh_pay_emptyPwd"));
			return check;
		}
	}
}
