/*
 * Carries a public list of copied file ids, initially null.
 */
package com.jay.openapi.network.response;

import java.util.ArrayList;

public class OpenApiResponse {
    public ArrayList<String> copiedFileIds;
}
