/*
 * Stores login details, a set of bus ids, boolean flags, a timestamp and serialized objects in one
 * private SharedPreferences file named by prefsName. Reading the phone number, token or uid also
 * fills the matching static AppConfig field when that field is empty. saveLoginInfo and
 * savePhoneNumber overwrite those fields, so AppConfig holds an in-memory copy of the stored
 * login. Most methods first reload prefs from the Context they are given. Objects are written with
 * Java serialization as Base64 text by putObject and read back by getObject.
 */
package com.belmelix.colourmedia.common.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.utils.SubscriptionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashSet;

public class SharedPrefsStore {

    /**
     * Replaced by most methods from their Context argument; the three login getters keep the
     * current value, first set from SubscriptionUtils.context, when passed null.
     */
    private SharedPreferences prefs;
    /**
     * volatile so that double-checked locking never gives another thread a partly built store.
     */
    private static volatile SharedPrefsStore instance = null;
    private static String prefsName = "application";
    private String msgFileName = "msgFile";

    public SharedPrefsStore() {
        prefs = SubscriptionUtils.context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating a store.
     */
    public static SharedPrefsStore getInstance() {
        if (instance == null) {
            synchronized (SharedPrefsStore.class) {
                if (instance == null) {
                    instance = new SharedPrefsStore();
                }
            }
        }
        return instance;
    }

    public String getPhoneNumber(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        // Gives "" when nothing was saved, so an empty AppConfig.mobile is set to "" and stays
        // empty until a save.
        String mobile = prefs.getString("phoneNumber", "");
        if (TextUtils.isEmpty(AppConfig.mobile)) {
            AppConfig.mobile=mobile;
        }
        return mobile;
    }

    public String getToken(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        String token = prefs.getString("token", "");
        if (TextUtils.isEmpty(AppConfig.token)) {
            AppConfig.token=token;
        }
        return token;
    }

    public String getUid(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        String uid = prefs.getString("uid", "");
        if (TextUtils.isEmpty(AppConfig.uid)) {
            AppConfig.uid=uid;
        }
        return uid;
    }

    public HashSet<String> getBusIds(Context context) {
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // The set comes straight from SharedPreferences, so callers should only read it; addBusId
        // and removeBusId copy it before changing it.
        return (HashSet<String>)prefs.getStringSet("busids",new HashSet<String>());
    }

    public boolean getBoolean(Context context, String key) {
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public long getTime(Context context) {
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return prefs.getLong("time", 0);
    }

    /**
     * Reads what saveUserInfo wrote for the same uid, e.g. uid "42" uses key "saveUserInfo42";
     * gives null when nothing is stored or it cannot be deserialized.
     */
    public MyInfoEntity getUserInfo(Context context,String uid){
       return getObject(context,"saveUserInfo"+uid,MyInfoEntity.class);
    }


    public void saveLoginInfo(Context context, String phoneNumber,String token, String uid) {
        // Spaces are stripped before the number reaches AppConfig or storage, e.g. "138 0000 0000"
        // becomes "13800000000"; a null phoneNumber throws NullPointerException.
        phoneNumber=phoneNumber.replace(" ","");
        AppConfig.mobile=phoneNumber;
        AppConfig.uid=uid;
        AppConfig.token=token;
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phoneNumber", phoneNumber);
        editor.putString("token", token);
        editor.putString("uid", uid);
        editor.commit();
    }

    public void savePhoneNumber(Context context, String phoneNumber) {
        phoneNumber=phoneNumber.replace(" ","");
        AppConfig.mobile=phoneNumber;
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phoneNumber", phoneNumber);
        editor.commit();
    }


    public void addBusId(Context context, String busid) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        HashSet<String> set = (HashSet<String>)prefs.getStringSet("busids",new HashSet<String>());
        // A fresh set is written because the instance returned by getStringSet must not be
        // modified. Adding an id that is already present leaves the set as it was, e.g. {"a"} plus
        // "a" stays {"a"}.
        HashSet<String> newset = new HashSet<>();
        newset.addAll(set);
        newset.add(busid);
        editor.putStringSet("busids",newset);
        editor.commit();
    }

    public boolean putBoolean(Context context, String key, boolean value) {
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously and returns false when the write to storage failed.
        return editor.commit();
    }

    public boolean saveTime(Context context, Long time) {
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("time", time);
        return editor.commit();
    }


    public void saveUserInfo(Context context,String uid,MyInfoEntity info){
        putObject(context,"saveUserInfo"+uid,info);
    }


    public void removeBusId(Context context, String busid) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        HashSet<String> set = (HashSet<String>)prefs.getStringSet("busids",new HashSet<String>());
        HashSet<String> newset = new HashSet<>();
        // As in addBusId, the set is copied before it changes; removing an id that is not present
        // still commits an unchanged set.
        newset.addAll(set);
        newset.remove(busid);
        editor.putStringSet("busids",newset);
        editor.commit();
    }

    public void putObject(Context context, String key, Object object) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            // object and everything it references must be Serializable; otherwise
            // NotSerializableException, an IOException, is printed and nothing is stored.
            oos.writeObject(object);
            // Base64 turns the binary stream into text that putString can hold; getObject reverses
            // it with the same DEFAULT flag.
            String objectStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, objectStr);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives null when the key is missing and also when reading fails, since each caught exception
     * leaves t null. The cast to T is unchecked, so a stored object of another type shows up as
     * ClassCastException where the caller uses it.
     */
    public <T> T getObject(Context context, String key, Class<T> clazz) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            String objectStr = prefs.getString(key, null);
            byte[] buffer = Base64.decode(objectStr, Base64.DEFAULT);
            T t = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                t = (T) ois.readObject();
            } catch (StreamCorruptedException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return t;
        }
        return null;
    }

}
