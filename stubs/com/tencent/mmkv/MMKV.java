// Stand-in for Tencent MMKV's com.tencent.mmkv.MMKV (native-only, can't load on this JVM): each store is a
// SharedPreferences file "mmkv_<id>" of the context given to initialize; parcelables are kept as Base64 strings.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.Map;
import java.util.Set;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    public interface LibLoader { void loadLibrary(String libName); }

    private static Context context;
    private static String rootDir;

    /**
     * The loader is never called and root is only recorded, since nothing native loads here; the
     * real MMKV loads its native library through the loader and keeps its store files under root.
     */
    public static String initialize(Context ctx, String root, LibLoader loader) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        rootDir = root;
        return root;
    }

    public static String getRootDir() { return rootDir; }

    /**
     * The mode is ignored: each store is one plain SharedPreferences file, not the memory-mapped
     * store that real MMKV opens and shares across processes in MULTI_PROCESS_MODE.
     */
    public static MMKV mmkvWithID(String id, int mode) {
        if (context == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return new MMKV(context.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE));
    }

    private final SharedPreferences sp;

    private MMKV(SharedPreferences sp) { this.sp = sp; }

    public String[] allKeys() { return sp.getAll().keySet().toArray(new String[0]); }

    public boolean encode(String key, Parcelable value) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        String s = Base64.encodeToString(p.marshall(), Base64.NO_WRAP);
        p.recycle();
        return sp.edit().putString(key, s).commit();
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        String s = sp.getString(key, null);
        if (s == null) return null;
        byte[] bytes = Base64.decode(s, Base64.NO_WRAP);
        Parcel p = Parcel.obtain();
        try {
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
            return creator.createFromParcel(p);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        } finally {
            p.recycle();
        }
    }

    @Override public Map<String, ?> getAll() { return sp.getAll(); }
    @Override public String getString(String k, String d) { return sp.getString(k, d); }
    @Override public Set<String> getStringSet(String k, Set<String> d) { return sp.getStringSet(k, d); }
    @Override public int getInt(String k, int d) { return sp.getInt(k, d); }
    @Override public long getLong(String k, long d) { return sp.getLong(k, d); }
    @Override public float getFloat(String k, float d) { return sp.getFloat(k, d); }
    @Override public boolean getBoolean(String k, boolean d) { return sp.getBoolean(k, d); }
    @Override public boolean contains(String k) { return sp.contains(k); }
    @Override public Editor edit() { return this; }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { sp.registerOnSharedPreferenceChangeListener(l); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { sp.unregisterOnSharedPreferenceChangeListener(l); }

    // Writes land at once, as in MMKV; commit/apply have nothing left to flush.
    @Override public Editor putString(String k, String v) { sp.edit().putString(k, v).commit(); return this; }
    @Override public Editor putStringSet(String k, Set<String> v) { sp.edit().putStringSet(k, v).commit(); return this; }
    @Override public Editor putInt(String k, int v) { sp.edit().putInt(k, v).commit(); return this; }
    @Override public Editor putLong(String k, long v) { sp.edit().putLong(k, v).commit(); return this; }
    @Override public Editor putFloat(String k, float v) { sp.edit().putFloat(k, v).commit(); return this; }
    @Override public Editor putBoolean(String k, boolean v) { sp.edit().putBoolean(k, v).commit(); return this; }
    @Override public Editor remove(String k) { sp.edit().remove(k).commit(); return this; }
    @Override public Editor clear() { sp.edit().clear().commit(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
