/*
 * Static helpers shared across the app: mapping a country name to its dialing prefix, rebuilding
 * the session user from saved preferences, writing a bitmap into the shared pictures collection,
 * sending a push message through FCM over HTTP, and tinting the status bar. loadUser fills
 * Session.currentUser, which sendPushNotification reads to pick the Firestore collection, so it
 * must run first.
 */
package com.alrorio.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;
import com.alrorio.model.Personnel;
import com.alrorio.notification.NotificationApi;
import com.alrorio.notification.NotificationRequest;
import com.alrorio.notification.NotificationResponse;
import com.alrorio.notification.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AppUtils {

    /*
    * Permet de retourner un indicatif pays à partir du pays de l'utilisateur de passage en parametre
    * */
    public static String getCountryCode(String pays) {
        // Matching is exact and case-sensitive, and calling equals on the literal makes a null
        // country return null instead of throwing. Example: "Benin" gives "+229", while "benin"
        // gives null.
        if ("Togo".equals(pays))
            return "+228";
        else if ("Benin".equals(pays))
            return "+229";
        else if ("CoteDivoire".equals(pays))
            return "+225";
        return null;
    }

    /*
    * Cette methode permet de charger l'utilisateur courant dans la variable statique currentUser
    * à partir du fichier sharedPreference
    * */
    public static void loadUser(Context context) {
        // Every field comes from the private online_user file. Each missing key yields null except
        // pays, which falls back to Togo, so the user always has a country for later lookups. Each
        // call builds a fresh Personnel and replaces the session user.
        SharedPreferences preferences = context.getSharedPreferences("online_user", Context.MODE_PRIVATE);
        String nom = preferences.getString("nom", null);
        String phone = preferences.getString("phone", null);
        String pays = preferences.getString("pays", "Togo");
        String nomCode = preferences.getString("nomCode", null);
        String code = preferences.getString("code", null);
        String codeId = preferences.getString("codeId", null);
        String codePhone = preferences.getString("codePhone", null);
        String payement = preferences.getString("payement", null);
        String payement_number = preferences.getString("payement_number", null);
        String origin = preferences.getString("origin", null);

        Personnel user = new Personnel();
        user.setNom(nom);
        user.setPhone(phone);
        user.setPays(pays);
        user.setNomCode(nomCode);
        user.setCode(code);
        user.setPayement(payement);
        user.setPayement_number(payement_number);
        user.setCodeId(codeId);
        user.setCodePhone(codePhone);
        user.setOrigin(origin);
        Session.currentUser = user;
    }

    /*
    * Permet d'enregistrer une image dans la galerie
    * */
    public static Uri saveImageToGallery(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String displayName) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        // JPEG and PNG map to their own types; any other format, such as the WEBP variants, is
        // labelled image/webp.
        values.put(MediaStore.Images.Media.MIME_TYPE, format == Bitmap.CompressFormat.JPEG ? "image/jpeg" : format == Bitmap.CompressFormat.PNG ? "image/png" : "image/webp");
        // RELATIVE_PATH exists only from API 29 and puts the file under the Pictures folder of
        // shared storage.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;

        try {
            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            uri = resolver.insert(contentUri, values);

            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }

            try (OutputStream stream = resolver.openOutputStream(uri)) {
                if (stream == null) {
                    throw new IOException("Failed to open output stream.");
                }

                // Quality 95 applies to lossy formats; PNG ignores it.
                if (!bitmap.compress(format, 95, stream)) {
                    throw new IOException("Failed to save bitmap.");
                }
            }
            return uri;

        } catch (IOException e) {
            // On failure the half-created MediaStore row is removed before rethrowing, so no empty
            // picture stays in the gallery; only an IOException triggers this cleanup.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            throw e;
        }
    }

    /**
     * Cette methode permet d'envoyer une notification push à un utilisateur
     * Elle même se charge de trouver le token associé à cette utilisateur dans la base de donnée
     * */
    public static void sendPushNotification(String receiver, String etat, String role, String cible, String nom, String msg) {
        // The token is looked up under the user's country, then Token, Users and the receiver id,
        // so the receiver must be registered under the country stored in Session.currentUser. The
        // Firestore read and the Retrofit call are both asynchronous, so this method returns
        // before anything is sent.
        NotificationApi api = RetrofitClient.getClient("https://fcm.googleapis.com/").create(NotificationApi.class);
        FirebaseFirestore.getInstance().collection(Session.currentUser.getPays()).document("Token").collection("Users").document(receiver)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        String token = snapshot.getString("token");
                        // A missing document or token field gives null and nothing is sent; only
                        // the success path of the read is handled.
                        if(token != null) {
                            // Everything travels as a data payload: nom goes under title, etat
                            // under type and cible under target. The receiver id goes under the
                            // key reciever, which any reader of the payload must match character
                            // for character.
                            Map<String, String> datas = new HashMap<>();
                            datas.put("title", nom);
                            datas.put("type", etat);
                            datas.put("target", cible);
                            datas.put("message", msg);
                            datas.put("role", role);
                            datas.put("reciever", receiver);

                            NotificationRequest request = new NotificationRequest(token, datas);

                            Call<NotificationResponse> call = api.sendNotification(request);
                            call.enqueue(new Callback<NotificationResponse>() {
                                @Override
                                public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                                    // Only an HTTP 200 reaches the body; other codes and transport
                                    // failures end without any action.
                                    if(response.code() == 200) {
                                        NotificationResponse resp = response.body();
                                        int res = resp.success;
                                    }
                                }

                                @Override
                                public void onFailure(Call<NotificationResponse> call, Throwable t) {

                                }
                            });

                        }
                    }
                });
    }

    public static void setStatusBarColor(Context context, Window window, int color) {
        // Status bar tinting needs API 21, and earlier versions are left unchanged. The color
        // argument is a color resource id resolved through ContextCompat. The translucent flag is
        // cleared and the bar-background flag is set so that the color shows.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, color));
        }
    }

}
