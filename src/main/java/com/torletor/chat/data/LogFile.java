/*
 * Keeps a per-user text log on external storage, named after the username stored in shared
 * preferences. Writes append one line at a time, and reads return the whole file as one string.
 * Each method opens and closes the file itself, so no state is kept between calls.
 */
package com.torletor.chat.data;

import android.content.Context;
import android.os.Environment;

import com.torletor.chat.utilities.SharedPrefSettingsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogFile {

    public void createLogFile(Context context) {
        try {
            // createNewFile does nothing when the file already exists. An IOException is only
            // printed.
            logFile(context).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The user's log file in the CChat folder on external storage, which readLogFileData reads.
    private File logFile(Context context) {
        String username= new SharedPrefSettingsUtil().getSharedPrefValue(context, "username");
        File folder = new File(Environment.getExternalStorageDirectory(), "CChat");
        // Creates the CChat folder when needed. Its result is ignored, so a failure shows up later
        // as an IOException when the file is opened.
        folder.mkdirs();
        return new File(folder, username + ".txt");
    }


    public void deleteLogFile(Context context) {
        File file = logFile(context);
        if (file.exists()) {
            file.delete();
        }
    }



    public void writeLogData(String dataToWrite, Context context) {
        try {
            // Append mode (true) keeps earlier entries, and each entry gets a trailing newline.
            FileWriter writer = new FileWriter(logFile(context), true);
            writer.write(dataToWrite + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    public String readLogFileData(Context context){
        String responseLine="";
        try {
            String username= new SharedPrefSettingsUtil().getSharedPrefValue(context, "username");

            // Builds the same path that logFile returns, but without creating the folder.
            FileInputStream fIn = new FileInputStream(Environment.getExternalStorageDirectory() + "/CChat/" + username+".txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);

            // Lines are joined with no separator, so the newlines written by writeLogData are
            // lost: lines "a" and "b" come back as "ab". A missing file prints the exception and
            // returns "".
            String readString = buffreader.readLine();
            while (readString != null) {
                responseLine+=readString;
                readString = buffreader.readLine();
            }
            isr.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return responseLine;
    }

}
