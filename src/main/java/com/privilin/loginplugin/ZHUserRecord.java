/*
 * A record is read whole with load and written whole with save, through Java serialization, into
 * the app's private file named at load, so every change stays in memory until save. The user list
 * keeps the newest login first and one entry per uid; askedNames is a set, so adding a name twice
 * is harmless. The mutators on users and askedNames lock the record, and so does save, so a save
 * never writes a half-changed list.
 */
package com.privilin.loginplugin;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * What the SDK keeps between runs in one file of the app: the users who logged in here, newest
 * first, the login state, the app key, the screen orientation and the users already asked to
 * secure their account.
 */
public final class ZHUserRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept in the serialized form, so a loaded record saves back to the file it came from.
	 */
	private final String name;
	private final ArrayList<ZHUserInfo> users = new ArrayList<ZHUserInfo>();
	private final HashSet<String> askedNames = new HashSet<String>();
	private int state;
	private String appKey;
	private int screenOrientation;

	private ZHUserRecord(String name) {
		this.name = name;
	}

	public static ZHUserRecord load(Context context, String name) {
		File file = context.getFileStreamPath(name);
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					return (ZHUserRecord) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ZHUserRecord(name);
	}

	public synchronized void save(Context context) {
		try {
			// openFileOutput replaces the whole file; a failed write is only printed, and the
			// record in memory is left unchanged.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			try {
				out.writeObject(this);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Puts the user first, in place of an earlier entry with the same uid. */
	public synchronized void addUser(ZHUserInfo user) {
		// Example: with users [A, B], adding a new B gives [B, A]; the old B object is dropped,
		// not merged.
		ZHUserInfo old = getUser(user.uid);
		if (old != null) {
			users.remove(old);
		}
		users.add(0, user);
	}

	public synchronized ZHUserInfo getUser(String uid) {
		for (ZHUserInfo user : users) {
			// Entries with a null uid never match, and getUser(null) finds nothing.
			if (user.uid != null && user.uid.equals(uid)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Returns the record's own list, not a copy, so changes made through it are saved with the
	 * record.
	 */
	public List getRecordedUsers() {
		return users;
	}

	public synchronized void addUserToAskedNames(String uid) {
		askedNames.add(uid);
	}

	public synchronized boolean isAskedName(String uid) {
		return askedNames.contains(uid);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}
}
