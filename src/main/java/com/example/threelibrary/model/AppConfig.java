package com.example.threelibrary.model;

/**
 * Per-app configuration held by the application (AppApplication.appConfig). The tree declares
 * the field but reads no member of it.
 */
public class AppConfig {
}
