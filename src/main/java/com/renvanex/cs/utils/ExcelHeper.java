/*
 * Converts spreadsheets in the app's assets into JSON files under /sdcard/Download. The FAQ path
 * reads the first sheet's rows below the header and keeps only rows whose first column matches one
 * of four known type names. For each kept row it writes type_id, type_name, title, content_type
 * and content, the same keys FAQFragment reads. The words path gathers every non-empty cell. Both
 * entry points return without work when context or filename is null, and a read failure is printed
 * and leaves only the rows gathered so far.
 */
package com.renvanex.cs.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExcelHeper {
    private static String[] JSON_KEYS = {"type_id", "type_name", "title", "content_id", "content"};
    /**
     * Sheet column positions for the type name, the title and the content.
     */
    private static int CELLINDEX_TYPE = 0;
    private static int CELLINDEX_TITLE = 1;
    private static int CELLINDEX_CONTENT = 2;

    public static class FAQType {
        public String name;
        public int id;

        public FAQType(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * Maps each accepted type name in column 0 to its numeric id, 1 to 4. Names must match
     * exactly, so a row with any other text is dropped.
     */
    static FAQType[] nameToIds = new FAQType[]{new FAQType("账号", 1),
            new FAQType("充值", 2),
            new FAQType("攻略", 3),
            new FAQType("活动", 4),};

    public static JSONArray readExcelFAQFromAssets(Context context, String filename) {
        JSONArray array = new JSONArray();
        try {
            InputStream is = context.getResources().getAssets().open(filename);
            Workbook book = Workbook.getWorkbook(is);
            Sheet sheet = book.getSheet(0);
            // Starts at row 1 to skip the header row.
            for (int i = 1; i < sheet.getRows(); i++) {
                boolean isRightTypeName = false;
                JSONObject object = new JSONObject();
                for (FAQType type : nameToIds) {
                    String cellName = sheet.getCell(CELLINDEX_TYPE, i).getContents();
                    if (type.name.equals(cellName)) {
                        isRightTypeName = true;
                        object.put(JSON_KEYS[0], type.id);
                        object.put(JSON_KEYS[1], type.name);
                        break;
                    }
                }
                if (isRightTypeName) {
                    object.put(JSON_KEYS[2], sheet.getCell(CELLINDEX_TITLE, i).getContents());
                    // Every entry is marked as text.
                    object.put("content_type", "text");
                    object.put(JSON_KEYS[4], sheet.getCell(CELLINDEX_CONTENT, i).getContents());
                    array.put(object);
                }
            }
            book.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public static void faqToJson(Context context, String assetFileName) {
        if (checkNull(context, assetFileName))
            return;
        JSONArray faqJson = readExcelFAQFromAssets(context, assetFileName);
        // The output name is the input name with each occurrence of xls replaced by json; for
        // example, faq.xls becomes faq.json.
        saveToSdcard(faqJson, assetFileName.replace("xls", "json"));
    }

    public static void wordsToJson(Context context, String assetFileName) throws BiffException, IOException {
        if (checkNull(context, assetFileName))
            return;
        JSONArray txtJson = readWordsFromAssets(context, assetFileName);
        saveToSdcard(txtJson, assetFileName.replace("xls", "json"));
    }

    private static JSONArray readWordsFromAssets(Context context, String filename) {
        JSONArray array = new JSONArray();
        try {
            InputStream is = context.getResources().getAssets().open(filename);
            Workbook book = Workbook.getWorkbook(is);
            Sheet sheet = book.getSheet(0);
            // Column-major order: all of column 0 below the header, then column 1, and so on.
            for(int col = 0; col<sheet.getColumns(); col++) {
                for (int row = 1; row < sheet.getRows(); row++) {
                    String cellName = sheet.getCell(col, row).getContents();
                    if (!TextUtils.isEmpty(cellName))
                        array.put(cellName);
                }
            }
            book.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Aderan All Words Number is:"+array.toString().length());
        return array;
    }

    /**
     * Writes the object's toString output over any existing file with that name in
     * /sdcard/Download. An IOException is printed, and the file may then be missing or partial.
     * The writer is closed in finally, and any error while closing is ignored.
     */
    private static void saveToSdcard(Object src, String fileName) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(new File("/sdcard/Download/" + fileName)));
            writer.write(src.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Returns true as soon as any argument is null; with no arguments it returns false.
     */
    private static boolean checkNull(Object... args) {
        for (Object arg : args) {
            if (arg == null)
                return true;
        }
        return false;
    }
}
