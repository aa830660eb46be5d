/*
 * A WebChromeClient that moves a page's full-screen content into a parent layout and back, and can
 * answer JavaScript prompts by calling methods on a Java object. onShowCustomView adds the page's
 * frame to parentView, locks orientation and hooks a focused VideoView's prepare, completion and
 * error callbacks. onHideCustomView, reached from back presses, video completion or the WebView,
 * stops playback, removes the frame and restores orientation. inCustomView, customViewContainer
 * and customViewCallback are set together on show and cleared together on hide.
 */
package com.pollfish.views;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * A custom {@link WebChromeClient} implementation to handle full screen video playback and the
 * association with the webView.
 *
 */
public class FullscreenVideoController extends WebChromeClient implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Shown while video loads and hidden in onPrepared.
     */
    private View loadingView;
    private ContentWebView webView;
    // -2 means no orientation was captured from the activity
    private int originalOrientation = -2;
    private ViewGroup parentView;
    private boolean inCustomView;
    private FrameLayout customViewContainer;
    private CustomViewCallback customViewCallback;
    private VideoView videoView;
    /**
     * Weak, so this client doesn't keep a closed activity alive; getActivity may then return null.
     */
    private WeakReference activityRef;
    private CustomViewListener listener;
    /**
     * Prompt bridge settings from setJsBridge; while disabled, onJsPrompt returns false for every
     * prompt.
     */
    private boolean jsBridgeEnabled = false;
    private Object bridgeTarget;
    private String jsPromptPrefix;
    /**
     * Kept so the full-screen frame can take the same color; white counts as unset.
     */
    private int backgroundColor = Color.WHITE;

    public interface CustomViewListener {
        void onVisibilityChanged(boolean isVisible);
    }

    public FullscreenVideoController() {
    }

    public FullscreenVideoController(Activity activity, ViewGroup parentView, View loadingView, ContentWebView webView) {
        this.parentView = parentView;
        this.loadingView = loadingView;
        this.webView = webView;
        this.inCustomView = false;
        // The current requested orientation is saved for restoring after full screen; with a null
        // activity it stays -2 and orientation is never changed.
        this.activityRef = new WeakReference(activity);

        if (activity != null) {
            originalOrientation = activity.getRequestedOrientation();
        }
    }

    public void setListener(CustomViewListener listener) {
        this.listener = listener;
    }

    public void setJsBridge(Object bridgeTarget, String prefix, boolean enabled) {
        this.bridgeTarget = bridgeTarget;
        this.jsPromptPrefix = prefix;
        this.jsBridgeEnabled = enabled;
    }

    public void setLoadingBackgroundColor(String hexString) {
        if (loadingView != null) {
            // An unparsable string turns the loading view white but leaves backgroundColor
            // unchanged, since parseColor throws before the assignment.
            try {
                backgroundColor = Color.parseColor(hexString);
                loadingView.setBackgroundColor(Color.parseColor(hexString));
            } catch (Exception e) {
                loadingView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    public boolean isInCustomView() {
        return inCustomView;
    }

    public Activity getActivity() {
        if (activityRef != null) {
            return (Activity) activityRef.get();
        }

        return null;
    }

    /**
     * Hides the custom view if one is shown.
     *
     * @return true if a custom view was hidden
     */
    public boolean handleBackPress() {
        if (inCustomView) {
            onHideCustomView();
            return true;
        }
        return false;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Showing the loading view also asks the page script to start playback; without one the
        // default progress view is used.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);

            if (webView != null) {
                webView.loadUrl("javascript:Pollfish.mobile.interface.playVideo();");
            }

            return loadingView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false lets MediaPlayer go on to call onCompletion, which hides the full-screen
        // view.
        return false;
    }

    /**
     * Notifies the class that the active view should be dismissed.
     */
    @Override
    public void onHideCustomView() {
        // Restoring runs before the inCustomView check, so even a hide with nothing shown resets a
        // captured orientation; the call needs API 18 or later.
        if (originalOrientation != -2) {
            Activity activity = getActivity();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && activity != null) {
                activity.setRequestedOrientation(originalOrientation);
            }
        }

        if (!inCustomView)  {
            return;
        }
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView.suspend();
        }

        parentView.removeView(customViewContainer);
        parentView.requestFocus();
        // A callback whose class name contains ".chromium." is not invoked; others are told the
        // view is gone.
        if(customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium."))
        {
            customViewCallback.onCustomViewHidden();
        }

        // Cleared after removal so a repeated hide returns early at the inCustomView check.
        inCustomView = false;
        customViewContainer = null;
        customViewCallback = null;

        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // Handles a prompt only when the bridge is on and the message starts with the prefix; the
        // rest must be JSON such as {"name":"getId","args":[1,"a"]}. Every argument becomes a
        // string, so this calls getId("1", "a") and confirms {"result": ...}.
        if (jsBridgeEnabled && !TextUtils.isEmpty(message) && message.startsWith(jsPromptPrefix)) {
            try {
                String requestData = message.substring(jsPromptPrefix.length());
                JSONObject jsonObject = new JSONObject(requestData);

                String jsFuncName = jsonObject.getString("name");

                // Searches public methods, inherited ones included, and uses the first with the
                // requested name even if its parameter count differs; a mismatch raises
                // IllegalArgumentException and cancels the prompt.
                Method[] objectMethods = bridgeTarget.getClass().getMethods();
                for (Method method : objectMethods) {
                    if (method.getName().equals(jsFuncName) && method.getDeclaringClass() != Object.class) {
                        JSONArray array = jsonObject.getJSONArray("args");

                        Object[] argArray= new Object[array.length()];
                        for(int i = 0; i < array.length(); i++)
                        {
                            argArray[i]= array.get(i).toString();
                        }

                        Object result_ = method.invoke(bridgeTarget, argArray);
                        JSONObject jsonResultObject = new JSONObject();
                        jsonResultObject.put("result", result_);
                        result.confirm(jsonResultObject.toString());
                        return true;
                    }
                }
            } catch (IllegalArgumentException e) {
                // Any parse, match or invoke failure cancels the prompt yet reports it handled, so
                // the WebView shows no default dialog.
                result.cancel();
                return true;
            } catch (IllegalAccessException e) {
                result.cancel();
                return true;
            } catch (InvocationTargetException e) {
                result.cancel();
                return true;
            } catch (JSONException e) {
                result.cancel();
                return true;
            }
        }

        // Reached for prompts outside the bridge and when no method name matches, leaving default
        // prompt handling to the WebView.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The page's requested orientation is ignored; both overloads share one path.
        onShowCustomView(view, callback);
    }

    /**
     * Notifies the class that the web page wants to go into full screen mode.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only a FrameLayout is taken over; any other view is ignored and its callback is never
        // stored.
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            View focusedChild = frame.getFocusedChild();

            this.inCustomView = true;
            customViewContainer = frame;
            this.customViewCallback = callback;

            // Applies the color from setLoadingBackgroundColor when it differs from white.
            if (backgroundColor != Color.WHITE) {
                try {
                    frame.setBackgroundColor(backgroundColor);
                } catch (Exception e) {
                    // do nothing
                }
            }

            // Fills the parent and takes focus, so the frame sits above the other children and
            // gets key events such as back.
            parentView.addView(customViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            customViewContainer.setFocusable(true);
            customViewContainer.setFocusableInTouchMode(true);
            customViewContainer.bringToFront();
            customViewContainer.requestFocus();

            // Locks the current orientation while full screen is up; onHideCustomView puts back
            // the saved one.
            if (originalOrientation != -2) {
                Activity activity = getActivity();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && activity != null) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }
            }

            // Only a focused VideoView gets this class's listeners; otherwise a focused child is
            // just raised and focused.
            if (focusedChild instanceof VideoView) {
                videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            } else {
                if (focusedChild != null) {
                    focusedChild.bringToFront();
                    focusedChild.requestFocus();
                }
                if (this.webView != null && this.webView.getSettings().getJavaScriptEnabled()) {
                    boolean isSurface = focusedChild instanceof SurfaceView;
                }
            }

            if (listener != null) {
                listener.onVisibilityChanged(true);
            }
        }
    }
}
