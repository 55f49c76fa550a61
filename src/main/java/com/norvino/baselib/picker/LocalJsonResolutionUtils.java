/*
 * Reads a bundled asset file, such as a JSON file, into one string decoded as UTF-8, with line
 * breaks dropped.
 */
package com.norvino.baselib.picker;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 自带数据json 解析字符串
 */
public class LocalJsonResolutionUtils {

    /** 读取assets文件中的json数据
     * @param context
     * @param fileName
     * @return
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        //获得assets资源管理器
        AssetManager assetManager = context.getAssets();
        //使用IO流读取json文件内容
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open(fileName), "utf-8"));
            String line;
            // readLine strips line terminators, so the lines are joined with no separator between
            // them.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // A missing asset or a read error is only logged, and the method then returns whatever
            // was read so far, which may be an empty string.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

}
