package com.zenvatra.models;

import java.util.ResourceBundle;

public final class ErrorMessages {

    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("messages");

    private ErrorMessages() {
    }

    public static String get(String key) {
        return MESSAGES.getString(key);
    }
}
