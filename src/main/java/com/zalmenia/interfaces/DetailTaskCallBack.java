/*
 * Delivers loaded detail data as a string map, with or without a list of byte arrays.
 */
package com.zalmenia.interfaces;

import java.util.HashMap;
import java.util.List;

public interface DetailTaskCallBack {
    void onloadsusccess(HashMap<String, String> data, List<byte[]> byteList);

    void onloadsusccess(HashMap<String, String> data);
}
