/*
 * Runs once per launch. onCreate either starts the download or asks for permission, and the
 * permission callback then downloads or just finishes. Both outcomes of the request end in
 * finish().
 */
package com.dordavel.channel.plugin.android.activity.download;

import android.Manifest;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Hands the file of the extras (url, filename, EXTRA_TYPE "image" for a picture) to the platform's download
 * service, which saves it in the shared Pictures or Download folder, and finishes without showing anything.
 * Android 6 to 9 first ask for the storage permission that folder needs.
 */
public class DownloadActivity extends AppCompatActivity {

  private static final int REQUEST_STORAGE = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The runtime check is limited to API 23 through 28; on any other version the download starts
    // at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
      // No download starts before the user answers; onRequestPermissionsResult carries on from
      // here.
      return;
    }
    downloadAndFinish();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty result array, as when the request is interrupted, counts as a denial and just
    // closes the activity.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      downloadAndFinish();
    } else {
      finish();
    }
  }

  private void downloadAndFinish() {
    String url = getIntent().getStringExtra("url");
    // Without a url nothing is queued, but the activity still finishes below.
    if (url != null) {
      String filename = getIntent().getStringExtra("filename");
      if (filename == null) {
        // The name is derived from the url, e.g. a url ending in /report.pdf gives report.pdf.
        filename = URLUtil.guessFileName(url, null, null);
      }
      // Only the exact type "image" picks Pictures; any other or missing type goes to Download.
      String folder = "image".equals(getIntent().getStringExtra("EXTRA_TYPE"))
          ? Environment.DIRECTORY_PICTURES
          : Environment.DIRECTORY_DOWNLOADS;
      // The system notification stays visible after the download completes, titled with the file
      // name.
      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
          .setTitle(filename)
          .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
          .setDestinationInExternalPublicDir(folder, filename);
      ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }
    finish();
    // Disables the closing animation, so the screen leaves without any visible transition.
    overridePendingTransition(0, 0);
  }
}
