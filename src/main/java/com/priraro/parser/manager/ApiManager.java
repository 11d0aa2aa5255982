package com.priraro.parser.manager;

/** Client of the app's API. */
public class ApiManager {
    /** The API's base address: this machine, where the stand-in server listens. */
    public static final String BASE_URL = "http://127.0.0.1:8765/";
}
