// Stand-in for utilcode's CacheDiskUtils: keeps Serializable values as files under the app's cache dir.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class CacheDiskUtils {
    private static CacheDiskUtils instance;
    private final File dir;

    private CacheDiskUtils(File dir) {
        this.dir = dir;
    }

    public static synchronized CacheDiskUtils getInstance() {
        File dir = new File(Utils.getApp().getCacheDir(), "cacheUtils");
        if (instance == null || !instance.dir.equals(dir)) instance = new CacheDiskUtils(dir);
        return instance;
    }

    private File file(String key) {
        return new File(dir, "cdu_" + Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    public synchronized void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            file(key).delete();
        }
    }

    public Object getSerializable(String key) {
        return getSerializable(key, null);
    }

    public synchronized Object getSerializable(String key, Object defaultValue) {
        File f = file(key);
        if (!f.isFile()) return defaultValue;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public synchronized boolean remove(String key) {
        File f = file(key);
        return !f.exists() || f.delete();
    }
}
