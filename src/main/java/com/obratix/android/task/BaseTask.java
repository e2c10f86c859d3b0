/*
 * Runs Bundle-based background jobs: the caller's Bundle carries the inputs, and the same Bundle
 * comes back as the result. onPreExecute calls the listener's onStart, and subclasses fill the
 * Bundle in doInBackground. onPostExecute sends it by its "code" entry to onSuccess (1) or
 * onFailed (0), then calls onFinish. Progress values appear as a toast.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.ToastUtils;

public abstract class BaseTask
  extends AsyncTask
{
  protected Context context;
  protected TaskCallBackListener listener;
  protected Bundle params;
  
  public BaseTask(Context context, TaskCallBackListener listener, Bundle bundle)
  {
    this.context = context;
    this.listener = listener;
    params = bundle;
  }
  
  /**
   * From Honeycomb on, any AsyncTask runs on the shared thread pool, so tasks can overlap; older
   * releases fall back to execute.
   */
  public static <T> void executeWithPool(AsyncTask task, T... args)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
       task.executeOnExecutor(THREAD_POOL_EXECUTOR, args);
      return;
    }
    task.execute(args);
  }
  
  /**
   * Code 0 makes dispatchResult call onFailed, and the caller's own code is kept separately under
   * "e_code".
   */
  public void setError(int errorCode, String message)
  {
    params.putInt("code", 0);
    params.putInt("e_code", errorCode);
    params.putString("message", message);
  }
  
  protected void dispatchResult(Bundle result)
  {
    // A missing "code" reads as 0 and counts as a failure; a value other than 0 or 1 calls neither
    // callback, but onFinish still runs.
    switch (result.getInt("code"))
    {
    case 1: 
      if (listener != null) {
        listener.onSuccess(result);
      }
      break;
    case 0: 
      if (listener != null) {
        listener.onFailed(result);
      }
      break;
    }
    if (listener != null) {
      listener.onFinish();
    }
  }
  
  protected void showToast(String... messages)
  {
    if (messages == null) {
      return;
    }
    // Only the first message is shown.
    ToastUtils.show(context, messages[0]);
  }
  
  public void runTask(String... args)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      executeOnExecutor(THREAD_POOL_EXECUTOR, args);
    }
    else
    {
      execute(args);
    }
  } 
  
  @Override
  protected void onPostExecute(Object result)
  {
    dispatchResult((Bundle)result);
  }
  
  @Override
  protected void onPreExecute()
  {
    if (listener != null) {
      listener.onStart();
    }
  }
  
  @Override
  protected void onProgressUpdate(Object[] values)
  {
    showToast((String[])values);
  }
  
}
