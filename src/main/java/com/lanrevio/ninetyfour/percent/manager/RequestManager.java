package com.lanrevio.ninetyfour.percent.manager;

import android.os.Handler;

import com.lanrevio.ninetyfour.percent.thread.HttpRequestThread;
import com.lanrevio.ninetyfour.percent.utils.AppLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Process-wide holder of every HTTP request thread it starts, so the lifecycle calls below can
 * reach them all.
 */
public class RequestManager {

  private static RequestManager mInstance = null;
  
  /**
   * Threads are never removed from this list except in onDestroy, and then only once they report
   * finished.
   */
  private List<HttpRequestThread> mHttpRequestThreadList = new ArrayList<HttpRequestThread>();
  
  /**
   * get the instance of the <code>RequestManager</code>
   * @return the <code>RequestManager</code> instance
   */
  public synchronized static RequestManager getInstance() {
    // Lazy creation; the synchronized method keeps two callers from building separate instances.
    if (mInstance == null) {
      mInstance = new RequestManager();
    }
    return mInstance;
  }
  
  /**
   * Destroys every request thread and forgets the finished ones
   */
  public void onDestroy() {
    // Every thread gets onDestroy, but only finished ones are dropped, so running requests stay
    // tracked until a later onDestroy. Removal happens in a second loop because removing inside
    // the for-each would throw ConcurrentModificationException.
    List<HttpRequestThread> httpRequestThreadToRemoveList = new ArrayList<HttpRequestThread>();
    for (HttpRequestThread httpRequestThread : mHttpRequestThreadList) {
      httpRequestThread.onDestroy();
      if (httpRequestThread.isFinished()) {
        httpRequestThreadToRemoveList.add(httpRequestThread);
      }
    }
    // remove finished Threads 
    for (HttpRequestThread httpRequestThread : httpRequestThreadToRemoveList) {
      mHttpRequestThreadList.remove(httpRequestThread);
    }
    httpRequestThreadToRemoveList.clear();
  }
  
  /**
   * Resumes every request thread
   */
  public void onResume() {
    for (HttpRequestThread httpRequestThread : mHttpRequestThreadList) {
      httpRequestThread.onResume();
    }
  }
  
  /**
   * Pauses every request thread
   */
  public void onPause() {
    for (HttpRequestThread httpRequestThread : mHttpRequestThreadList) {
      httpRequestThread.onPause();
    }
  }
  
  /**
   * create and start a POST HttpRequestThread
   * @param urlStr the url
   * @param parameters the <code>Map<String,String></code> the parameters
   * @param handler the <code>Handler</code> 
   * @param type the type
   * @param priority the priority
   */
  public void postRequest(String urlStr, Map<String,String> parameters, Handler handler, int type, int priority) {
    // Parameters must not be null here; getPOSTParameters calls size() on the map.
    AppLog.d("POST request: %s", urlStr);
    HttpPost httppost = new HttpPost(urlStr);
    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    List<NameValuePair> nameValuePairs = getPOSTParameters(parameters);
    HttpRequestThread httpRequestThread = new HttpRequestThread(handler, httppost, type, priority);
    // The thread is tracked before the entity is built, so on an encoding failure it still gets an
    // error message and is marked finished.
    mHttpRequestThreadList.add(httpRequestThread);
    try {
      // UnsupportedEncodingException is an IOException, which is the only failure expected here.
      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
      httpRequestThread.start();
    } catch (IOException e) {
      e.printStackTrace();
      httpRequestThread.sendErrorMessage();
    }
  }
  
  /**
   * create and start a POST HttpRequestThread
   * @param urlStr the url
   * @param parameters the <code>Map<String,String></code> the parameters
   * @param handler the <code>Handler</code> 
   * @param type the type
   */
  public void postRequest(String urlStr, Map<String,String> parameters, Handler handler, int type) {
    // Priority 1 is Thread.MIN_PRIORITY.
    postRequest(urlStr, parameters, handler, type, 1);
  }
  
  /**
   * create and start a GET HttpRequestThread
   * @param urlStr the url
   * @param parameters the <code>Map<String,String></code> the parameters
   * @param handler the <code>Handler</code> 
   * @param priority the priority
   * @param type the type
   */
  public void getRequest(String urlStr, Map<String,String> parameters, Handler handler, int priority, int type) {
    // Unlike postRequest, priority comes before type in this overload.
    AppLog.d("GET request: %s", urlStr);
    
    // After the try block, a null value here means encoding failed. An empty string means there
    // were no parameters.
    String parametersStr = null;
    try {
      if (parameters != null) {
        parametersStr = getGETParameters(parameters);
      } else {
        parametersStr = "";
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    if (parametersStr == null) {
      // On encoding failure the thread is never started and the handler only gets the error
      // bundle.
      HttpGet httpGet = new HttpGet(urlStr);
      HttpRequestThread httpRequestThread = new HttpRequestThread(handler, httpGet, type, priority);
      mHttpRequestThreadList.add(httpRequestThread);
      httpRequestThread.sendErrorMessage();
    } else {
      // The query string is appended as is, so urlStr must already end with "?" or "&". For
      // example, "…/x?" with {a="b c"} gives "…/x?a=b+c".
      HttpGet httpGet = new HttpGet(urlStr + parametersStr);
      httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      HttpRequestThread httpRequestThread = new HttpRequestThread(handler, httpGet, type, priority);
      mHttpRequestThreadList.add(httpRequestThread);
      httpRequestThread.start();
    }
  }
  
  /**
   * create and start a GET HttpRequestThread
   * @param urlStr the url
   * @param parameters the <code>Map<String,String></code> the parameters
   * @param handler the <code>Handler</code> 
   * @param type the type
   */
  public void getRequest(String urlStr, Map<String,String> parameters, Handler handler, int type) {
    getRequest(urlStr, parameters, handler, 1, type);
  }
  
  /**
   * create and start a GET HttpRequestThread
   * @param urlStr the url
   * @param type the type
   */
  public void getRequest(String urlStr, int type) {
    // No handler is given, so the caller receives no result message.
    getRequest(urlStr, null, null, 1, type);
  }

  /**
   * transform a parameters <code>Map</code> in <code>List<NameValuePair></code>
   * @param parameters the parameters <code>Map<String,String></code>
   * @return a the parameters <code>List<NameValuePair></code>
   */
  private static List<NameValuePair> getPOSTParameters(Map<String,String> parameters) {
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(parameters.size());
    Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String,String> pairs = it.next();
      nameValuePairs.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
    }
    return nameValuePairs;
  }
  
  /**
   * transform a parameters <code>Map</code> in a query <code>String</code> with url-encoded values
   * @param parameters the parameters <code>Map<String,String></code>
   * @return a the parameters <code>String</code>
   * @throws UnsupportedEncodingException 
   */
  private static String getGETParameters(Map<String,String> parameters) throws UnsupportedEncodingException {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String,String> pairs = it.next();
      // Only values are URL-encoded; keys are written raw, so they must already be URL-safe.
      if (i > 0) {
        sb.append("&");
      }
      sb.append(pairs.getKey());
      sb.append("=");
      sb.append(URLEncoder.encode(pairs.getValue(), "utf-8"));
      i++;
    }
    return sb.toString();
  }
}
