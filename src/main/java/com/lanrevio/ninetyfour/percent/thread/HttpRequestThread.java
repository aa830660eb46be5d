/*
 * Runs one prepared Apache HTTP request on its own thread and turns the outcome into a handler
 * message or a direct save. The constructor stores the request, a type code and the thread
 * priority. run checks connectivity, executes the request and reads a 200 body as UTF-8 text, then
 * branches on type: log requests just finish, tag results are saved, and other types send a
 * success or error Bundle. isFinished becomes true once a message is sent or a typed request
 * completes, which RequestManager.onDestroy uses to drop threads.
 */
package com.lanrevio.ninetyfour.percent.thread;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.lanrevio.ninetyfour.percent.AppController;
import com.lanrevio.ninetyfour.percent.manager.ProfileManager;
import com.lanrevio.ninetyfour.percent.manager.TagsManager;
import com.lanrevio.ninetyfour.percent.utils.AppLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpRequestThread extends SafeMemoryThread {

  private static final boolean TIMEOUT_ACTIVE = false;
  private static final int TIMEOUT_CONNECTION = 5000;
  private static final int TIMEOUT_SOCKET = 10000;
  
  public static final int STATUS_RESULT_OK = 1;
  public static final int STATUS_RESULT_ERROR = -1;
  
  public static final int TYPE_LOG_REQUEST = 1;
  public static final int TYPE_TAGS = 2;
  
  public static final String KEY_HTTP_RESULT = "http_result";
  public static final String KEY_HTTP_STATUS_RESULT = "http_status_result";
  
  /**
   * Set by sendMessage or at the end of a log or tags request, and never reset.
   */
  private boolean isFinished = false;
  private int mType = 0;
  private HttpUriRequest mHttpUriRequest;
  
  public HttpRequestThread(Handler handler, HttpUriRequest httpUriRequest, int type, int priority) {
    super(handler);
    mHttpUriRequest = httpUriRequest;
    mType = type;
    // Thread.setPriority only accepts 1 to 10; RequestManager's default of 1 is the lowest
    // priority.
    setPriority(priority);
  }

  @Override
  public void run() {
    super.run();
    boolean haveError = false;
    // With no connection, only a default-type request reports an error to the handler; every
    // type is marked finished.
    if (checkConn(AppController.getInstance())) {
      HttpParams httpParameters = new BasicHttpParams();

      DefaultHttpClient client = new DefaultHttpClient(httpParameters);
      client.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
      HttpResponse response;
      String result = null;
      try {
        response = client.execute(mHttpUriRequest);
        // Only 200 counts as success, so a 204 or 301 sets haveError and a default-type request
        // reports an error.
        if (response.getStatusLine().getStatusCode() == 200) {
          BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
          StringBuilder builder = new StringBuilder();
          for (String line = null; (line = reader.readLine()) != null;) {
            // Each line gets a trailing newline, so a body of "a\r\nb" becomes "a\nb\n".
            builder.append(line).append("\n");
          }
          result = builder.toString();
          AppLog.d("[REQUEST_HTTP] result: " + result);
        } else {
          haveError = true;
          AppLog.d("[REQUEST_HTTP] error: " + response.getStatusLine().getStatusCode());
        }
      } catch (Exception e) {
        // An exception leaves result null with haveError false; the null result alone makes
        // default types report an error and makes tags skip saving.
        e.printStackTrace();
      }
      switch (mType) {
        case TYPE_LOG_REQUEST:
          isFinished = true;
          break;
        case TYPE_TAGS:
          // Tags are saved directly. No message is sent, and the thread is marked finished.
          if (result != null && !haveError) {
            TagsManager.saveTags(result);
            ProfileManager.selectProfileIfNecessary();
          }
          isFinished = true;
          break;
        default:
          // forward the result to the handler
          if (result != null && !haveError) {
            Bundle data = new Bundle();
            data.putInt("thread_id", 5);
            data.putInt(KEY_HTTP_STATUS_RESULT, STATUS_RESULT_OK);
            data.putString(KEY_HTTP_RESULT, result);
            sendMessage(data);
          } else {
            sendErrorMessage();
          }
          break;
      }
    } else if (mType != TYPE_LOG_REQUEST && mType != TYPE_TAGS) {
      sendErrorMessage();
    } else {
      isFinished = true;
    }
  }
  
  /**
   * Sends a Bundle with only the error status and no result string. RequestManager also calls this
   * on a thread it never starts.
   */
  public void sendErrorMessage() {
    Bundle data = new Bundle();
    data.putInt("thread_id", 5);
    data.putInt(KEY_HTTP_STATUS_RESULT, STATUS_RESULT_ERROR);
    sendMessage(data);
  }
  
  @Override
  public void sendMessage(Bundle data) {
    // Marking finished here means every success or error message also ends the thread's lifecycle.
    super.sendMessage(data);
    isFinished = true;
  }
  
  public boolean isFinished() {
    return isFinished;
  }

  public static boolean checkConn(Context context) {
    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo i = conMgr.getActiveNetworkInfo();
    // False when no network is active, or the active one is not connected or not available.
    return i != null && i.isConnected() && i.isAvailable();
  }

}
