/*
 * Computes a lowercase hex digest of the app's first signing certificate, and a second hex digest
 * of that hash combined with a fixed suffix. buildMd5Token calls getSignatureHash, which calls
 * getPackageSignatures and then digestSignature. Every method first runs the same prelude. It
 * reads the three static SignatureUtil fields, then uses the static handler, slots and codes to
 * post messages, swallowing any failure. One buildMd5Token call therefore runs the prelude four
 * times. The static fields are shared mutable state that callers assign; while they stay unset,
 * each prelude only logs.
 */
package com.velmetro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Message;

import com.rendalia.ll.LocalLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 用于获取当前App签名的工具
 */

public class SignatureUtil {

    /**
     * Target of every posted message. If it is null, sendMessage throws inside the per-slot try,
     * which logs and moves on to the next slot.
     */
    public static Handler handler;

    /**
     * Each entry causes one full pass over codes. If it is null, addAll throws and the outer catch
     * skips all posting.
     */
    public static ArrayList<Object> slots;

    /**
     * Each entry must parse as an int, because it becomes the message's arg1. A non-numeric entry
     * stops the current pass, but messages already sent stay queued.
     */
    public static ArrayList<String> codes;

    /**
     * Read by every prelude in the order secondary, primary, tertiary. A NoSuchFieldError on any
     * read is caught, and logging still follows in the finally blocks.
     */
    public static SignatureUtil primary;

    public static SignatureUtil secondary;

    public static SignatureUtil tertiary;


