/*
 * Verifies signed purchase data from a billing broadcast and turns its orders into PurchaseInfo
 * objects. generateNonce records a random nonce in a static set shared by all calls.
 * verifyPurchases accepts data only if its nonce is in that set, and removes the nonce once every
 * order parses, so each nonce passes one successful check. The signature is checked with
 * SHA1withRSA against the public key read from AppConfig; parsePublicKey and verifySignature serve
 * only that step.
 */
package com.valteno.android.common.store;

import android.text.TextUtils;
import android.util.Log;

import com.valteno.android.common.application.WDTBaseApplication;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;

public final class PurchaseSecurity {

    private static final SecureRandom random = new SecureRandom();
    /**
     * Long nonces are boxed into this set. Entries stay until a verifyPurchases call with that
     * nonce succeeds, so a failed check leaves the nonce usable.
     */
    private static HashSet knownNonces = new HashSet();

    public static long generateNonce() {
        long nonce = random.nextLong();
        WDTBaseApplication.logInfo ("WDTStoreSecurity", "Nonce generateD: " + nonce);
        knownNonces.add (nonce);
        return nonce;
    }

    /**
     * Decodes the Base64 X.509 key and builds an RSA public key. A bad key spec raises
     * IllegalArgumentException, while a Base64 failure is logged and null is returned.
     */
    private static PublicKey parsePublicKey (String key) {
        PublicKey publicKey = null;
        try {
            byte [] decodedKey = Base64.decode (key);
            KeyFactory keyFactory = KeyFactory.getInstance ("RSA");
            X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec (decodedKey);
            publicKey = keyFactory.generatePublic (encodedKeySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            WDTBaseApplication.logError ("WDTStoreSecurity", "Invalid key specification.");
            throw new IllegalArgumentException (e);
        } catch (Base64DecoderException e) {
            WDTBaseApplication.logError ("WDTStoreSecurity", "Base64DecoderException." + e.getLocalizedMessage());
        }

        return publicKey;
    }

    /**
     * Returns the orders as PurchaseInfo objects, or null when the data is null, the signature
     * does not match, the JSON cannot be parsed, the nonce is unknown, or an order lacks a
     * required field.
     */
    public static ArrayList verifyPurchases (String signedData, String signature) {
        if (signedData == null) {
            WDTBaseApplication.logError ("WDTStoreSecurity", "data is null");
            return null;
        }

        WDTBaseApplication.logInfo ("WDTStoreSecurity", "signedData: " + signedData);
        WDTBaseApplication.logInfo ("WDTStoreSecurity", "signature: " + signature);

        boolean verified = false;
        // A null or empty signature skips the check and leaves verified false, so PURCHASED orders
        // are dropped below and only canceled or refunded ones come back.
        if (!TextUtils.isEmpty(signature)) {
            // Try to create a public key
            PublicKey publicKey = parsePublicKey (AppConfig.getString ("googlePlayPublicKey"));
            // Verify the signature of the data
            verified = verifySignature(publicKey, signedData, signature);
            if (!verified) {
                Log.w ("WDTStoreSecurity", "signature does not match data.");
                return null;
            }
        }

        JSONArray purchases = null;
        long nonce = 0L;
        int numPurchases = 0;
        try {
            JSONObject jsonObject = new JSONObject (signedData);
            // A missing nonce reads as 0, which is found only if generateNonce ever returned 0. A
            // missing orders array gives zero orders and an empty list.
            nonce = jsonObject.optLong ("nonce");
            purchases = jsonObject.optJSONArray("orders");
            numPurchases = purchases != null ? purchases.length() : 0;
        } catch (JSONException e) {
            return null;
        }

        WDTBaseApplication.logInfo ("WDTStoreSecurity", "isNonceKnown Nonce: " + nonce);
        if (!knownNonces.contains (nonce)) {
            Log.w ("WDTStoreSecurity", "Nonce not found: " + nonce);
            return null;
        }

        ArrayList purchaseInfos = new ArrayList();
        try {
            for (int i=0; i < numPurchases; i++) {
                JSONObject purchase = purchases.getJSONObject(i);
                // A purchaseState of 0, 1 or 2 maps to PURCHASED, CANCELED or REFUNDED; any other
                // value, for example 7, becomes CANCELED.
                PurchaseState purchaseState = PurchaseState.fromIndex (purchase.getInt("purchaseState"));
                String productId = purchase.getString ("productId");
                long purchaseTime = purchase.getLong ("purchaseTime");
                String orderId = purchase.optString ("orderId", "");
                String notificationId = null;
                if (purchase.has ("notificationId")) {
                    notificationId = purchase.getString ("notificationId");
                }
                String developerPayload = purchase.optString("developerPayload", null);

                if (purchaseState == PurchaseState.PURCHASED && !verified) {
                    continue;
                }
                purchaseInfos.add (new PurchaseInfo (purchaseState, notificationId, productId, orderId, purchaseTime, developerPayload));
            }
        } catch (JSONException e) {
            WDTBaseApplication.logError ("WDTStoreSecurity", "JSON exception: " + e.getLocalizedMessage());
            return null;
        }
        WDTBaseApplication.logInfo ("WDTStoreSecurity", "Remove Nonce: " + nonce);
        // Reached only when every order parsed, so the nonce is consumed by exactly one successful
        // call.
        knownNonces.remove (nonce);
        return purchaseInfos;
    }

    /**
     * Returns true only when the Base64 signature verifies over the data's bytes. Any algorithm,
     * key, signature or decoding exception is logged and yields false.
     */
    private static boolean verifySignature (PublicKey key, String data, String signatureString) {
        WDTBaseApplication.logInfo ("WDTStoreSecurity", "signature: " + signatureString);
        Signature sig;
        try {
            sig = Signature.getInstance ("SHA1withRSA");
            sig.initVerify (key);
            sig.update (data.getBytes());
            if (!sig.verify (Base64.decode(signatureString))) {
                WDTBaseApplication.logError ("WDTStoreSecurity", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            WDTBaseApplication.logError ("WDTStoreSecurity", "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            WDTBaseApplication.logError ("WDTStoreSecurity", "Invalid key specification.");
        } catch (SignatureException e) {
            WDTBaseApplication.logError ("WDTStoreSecurity", "Signature exception.");
        } catch (Base64DecoderException e) {
            WDTBaseApplication.logError ("WDTStoreSecurity", "Base64DecoderException." + e.getLocalizedMessage());
        }
        return false;
    }
}
