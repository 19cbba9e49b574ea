/*
 * Loads the class com.pritavex.tool.b by name at runtime, takes an object from its static
 * getInstance, and calls encryptRSAForBase64 on it with the three strings. Any failure prints the
 * stack trace and returns an empty string.
 */
package com.Player.web.websocket;

import java.lang.reflect.Method;

public class RSAUtils2 {

    public static String encryptRSAForBase64(String plaintext, String modulus_hex, String exponent_hex) {
        Class<?> myClass;
        try {
            myClass = Class.forName("com.pritavex.tool.b");
            Method method = myClass.getDeclaredMethod("getInstance");
            // The receiver is null because getInstance is static; its result is the target of the
            // second invoke.
            Object object = method.invoke(null);

            Method method2 = myClass.getDeclaredMethod("encryptRSAForBase64", String.class, String.class, String.class);
            return (String) method2.invoke(object, plaintext, modulus_hex, exponent_hex);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
