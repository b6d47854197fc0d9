/*
 * Stores and reads one line of text in the fixed file parents.data under a hard-coded /sdcard
 * directory, and does so only while external storage is mounted. saveData creates the directory
 * and file when needed and replaces the content. readContent returns the first line, or the
 * literal "data" when the file is missing. It returns null when storage is unmounted or reading
 * fails. The other helpers test existence and permissions, build paths under Environment's storage
 * root, or report the storage state.
 */
package com.privenex.parent.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ExternalSdUtils {

    public static final String TAG = "externalSdUtils";

    /**
     * This is an absolute path and is not derived from getSdPath.
     */
    public static final String FILEPATH = "/sdcard/xionghaibaobao/xionghaibao/";

    public static final String FILES = "parents.data";
    public static boolean ISFILEPATH(){

        File dirFile = new File(FILEPATH);
        // 判断文件夹是否存在
        return dirFile.exists();

    }

    public static boolean ISFILES(){

        File dirFile = new File(FILEPATH + FILES);
        // 判断文件是否存在
        return dirFile.exists();

    }

    public static boolean ISREADANDWRITE() {

        // canRead and canWrite both return false for a file that does not exist, so this is false
        // before the first successful saveData.
        File dirFile = new File(FILEPATH + FILES);
        // 判断文件是否可读写
        return dirFile.canRead() && dirFile.canWrite();

    }

    /**
     * 向外部储存器写入数据
     */
    public static boolean saveData(String data) {
        // 首先判断SD卡是否可用
        boolean result_save_data = false;
        // When storage is not mounted, including a read-only mount, the method returns false
        // without touching the disk.
        if (isCheck()) {


            File fileDir = new File(FILEPATH);
            // 判断文件夹是否存在,如果不存在就创建，否则不创建
            if (!fileDir.exists()) {
                // 通过file的mkdirs()方法创建目录中包含却不存在的文件夹
                fileDir.mkdirs();
            }

            File dirFile = new File(FILEPATH + FILES);
            // 判断文件是否存在
            if (!dirFile.exists()) {
                // 不存在，则创建一个新文件
                try {
                    dirFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // FileOutputStream opened without append truncates the file, so each call replaces the
            // whole content. If mkdirs or createNewFile silently failed, this constructor throws
            // and the result stays false. A null data also throws here and is caught the same way.
            try {
                FileOutputStream fos = new FileOutputStream(FILEPATH + FILES);
                // 写入文件
                fos.write(data.getBytes());
                fos.close();
                result_save_data = true;
            } catch (Exception e) {
                Log.e(TAG, "...异常:" + e.toString());
            }
        } else {
            result_save_data = false;

        }
        return result_save_data;

    }

    public static String readContent() {

        // 首先判断SD卡是否可用
        String result_readFile = null;
        // When storage is not mounted the method returns null, the same value as a read failure,
        // and logs nothing.
        if (isCheck()) {
            Log.e(TAG, "...sd卡可用");
            String path = FILEPATH + FILES;
            File file = new File(path);
            // 判断文件是否存在
            if (file.exists()) {
                Log.e(TAG, "..." + file.getPath() + "...已存在，开始读取");
                try {
                    // 输入流
                    FileInputStream fis = new FileInputStream(path);
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(fis));
                    // 读取一行
                    String temp = br.readLine();
                    br.close();

                    result_readFile = temp;
                    Log.e(TAG, "...读取数据内容result:" + result_readFile);
                } catch (Exception e) {
                    Log.e(TAG, "...读取数据失败:" + e.toString());
                    result_readFile = null;
                }
            } else {
                Log.e(TAG, "...文件..." + file.getPath() + "...不存在");
                // 此文件不存在

                result_readFile = "data";
            }
        }
        return result_readFile;
    }


    /**
     * 获取SD卡根目录
     */
    public static String getSdPath() {
        // Concatenating the File with a string uses its path, so a root of /storage/emulated/0
        // becomes /storage/emulated/0/.
        return Environment.getExternalStorageDirectory() + "/";
    }

    /**
     * 在SD卡根目录下创建文件夹<br>
     * 如:在sd下创建一个xionghaibao文件夹，传入 xionghaibao
     */
    public static void createFileDir(String path) {
        // path is appended directly after the trailing slash. A leading slash in path gives a
        // doubled separator, which java.io.File normalizes away.
        String filePath = getSdPath() + path;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount makes both saveData and readContent give up.
     */
    public static boolean isCheck() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        // Unlike isCheck, this instance method also accepts MEDIA_MOUNTED_READ_ONLY.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
