/*
 * One instance scans one file: the constructor stores the file and connects at once, the connected
 * callback requests the scan, and the completion callback disconnects.
 */
package com.alrorio.adapter;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/*
* Demande au MediaScanner d'indexer un fichier, puis se deconnecte une fois le scan termine
* */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;
    private File file;

    public MediaScanner(Context context, File image) {
        this.file = image;
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer it from the file extension.
        scanner.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        scanner.disconnect();
    }

}
