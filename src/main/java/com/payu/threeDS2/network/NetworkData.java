package com.payu.threeDS2.network;

import java.util.HashMap;

/** One request for NetworkClient: the params are a GET's query, the postData a POST's form body. */
public class NetworkData {
    public String url;
    public String postData;
    public HashMap<String, Object> params;
    public HashMap<String, String> headers;
}