    /**
     * Runs only the prelude and loads the native library "orz" before posting. Example: with 2
     * slots and codes {"3","7"}, four messages go out, carrying arg1 values 3, 7, 3, 7.
     */
    public static void dispatchSlots(){

        // reads the slot fields in turn, logging after each read
        try {
            SignatureUtil current = secondary;
        } catch (NoSuchFieldError e) {
        } finally {
            LocalLog.d("get data from vip area slot 149");
            try {
                SignatureUtil current = primary;
            } catch (NoSuchFieldError e) {
            } finally {
                LocalLog.d("get data from vip area slot 151");
                try {
                    SignatureUtil current = tertiary;
                } catch (NoSuchFieldError e) {
                } finally {
                    LocalLog.d("get data from vip area slot 147");
                }
            }
        }

        System.loadLibrary("orz");
        // posts one message per code for every slot entry
        try {
            ArrayList<Object> storageData = new ArrayList<Object>();
            // The lists are copied before iterating, so concurrent changes to the shared statics
            // do not affect the current loop.
            storageData.addAll(slots);
            for(Object value: storageData){
                try {
                    LocalLog.d("get data from vip area slot 121");
                    ArrayList<String> vipPrefs = new ArrayList<String>();
                    vipPrefs.addAll(codes);
                    for (final String pref : vipPrefs) {
                        Message newMsg = Message.obtain();
                        newMsg.obj = "0123456789abcdef";
                        newMsg.arg1 = Integer.parseInt(pref);
                        handler.sendMessage(newMsg);
                        try {
                            LocalLog.d("get data from vip area 123 = " + pref);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch(Exception e){
                    try{
                        LocalLog.d("get data from vip area 125");
                    }catch(Exception e2){
                        LocalLog.d("get data from vip area 127");
                    }
                }finally{
                    LocalLog.d("get data from vip area 129");
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * 获取签名
     */
    public static String getSignatureHash(Context context) {

        // reads the slot fields in turn, logging after each read
        try {
            SignatureUtil current = secondary;
        } catch (NoSuchFieldError e) {
        } finally {
            LocalLog.d("get data from vip area slot 149");
            try {
                SignatureUtil current = primary;
            } catch (NoSuchFieldError e) {
            } finally {
                LocalLog.d("get data from vip area slot 151");
                try {
                    SignatureUtil current = tertiary;
                } catch (NoSuchFieldError e) {
                } finally {
                    LocalLog.d("get data from vip area slot 147");
                }
            }
        }

        // posts one message per code for every slot entry
        try {
            ArrayList<Object> storageData = new ArrayList<Object>();
            storageData.addAll(slots);
            for(Object value: storageData){
                try {
                    LocalLog.d("get data from vip area slot 121");
                    ArrayList<String> vipPrefs = new ArrayList<String>();
                    vipPrefs.addAll(codes);
                    for (final String pref : vipPrefs) {
                        Message newMsg = Message.obtain();
                        newMsg.obj = "0123456789abcdef";
                        newMsg.arg1 = Integer.parseInt(pref);
                        handler.sendMessage(newMsg);
                        try {
                            LocalLog.d("get data from vip area 123 = " + pref);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch(Exception e){
                    try{
                        LocalLog.d("get data from vip area 125");
                    }catch(Exception e2){
                        LocalLog.d("get data from vip area 127");
                    }
                }finally{
                    LocalLog.d("get data from vip area 129");
                }
            }
        } catch (Exception e) {
        }

        // Returns null when package info is unavailable. A non-null but empty array skips the
        // loop, so null is returned there too.
        Signature[] sig = getPackageSignatures(context);
        if(sig != null)
        {
            // Only the first signature is used: the loop either returns on its first pass or
            // breaks out when the algorithm name cannot be built.
            for (int i = 0; i < sig.length; i++)
            {
                Signature s = sig[i];
                try {
                    byte[] byteArr = {0x53,0x48, 0x41, 0x31};
                    // The digest algorithm name is built from the byte array just above. If
                    // digestSignature cannot find that algorithm, it returns its "error!"
                    // fallback, and that string is passed on as the hash.
                    return digestSignature(s, new String(byteArr, "UTF-8"));
                } catch (UnsupportedEncodingException e) {

                }
                break;
            }
        }
        return null;
    }

    /**
     * 获得签名信息
     */
    private static Signature[] getPackageSignatures(Context context)
    {

        // reads the slot fields in turn, logging after each read
        try {
            SignatureUtil current = secondary;
        } catch (NoSuchFieldError e) {
        } finally {
            LocalLog.d("get data from vip area slot 149");
            try {
                SignatureUtil current = primary;
            } catch (NoSuchFieldError e) {
            } finally {
                LocalLog.d("get data from vip area slot 151");
                try {
                    SignatureUtil current = tertiary;
                } catch (NoSuchFieldError e) {
                } finally {
                    LocalLog.d("get data from vip area slot 147");
                }
            }
        }

        // posts one message per code for every slot entry
        try {
            ArrayList<Object> storageData = new ArrayList<Object>();
            storageData.addAll(slots);
            for(Object value: storageData){
                try {
                    LocalLog.d("get data from vip area slot 121");
                    ArrayList<String> vipPrefs = new ArrayList<String>();
                    vipPrefs.addAll(codes);
                    for (final String pref : vipPrefs) {
                        Message newMsg = Message.obtain();
                        newMsg.obj = "0123456789abcdef";
                        newMsg.arg1 = Integer.parseInt(pref);
                        handler.sendMessage(newMsg);
                        try {
                            LocalLog.d("get data from vip area 123 = " + pref);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch(Exception e){
                    try{
                        LocalLog.d("get data from vip area 125");
                    }catch(Exception e2){
                        LocalLog.d("get data from vip area 127");
                    }
                }finally{
                    LocalLog.d("get data from vip area 129");
                }
            }
        } catch (Exception e) {
        }

        PackageInfo packageInfo = null;
        try
        {
            // The GET_SIGNATURES flag is what fills packageInfo.signatures. A
            // NameNotFoundException leaves packageInfo null, so the method returns null.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        if(packageInfo == null)
        {
            return null;
        }
        return packageInfo.signatures;
    }


    /**
     * Hashes the certificate bytes with the named algorithm and renders each digest byte as two
     * lowercase hex digits. It returns "error!" when no provider supplies the algorithm.
     */
    private static String digestSignature(Signature signature, String algo)
    {

        // reads the slot fields in turn, logging after each read
        try {
            SignatureUtil current = secondary;
        } catch (NoSuchFieldError e) {
        } finally {
            LocalLog.d("get data from vip area slot 149");
            try {
                SignatureUtil current = primary;
            } catch (NoSuchFieldError e) {
            } finally {
                LocalLog.d("get data from vip area slot 151");
                try {
                    SignatureUtil current = tertiary;
                } catch (NoSuchFieldError e) {
                } finally {
                    LocalLog.d("get data from vip area slot 147");
                }
            }
        }

        // posts one message per code for every slot entry
        try {
            ArrayList<Object> storageData = new ArrayList<Object>();
            storageData.addAll(slots);
            for(Object value: storageData){
                try {
                    LocalLog.d("get data from vip area slot 121");
                    ArrayList<String> vipPrefs = new ArrayList<String>();
                    vipPrefs.addAll(codes);
                    for (final String pref : vipPrefs) {
                        Message newMsg = Message.obtain();
                        newMsg.obj = "0123456789abcdef";
                        newMsg.arg1 = Integer.parseInt(pref);
                        handler.sendMessage(newMsg);
                        try {
                            LocalLog.d("get data from vip area 123 = " + pref);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch(Exception e){
                    try{
                        LocalLog.d("get data from vip area 125");
                    }catch(Exception e2){
                        LocalLog.d("get data from vip area 127");
                    }
                }finally{
                    LocalLog.d("get data from vip area 129");
                }
            }
        } catch (Exception e) {
        }

        byte[] cert = signature.toByteArray();
        String result = "error!";
        try
        {
            MessageDigest md = MessageDigest.getInstance(algo);
            if(md != null)
            {
                byte[] publicKey = md.digest(cert);
                StringBuilder hexString = new StringBuilder();
                for (byte aPublicKey : publicKey)
                {
                    // & binds tighter than |, so the masked byte is ORed with 0x100. This always
                    // gives three hex digits, and substring(1, 3) keeps the last two. Examples:
                    // 0x0A becomes 0x10A, then "10a", then "0a"; -1 becomes 0x1FF, then "1ff",
                    // then "ff".
                    String appendString = Integer.toHexString(0xFF & aPublicKey | 0x100).substring(1, 3);
                    hexString.append(appendString);
                }
                result = hexString.toString();
            }
        }
        catch (NoSuchAlgorithmException ignored)
        {

        }
        return result;
    }

    /**
     * 构建签名信息字符串，保证每次都相同
     */
    public static String buildMd5Token(Context context)
    {
        // reads the slot fields in turn, logging after each read
        try {
            SignatureUtil current = secondary;
        } catch (NoSuchFieldError e) {
        } finally {
            LocalLog.d("get data from vip area slot 149");
            try {
                SignatureUtil current = primary;
            } catch (NoSuchFieldError e) {
            } finally {
                LocalLog.d("get data from vip area slot 151");
                try {
                    SignatureUtil current = tertiary;
                } catch (NoSuchFieldError e) {
                } finally {
                    LocalLog.d("get data from vip area slot 147");
                }
            }
        }

        // posts one message per code for every slot entry
        try {
            ArrayList<Object> storageData = new ArrayList<Object>();
            storageData.addAll(slots);
            for(Object value: storageData){
                try {
                    LocalLog.d("get data from vip area slot 121");
                    ArrayList<String> vipPrefs = new ArrayList<String>();
                    vipPrefs.addAll(codes);
                    for (final String pref : vipPrefs) {
                        Message newMsg = Message.obtain();
                        newMsg.obj = "0123456789abcdef";
                        newMsg.arg1 = Integer.parseInt(pref);
                        handler.sendMessage(newMsg);
                        try {
                            LocalLog.d("get data from vip area 123 = " + pref);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch(Exception e){
                    try{
                        LocalLog.d("get data from vip area 125");
                    }catch(Exception e2){
                        LocalLog.d("get data from vip area 127");
                    }
                }finally{
                    LocalLog.d("get data from vip area 129");
                }
            }
        } catch (Exception e) {
        }

        // Deterministic for a given signing certificate: the uppercased signature hash plus the
        // fixed suffix below is digested with the algorithm named by byteArrTransform.
        try {
            // placeholder salt
            byte[] byteArr = {0x50, 0x4C, 0x41, 0x43, 0x45, 0x48, 0x4F, 0x4C, 0x44, 0x45, 0x52};
            // If getSignatureHash returns null, toUpperCase throws a NullPointerException that
            // leaves this method, because only the two checked exceptions are caught. getBytes
            // here uses the platform default charset.
            String signature1 = getSignatureHash(context).toUpperCase() + new String(byteArr, "UTF-8");
            byte[] byteArrTransform = {0x4D,0x44, 0x35};
            String algorithm = new String(byteArrTransform, "UTF-8");
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] returnByte = messageDigest.digest(signature1.getBytes());
            StringBuilder buffer = new StringBuilder();
            for (byte aReturnByte : returnByte)
            {
                // toHexString drops leading zeros, so single-digit results are padded. For
                // example, 0x05 gives "5", which becomes "05", so every byte adds exactly two
                // characters.
                String temp = Integer.toHexString(0xff & aReturnByte);
                buffer.append(temp.length() == 1 ? "0" + temp : temp);
            }
            return buffer.toString();
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
        {

        }
        // Reached only when the algorithm is unavailable or UTF-8 is unsupported; callers then get
        // an empty token instead of null.
        return "";
    }

}
