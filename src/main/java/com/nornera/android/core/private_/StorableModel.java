package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A versioned JSON model that saves itself in the application's SharedPreferences, under its
 * unique name or a given key. An encrypted model is stored as AES ciphertext, with a random key
 * the SDK creates once and keeps in its own preferences file.
 */
public abstract class StorableModel implements JsonMappable
{
    private static final long serialVersionUID = -3056273908137719420L;

    private static final String TAG = "NorneRa.StorableModel";

    private static final String PREFS_NAME = "com.nornera.android.core.StorableModel";
    private static final String KEY_PREFS_NAME = "com.nornera.android.core.StorableModel.key";
    private static final String KEY_SECRET = "secret";

    private static final String FIELD_VERSION = "version";
    private static final String FIELD_MODEL = "model";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final int version;
    private final boolean encrypted;

    /**
     * An unencrypted model of the given version.
     */
    public StorableModel(int version)
    {
        this(version, false);
    }

    /**
     * A model of the given version, stored encrypted when encrypted is true.
     */
    public StorableModel(int version, boolean encrypted)
    {
        this.version = version;
        this.encrypted = encrypted;
    }

    /**
     * The default key the model is stored under.
     */
    public abstract String getUniqueName();

    /**
     * Called by restore when the stored model has a lower version, with the stored JSON text.
     */
    protected abstract void onUpgrade(int oldVersion, String oldModel);

    /**
     * Called by restore when the stored model has a higher version, with the stored JSON text.
     */
    protected abstract void onDowngrade(int oldVersion, String oldModel);

    /**
     * Saves the model under its unique name.
     */
    public boolean save(Context context)
    {
        return save(context, getUniqueName());
    }

    /**
     * Saves the model and its version under the key.
     *
     * @return false if the model could not be written.
     */
    public boolean save(Context context, String key)
    {
        try
        {
            JSONObject stored = new JSONObject();
            stored.put(FIELD_VERSION, version);
            stored.put(FIELD_MODEL, parseToJSON());

            String text = stored.toString();
            if (encrypted)
            {
                text = encrypt(context, text);
            }
            return preferences(context).edit().putString(key, text).commit();
        }
        catch (Throwable t)
        {
            Log.w(TAG, "Could not save " + key + ": " + ApiError.describe(t));
            return false;
        }
    }

    /**
     * Restores the model saved under its unique name.
     */
    public boolean restore(Context context)
    {
        return restore(context, getUniqueName());
    }

    /**
     * Reads the model saved under the key. A model of another version is passed to onUpgrade or
     * onDowngrade and not read.
     *
     * @return true only when a model of this version was read.
     */
    public boolean restore(Context context, String key)
    {
        String text = preferences(context).getString(key, null);
        if (text == null)
        {
            return false;
        }

        try
        {
            if (encrypted)
            {
                text = decrypt(context, text);
            }
            JSONObject stored = new JSONObject(text);
            int storedVersion = stored.getInt(FIELD_VERSION);
            JSONObject model = stored.getJSONObject(FIELD_MODEL);

            if (storedVersion == version)
            {
                parseFromJSON(model);
                return true;
            }

            if (storedVersion < version)
            {
                onUpgrade(storedVersion, model.toString());
            }
            else
            {
                onDowngrade(storedVersion, model.toString());
            }
            return false;
        }
        catch (Throwable t)
        {
            Log.w(TAG, "Could not restore " + key + ": " + ApiError.describe(t));
            return false;
        }
    }

    /**
     * Removes the model saved under its unique name.
     *
     * @return true if nothing is stored under that name any more.
     */
    public boolean clear(Context context)
    {
        SharedPreferences preferences = preferences(context);
        preferences.edit().remove(getUniqueName()).commit();
        return !preferences.contains(getUniqueName());
    }

    private static SharedPreferences preferences(Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The random IV followed by the ciphertext, in Base64.
     */
    private static String encrypt(Context context, String text) throws Exception
    {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(text.getBytes(UTF_8));

        byte[] out = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decrypt(Context context, String text) throws Exception
    {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
    }

    /**
     * The SDK's AES key, created on first use and kept in Base64 in its own preferences file.
     */
    private static synchronized SecretKey getKey(Context context) throws Exception
    {
        SharedPreferences preferences = context.getSharedPreferences(KEY_PREFS_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_SECRET, null);
        if (stored != null)
        {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }

        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128, new SecureRandom());
        SecretKey key = generator.generateKey();
        preferences.edit()
                   .putString(KEY_SECRET, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP))
                   .commit();
        return key;
    }
}
