/*
 * Saves files that a WebView page holds as blob URLs. buildBlobScript returns a javascript: URL
 * that fetches the blob with XMLHttpRequest, reads it as a base64 data URL and passes it to
 * getBase64FromBlobData through the object the page knows as Android. That method picks a folder
 * and file name from the MIME type in the data URL, strips the data-URL header and calls
 * saveBase64File. saveBase64File decodes and writes the file, triggers a media scan and shows a
 * Snackbar on the given view.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class WebDownloadBridge {
    
    /**
     * Used to send the media scanner broadcast after a save.
     */
    public Context context;
    /**
     * Anchor view for the Snackbar shown after each save.
     */
    public View view;

    /**
     * Subfolder under DCIM that every save goes into.
     */
    public String appFolderName = "Acme WhatWeb Media";

    public WebDownloadBridge(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public static String buildBlobScript(String blobUrl){

        // Any URL not starting with blob gets a script that only logs a message, so nothing is
        // fetched or saved.
        if (!blobUrl.startsWith("blob"))
            return "javascript: console.log('Something Goes Wrong Please Try Again Later');";

        // The URL is placed inside a single-quoted JS string literal
        String escapedUrl = blobUrl.replace("\\", "\\\\").replace("'", "\\'");

        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again: a'b becomes a\'b, not a\\'b.
        return "javascript: var xhr = new XMLHttpRequest();" +
                "xhr.open('GET', '" + escapedUrl + "', true);" +
                "xhr.setRequestHeader('Content-type','application/pdf');" +
                "xhr.responseType = 'blob';" +
                "xhr.onload = function(e) {" +
                "    if (this.status == 200) {" +
                "    console.log('yesyes');" +
                "        var blobPdf = this.response;" +
                "        var reader = new FileReader();" +
                "        reader.readAsDataURL(blobPdf);" +
                "        reader.onloadend = function() {" +
                "            base64data = reader.result;" +
                "            console.log('yesLoadend');" +
                "            console.log(base64data);" +
                "            Android.getBase64FromBlobData(base64data);" +
                "        }" +
                "    }" +
                "};" +
                "xhr.send();";
    }


    /**
     * Called from page script, not from Java code; the annotation is what makes the method visible
     * to it. An IOException from a save propagates out of the call.
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String dataUrl) throws IOException {
        String path;
        // Uses the default locale's date-time format, so file names vary with the device locale.
        String timeStamp = DateFormat.getDateTimeInstance().format(new Date());

        // Each type is tested on its own, so every branch whose substring occurs in the data URL
        // saves a copy. The anchored pattern removes the header only when it matches exactly, e.g.
        // data:application/pdf;base64,<payload> leaves <payload>; otherwise the string is decoded
        // unchanged.
        if (dataUrl.contains("application/pdf")){
            String data = dataUrl.replaceFirst("^data:application/pdf;base64,", "");

            path = "/storage/emulated/0/DCIM/" + appFolderName + "/WhatWeb PDF";
            String filename = "Web-Pdf-" + timeStamp + ".pdf";

            saveBase64File(data, path, filename);
        }

        if (dataUrl.contains("image/jpeg")){
            // image/jpeg
            String data = dataUrl.replaceFirst("^data:image/jpeg;base64,", "");

            path = "/storage/emulated/0/DCIM/" + appFolderName + "/WhatWeb Images";
            String filename = "Web-Img-" + timeStamp + ".jpeg";

            saveBase64File(data, path, filename);
        }

        if (dataUrl.contains("video/mp4")){
            // video/mp4
            String data = dataUrl.replaceFirst("^data:video/mp4;base64,", "");

            path = "/storage/emulated/0/DCIM/" + appFolderName + "/WhatWeb Videos";
            String filename = "Web-Video-" + timeStamp + ".mp4";

            saveBase64File(data, path, filename);
        }

        if (dataUrl.contains("audio/ogg")){
            // audio/ogg
            String data = dataUrl.replaceFirst("^data:audio/ogg;base64,", "");

            path = "/storage/emulated/0/DCIM/" + appFolderName + "/WhatWeb Audios";
            String filename = "Web-Audio-" + timeStamp + ".ogg";

            saveBase64File(data, path, filename);
        }

        // Any application/vnd type enters this branch, and its data-URL header is stripped before
        // decoding.
        if (dataUrl.contains("application/vnd")){
            // application/vnd
            String data = dataUrl.replaceFirst("^data:application/vnd[^;,]*;base64,", "");

            path = "/storage/emulated/0/DCIM/" + appFolderName + "/WhatWeb Files";
            String filename = "Web-Doc-" + timeStamp + ".doc";

            saveBase64File(data, path, filename);
        }

        if (dataUrl.contains("application/x-rar")){
            // application/x-rar
            String data = dataUrl.replaceFirst("^data:application/x-rar-compressed;base64,", "");

            path = "/storage/emulated/0/DCIM/" + appFolderName + "/WhatWeb Files";
            String filename = "Web-Rar-" + timeStamp + ".rar";

            saveBase64File(data, path, filename);
        }

        if (dataUrl.contains("application/x-zip")){
            String data = dataUrl.replaceFirst("^data:application/x-zip-compressed;base64,", "");

            path = "/storage/emulated/0/DCIM/" + appFolderName + "/WhatWeb Files";
            String filename = "Web-Zip-" + timeStamp + ".zip";

            saveBase64File(data, path, filename);
        }

    }

    /**
     * Creates missing parent folders and decodes with Base64.DEFAULT. The file is opened
     * without append, so an existing file is replaced. Only if the file exists afterwards is it
     * sent to the media scanner and the save path shown.
     */
    public final void saveBase64File(String base64Data,
                                String path,
                                String fileName) throws IOException {
        // The path is joined with a slash, so the file always has a parent folder to check.
        File file = new File(path + "/" + fileName);

        if (!file.getParentFile().exists()) {
            // The mkdirs result only drives a log line; a folder that could not be created shows
            // up as an exception when the stream opens.
            if (file.getParentFile().mkdirs()) {
                System.out.println("file has been created!!");
            }
        }
        // Base64.decode throws IllegalArgumentException on malformed input, before any file is
        // opened.
        byte[] fileBytes = Base64.decode(base64Data, Base64.DEFAULT);
        // try-with-resources closes the stream even when the write throws; the IOException then
        // reaches the caller.
        try (FileOutputStream os = new FileOutputStream(file, false)) {
            os.write(fileBytes);
            os.flush();
        }

        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            this.context.sendBroadcast(intent);

            Snackbar.make(view, "Download complete, Saved in " + path, Snackbar.LENGTH_LONG).show();
        }
    }
}
