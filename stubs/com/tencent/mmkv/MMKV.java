// Stand-in for Tencent's com.tencent.mmkv.MMKV (a key-value store; the native library cannot load
// on a plain JVM). A real store written in Java: each id is one file under
// <context.filesDir>/mmkv/, rewritten whole (temporary file + rename) on every change and read back
// at open. It has the members the app calls on the MMKV type: encode/decode and the
// SharedPreferences-named getters, put* and remove (each change is written at once). In
// MULTI_PROCESS_MODE every access first reloads the file when another process has changed it (a
// change counter in the file header), and writes hold a file lock, so the VPN service's process and
// the app's process see each other's values. The crypt key is accepted and kept but the file is not encrypted.
package com.tencent.mmkv;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static final int MAGIC = 0x4d4d4b56; // "MMKV"
    private static final byte T_STRING = 1;
    private static final byte T_BOOLEAN = 2;
    private static final byte T_INT = 3;
    private static final byte T_LONG = 4;

    private static File rootDir;
    private static final Map<String, MMKV> OPENED = new HashMap<>();

    private final File file;
    private final File lockFile;
    private final boolean multiProcess;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private long sequence = -1;
    private String cryptKey;

    private MMKV(File file, int mode, String cryptKey) {
        this.file = file;
        this.lockFile = new File(file.getPath() + ".lock");
        this.multiProcess = (mode & MULTI_PROCESS_MODE) != 0;
        this.cryptKey = cryptKey;
        load();
    }

    /** Sets the folder the stores live in (<filesDir>/mmkv) and returns its path. */
    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        rootDir = dir;
        return dir.getAbsolutePath();
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        return mmkvWithID(mmapID, mode, null);
    }

    /** One instance per file in a process: every caller of an id shares it. */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        File file = new File(rootDir, mmapID);
        String path = file.getAbsolutePath();
        MMKV kv = OPENED.get(path);
        if (kv == null) {
            kv = new MMKV(file, mode, cryptKey);
            OPENED.put(path, kv);
        } else if (cryptKey != null) {
            kv.cryptKey = cryptKey;
        }
        return kv;
    }

    /** Changes the crypt key (kept only; the file stays plain). */
    public synchronized boolean reKey(String cryptKey) {
        this.cryptKey = cryptKey;
        return true;
    }

    // ---- MMKV face ----

    public boolean encode(String key, String value) {
        return write(key, value);
    }

    public boolean encode(String key, boolean value) {
        return write(key, value);
    }

    public boolean encode(String key, int value) {
        return write(key, value);
    }

    public boolean encode(String key, long value) {
        return write(key, value);
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        Object v = read(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object v = read(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public int decodeInt(String key, int defaultValue) {
        Object v = read(key);
        return v instanceof Integer || v instanceof Long ? ((Number) v).intValue() : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object v = read(key);
        return v instanceof Integer || v instanceof Long ? ((Number) v).longValue() : defaultValue;
    }

    public void removeValueForKey(String key) {
        write(key, null);
    }

    public boolean containsKey(String key) {
        return read(key) != null;
    }

    // ---- SharedPreferences-named members ----

    public String getString(String key, String defValue) {
        return decodeString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return decodeLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return decodeBool(key, defValue);
    }

    public boolean contains(String key) {
        return containsKey(key);
    }

    public MMKV putString(String key, String value) {
        write(key, value);
        return this;
    }

    public MMKV putLong(String key, long value) {
        write(key, value);
        return this;
    }

    public MMKV putBoolean(String key, boolean value) {
        write(key, value);
        return this;
    }

    public MMKV remove(String key) {
        write(key, null);
        return this;
    }

    // ---- storage ----

    private synchronized Object read(String key) {
        reloadIfChanged();
        return values.get(key);
    }

    /** A null value removes the key. */
    private synchronized boolean write(String key, Object value) {
        return change(() -> {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        });
    }

    /** Applies one change and writes the file, under the file lock in multi-process mode. */
    private boolean change(Runnable mutation) {
        FileLock lock = null;
        RandomAccessFile lockHandle = null;
        try {
            if (multiProcess) {
                lockHandle = new RandomAccessFile(lockFile, "rw");
                FileChannel channel = lockHandle.getChannel();
                lock = channel.lock();
                reloadIfChanged();
            }
            mutation.run();
            sequence++;
            save();
            return true;
        } catch (IOException e) {
            // A failed write throws here; MMKV's encode reports a failure by returning false.
            throw new IllegalStateException("MMKV write failed: " + file, e);
        } finally {
            try {
                if (lock != null) {
                    lock.release();
                }
                if (lockHandle != null) {
                    lockHandle.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private void reloadIfChanged() {
        if (multiProcess && readSequence() != sequence) {
            load();
        }
    }

    /** The change counter in the file header, -1 when there is no file. */
    private long readSequence() {
        if (!file.isFile()) {
            return -1;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return in.readInt() == MAGIC ? in.readLong() : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    private void load() {
        values.clear();
        sequence = -1;
        if (!file.isFile()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (in.readInt() != MAGIC) {
                return;
            }
            long seq = in.readLong();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = readText(in);
                byte type = in.readByte();
                switch (type) {
                    case T_STRING:
                        values.put(key, readText(in));
                        break;
                    case T_BOOLEAN:
                        values.put(key, in.readBoolean());
                        break;
                    case T_INT:
                        values.put(key, in.readInt());
                        break;
                    case T_LONG:
                        values.put(key, in.readLong());
                        break;
                    default:
                        throw new IOException("unknown value type " + type);
                }
            }
            sequence = seq;
        } catch (IOException e) {
            // A damaged file reads as empty; the next write replaces it.
            values.clear();
            sequence = -1;
        }
    }

    private void save() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(MAGIC);
        out.writeLong(sequence);
        out.writeInt(values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            writeText(out, e.getKey());
            Object v = e.getValue();
            if (v instanceof String) {
                out.writeByte(T_STRING);
                writeText(out, (String) v);
            } else if (v instanceof Boolean) {
                out.writeByte(T_BOOLEAN);
                out.writeBoolean((Boolean) v);
            } else if (v instanceof Integer) {
                out.writeByte(T_INT);
                out.writeInt((Integer) v);
            } else if (v instanceof Long) {
                out.writeByte(T_LONG);
                out.writeLong((Long) v);
            }
        }
        out.flush();
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream fos = new FileOutputStream(tmp)) {
            fos.write(bytes.toByteArray());
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
    }

    private static void writeText(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readText(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
