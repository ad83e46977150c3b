/*
 * Keeps a key-value store in the app's SharedPreferences mirrored with a second b_2 store, which
 * is opened through a d_2 built on a directory under external storage. The constructor opens both
 * stores, compares timestamp keys to pick which copy overwrites the other, and stamps "t2" when
 * needed. putString and remove stage edits on both editors, which b_5 creates lazily, and nothing
 * is saved until commit(). commit() stamps "t", writes both sides and reopens them. getString
 * reads the local copy first and falls back to the external one.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ta.utdid2.a.a.f_2;

import java.io.File;
import java.util.Map;

public class c_2 {
	private String a;
	private String b;
	private boolean c;
	/**
	 * True when the external storage state is "mounted" or "mounted_ro", so the external copy can
	 * at least be read.
	 */
	private boolean d;
	/**
	 * True only for "mounted"; b_5 creates the external editor only when this is set.
	 */
	private boolean e;

	private SharedPreferences a_6;
	private b_2 a_7;

	private SharedPreferences.Editor a_8;
	private b_2.a_2 a_9;

	private Context mContext;

	private d_2 a_10;
	/**
	 * Secondary mode: the sync compares "t2" instead of "t", and commit() does not stamp "t".
	 */
	private boolean f;

	public c_2(Context ctx, String directoryName,
			String fileName, boolean enable, boolean secondary) {
        this.a = "";
        this.b = "";
        this.c = false;
        this.d = false;
        this.e = false;

        this.a_6 = null;
        this.a_7 = null;

        this.a_8 = null;
        this.a_9 = null;

        this.mContext = null;
        this.a_10 = null;
        this.f = false;

		c = enable;
		f = secondary;

		a = fileName;
		b = directoryName;
		mContext = ctx;

		long localTime = 0L;
		if (mContext != null) {
			a_6 = mContext.getSharedPreferences(fileName, 0);
			// "t" holds the time of the last commit() in primary mode; 0 means the store was never
			// committed.
			localTime = a_6.getLong("t", 0L);
		}
		String status = null;

		try {
			status = Environment.getExternalStorageState();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		if (f_2.isEmpty(status)) {
			this.e = false;
			d = false;
		} else if (status.equals("mounted")) {
			this.e = true;
			d = true;
		} else if (status.equals("mounted_ro")) {
			d = true;
			this.e = false;
		} else {
			this.e = false;
			d = false;
		}

		// keep the local and external copies in sync, the newer one wins
		long externalTime = 0L;
		// The external store is opened only when storage is readable, a context exists and a
		// directory name was given; otherwise externalTime stays 0.
		if ((((d) || (this.e))
				&& (mContext != null) && (!f_2
				.isEmpty(directoryName)))) {
			a_10 = a(directoryName);
			if (a_10 != null)
				try {
					a_7 = a_10
							.a(fileName, 0);
					externalTime = a_7.getLong("t", 0L);
					// Primary mode: the copy with the newer "t" overwrites the other, and a tie
					// copies local over external. Example: local 200, external 100 copies local
					// into external. The target store is reopened afterwards so the field reflects
					// the written file.
					if(!secondary){
						 if (localTime > externalTime) {
		                        a(a_6, a_7);
		                        a_7 = a_10.a(fileName, 0);
		                    } else if (localTime < externalTime) {
		                        a(a_7, a_6);
		                        a_6 = mContext.getSharedPreferences(
		                                fileName, 0);
		                    } else if (localTime == externalTime) {
		                        a(a_6, a_7);
		                        a_7 = a_10.a(fileName, 0);
		                    }
					}else{
						// Secondary mode compares "t2", where 0 means that side was never stamped.
						// When both are nonzero, the smaller value wins. Example: local 100,
						// external 300 copies local over external. A side that is 0 takes the
						// other side's data.
						localTime = a_6.getLong("t2", 0L);
	                    try {
	                    	externalTime = a_7.getLong("t2", 0L);
	                        if (localTime < externalTime && localTime > 0L) {
	                            a(a_6, a_7);
	                            a_7 = a_10.a(fileName, 0);
	                        } else if (localTime > externalTime && externalTime > 0L) {
	                            a(a_7, a_6);
	                            a_6 = mContext.getSharedPreferences(
	                                    fileName, 0);
	                        } else if (localTime == 0L
	                                && externalTime > 0L) {
	                            a(a_7, a_6);
	                            a_6 = mContext.getSharedPreferences(
	                                    fileName, 0);
	                        } else if (externalTime == 0L
	                                && localTime > 0L) {
	                            a(a_6, a_7);
	                            a_7 = a_10.a(fileName, 0);
	                        } else if (localTime == externalTime) {
	                            a(a_6, a_7);
	                            a_7 = a_10.a(fileName, 0);
	                        }
	                    } catch (Exception e) {
	                    }

						
					}
                       
				} catch (Exception e) {
				}
		}

		// localTime and externalTime still hold the compared values, taken before any copy. A
		// mismatch or two zeros stamps "t2" with the current time. In secondary mode only the
		// both-zero case stamps. Example: primary mode with local "t" 200 and external 100 writes
		// "t2" on both stores.
		if ((localTime != externalTime) || ((localTime == 0L) && (externalTime == 0L))) {
			long systemTime = System.currentTimeMillis();

			if (f) {
				if ((f) && (localTime == 0L) && (externalTime == 0L)) {
					if (a_6 != null) {
						SharedPreferences.Editor editor = a_6.edit();
						editor.putLong("t2", systemTime);
						editor.commit();
					}
					try {
						if (this.a_7 != null) {
							b_2.a_2 editor = a_7.a();
							editor.a("t2", systemTime);
							editor.commit();
						}
					} catch (Exception e) {

					}
				}
			} else {
				if (this.a_6 != null) {
					SharedPreferences.Editor editor = this.a_6.edit();
					editor.putLong("t2", systemTime);
					editor.commit();
				}
				try {
					if (this.a_7 != null) {
						b_2.a_2 editor = this.a_7.a();
						editor.a("t2", systemTime);
						editor.commit();
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Caches the d_2 in a_10 so that commit() can later reopen the external store through it.
	 */
	private d_2 a(String dirName) {
		File ds = a_6(dirName);
		if (ds != null) {
			a_10 = new d_2(ds.getAbsolutePath());
			return a_10;
		}
		return null;
	}

	/**
	 * The path is the external storage root, a separator and dirName. The directory is created
	 * when missing, and the File is returned even if mkdirs fails.
	 */
	private File a_6(String dirName) {
		File root = Environment.getExternalStorageDirectory();
		if (root != null) {
			File dir = new File(String.format("%s%s%s",
					new Object[]{root.getAbsolutePath(), File.separator, dirName}));
			if ((!dir.exists()) && (dir != null)) {
				dir.mkdirs();
			}
			return dir;
		}
		return null;
	}

	/**
	 * Copies every local entry into the external store in one commit. Only String, Integer, Long,
	 * Float and Boolean values are carried over, so other value types are dropped.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void a(SharedPreferences src,
			b_2 target) {
		if ((src == null) || (target == null)) {
			return;
		}
		b_2.a_2 externalEditor = target.a();
		if (externalEditor != null) {
			externalEditor.b();
			for (Map.Entry<String, ?> entry : src.getAll().entrySet()) {
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				if ((value instanceof String))
					externalEditor.a(key, (String) value);
				else if ((value instanceof Integer))
					externalEditor.a(key, ((Integer) value).intValue());
				else if ((value instanceof Long))
					externalEditor.a(key, ((Long) value).longValue());
				else if ((value instanceof Float))
					externalEditor.a(key, ((Float) value).floatValue());
				else if ((value instanceof Boolean))
					externalEditor.a(key, ((Boolean) value).booleanValue());
			}
			externalEditor.commit();
		}
	}

	/**
	 * The reverse copy clears the local preferences first, so keys that are missing from the
	 * source are lost. The same five value types are carried over, and commit() writes
	 * synchronously.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void a(b_2 src,
			SharedPreferences target) {
		if ((src == null) || (target == null)) {
			return;
		}
		SharedPreferences.Editor localEditor = target.edit();
		if (localEditor != null) {
			localEditor.clear();
			for (Map.Entry entry : src.getAll().entrySet()) {
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				if ((value instanceof String))
					localEditor.putString(key, (String) value);
				else if ((value instanceof Integer))
					localEditor.putInt(key, (Integer) value);
				else if ((value instanceof Long))
					localEditor.putLong(key, (Long) value);
				else if ((value instanceof Float))
					localEditor.putFloat(key, (Float) value);
				else if ((value instanceof Boolean)) {
					localEditor.putBoolean(key, (Boolean) value);
				}
			}
			localEditor.commit();
		}
	}

	/**
	 * When a_7.a_6() returns false, commit() runs before that value is returned. With no external
	 * store, the method returns false and commits nothing.
	 */
	private boolean b() {
		if (a_7 != null) {
			boolean res = a_7.a_6();
			if (!res) {
				commit();
			}
			return res;
		}
		return false;
	}

	/**
	 * Editors are created once and then reused across calls until commit(). The external editor
	 * needs writable storage (e) and an opened store.
	 */
	private void b_5() {
		if ((a_8 == null) && (a_6 != null)) {
			a_8 = a_6.edit();
		}

		if ((e) && (a_9 == null)
				&& (a_7 != null)) {
			a_9 = a_7.a();
		}
		b();
	}

	public void putString(String key, String value) {
		// "t" is reserved for the commit timestamp, and empty keys are ignored.
		if ((f_2.isEmpty(key)) || (key.equals("t"))) {
			return;
		}
		// Edits are staged on both editors and are not saved until commit() is called.
		b_5();
		if (a_8 != null) {
			a_8.putString(key, value);
		}
		if (a_9 != null)
			a_9.a(key, value);
	}

	public void remove(String key) {
		if ((f_2.isEmpty(key)) || (key.equals("t"))) {
			return;
		}
		b_5();

		if (a_8 != null) {
			a_8.remove(key);
		}
		if (a_9 != null)
			a_9.a(key);
	}

	/**
	 * Returns the local commit result, or false when the external editor's commit fails. If
	 * storage has become mounted and no external store is open, the store is opened and seeded
	 * from local data in primary mode, or copied into local data in secondary mode.
	 */
	public boolean commit() {
		boolean localResult = true;
		long time = System.currentTimeMillis();
		if (a_8 != null) {
			if ((!f) && (a_6 != null)) {
				a_8.putLong("t", time);
			}
			localResult = a_8.commit();
		}

		if ((a_6 != null) && (mContext != null)) {
			// The local preferences are reopened so that the field reads the file as just
			// committed.
			a_6 = mContext.getSharedPreferences(a, 0);
		}
		String status = null;
		try {
			status = Environment.getExternalStorageState();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		if (!f_2.isEmpty(status)) {
			if (status.equals("mounted")) {
				if (a_7 == null) {
					d_2 ds = a(b);
					if (ds != null) {
						a_7 = ds.a(a, 0);
						if (!f)
							a(a_6, a_7);
						else {
							a(a_7, a_6);
						}
						a_9 = a_7.a();
					}
				} else if ((a_9 != null)
						&& (!a_9.commit())) {
					localResult = false;
				}
			}

			// The external store is reopened through the cached d_2 so that later reads see the
			// committed data.
			if ((status.equals("mounted"))
					|| ((status.equals("mounted_ro")) && (a_7 != null))
					) {
				try {
					if (a_10 != null)
						a_7 = a_10.a(
								a, 0);
				} catch (Exception e) {
				}
			}
		}
		return localResult;
	}

	/**
	 * An empty local value counts as missing, so the external value is tried next; "" is returned
	 * when neither store has the key.
	 */
	public String getString(String key) {
		b();
		if (a_6 != null) {
			String str = a_6.getString(key, "");
			if (!f_2.isEmpty(str)) {
				return str;
			}
		}
		if (a_7 != null) {
			return a_7.getString(key, "");
		}
		return "";
	}
}
