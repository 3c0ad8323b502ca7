/*
 * Initializes the pinpad layer from a ContentProvider's onCreate; the provider's data methods
 * return only null or 0. onCreate stores the application context and a pinpad type chosen from the
 * device model name in static fields. It registers the matching implementation class names with
 * RegistroBibliotecaPinpad, then builds PPCompAndroid and PPCompDevice and creates a folder. Other
 * classes read the statics through the getters, so until onCreate runs they see a null context and
 * Internal.
 */
package br.com.talrezo.ppcompandroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import br.com.talrezo.bibliotecapinpad.RegistroBibliotecaPinpad;
import br.com.talrezo.ppcompandroid.util.Util;

public class Content extends ContentProvider {
    public enum PinpadType {
        Internal,
        External,
        ExternalNoDisplay
    }

    private static Context context;

    private static PinpadType pinpadType = PinpadType.Internal;

    private PPCompAndroid ppCompAndroid;

    private PPCompDevice ppCompDevice;

    public static Context getStoredContext(){
        return context;
    }

    public static PinpadType getPinpadType() {
        return pinpadType;
    }

    @Override
    public boolean onCreate() {
        context = getContext().getApplicationContext();
        // Reset before the model check, so a null model or one matching neither prefix ends up as
        // Internal.
        pinpadType = PinpadType.Internal;

        if (Build.MODEL != null) {
            if (Build.MODEL.startsWith("E")) {
                pinpadType = PinpadType.External;
            } else if (Build.MODEL.startsWith("S")) {
                pinpadType = PinpadType.ExternalNoDisplay;
            }
        }

        // Internal registers DeviceFuncoes and DeviceSerial. Both external types pass null where
        // DeviceFuncoes would go and DeviceExternalPinpad in the second slot; that class reads
        // pinpadType again when it parses replies.
        if (pinpadType == PinpadType.Internal) {
            RegistroBibliotecaPinpad.informaClassesBiblioteca(
                    DeviceFuncoes.class.getName(),
                    DeviceSerial.class.getName());
        } else {
            RegistroBibliotecaPinpad.informaClassesBiblioteca(
                    null,
                    DeviceExternalPinpad.class.getName()
            );
        }

        ppCompAndroid = new PPCompAndroid(getContext());
        ppCompDevice = new PPCompDevice(ppCompAndroid,getContext());
        Util.createFolder(getContext());

        return false;
    }

    /**
     * query, getType, insert, delete and update expose no data, each returning null or 0.
     */
    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
