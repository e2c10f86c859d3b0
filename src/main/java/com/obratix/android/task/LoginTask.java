/*
 * Logs in with a stored access key in the background and falls back to cached user info when the
 * server or the network fails. Success puts code 1 and "auth" in the Bundle. A cache fallback also
 * sets "demotion" to tourist_demotion or other_demotion, depending on isTourist. On a network
 * error with no refresh requested, a user-info fetcher is also started through TaskHolder. Any
 * path without a usable cache ends as error code 1.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.TouristUserInfoFetcher;
import com.obratix.android.api.UserInfoFetcher;
import com.obratix.android.auth.AuthManager;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.AccountStore;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.TouristStore;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;

import java.io.IOException;

import org.apache.http.HttpException;

public class LoginTask
  extends BaseTask
{
  public LoginTask(Context context, TaskCallBackListener listener, Bundle bundle)
  {
    super(context, listener, bundle);
  }
  
  protected Bundle login(String... args)
  {
    String accessKey = params.getString("accessKey");
    // Missing flags read as false, so without "isTourist" the account cache is used.
    boolean needRefreshToken = params.getBoolean("needRefreshToken");
    boolean isTourist = params.getBoolean("isTourist");
     CaptchModel  captchModel=(CaptchModel) params.getSerializable("captchModel");
    try
    {
      ObraTixAuth auth = AuthManager.loginByAccessKey(context, accessKey, captchModel);
      params.putInt("code", 1);
      params.putParcelable("auth", auth);
      return params;
    }
    catch (ObraTixExceptionCode e)
    {
      String errorMessage = e.getErrorMessage();
      int code = e.mCode;
      try
      {
        // The limit alert is copied for every server error, before the code check, and any failure
        // reading it, such as a null newConfig, is swallowed.
        params.putString("limit_alert_message", e.newConfig.optString("limit_alert_message"));
      }
      catch (Throwable ignored)
      {
      }
      // Only codes 60006 and 60005 allow the cache fallback. Any other code goes straight to the
      // listener; for example, 40001 ends with code 0 and e_code 40001.
      if ((code != 60006) && (code != 60005))
      {
        setError(code, errorMessage);
        return params;
      }
      // For these codes fall back to the locally cached user info
      if (isTourist)
      {
        TouristUserParceable tourist = new TouristStore(context).readCache();
        // A cached uid below 1 counts as no cache, so control falls through to the final error.
        if ((tourist != null) && (tourist.uid_long >= 1L))
        {
          ObraTixAuth auth = ObraTixAuth.mergeTouristUserinfoCacheWithUser(tourist);
          params.putInt("code", 1);
          params.putParcelable("auth", auth);
          params.putString("demotion", "tourist_demotion");
          return params;
        }
      }
      else
      {
        UserParcelable user = new AccountStore(context).readCache();
        if ((user != null) && (user.uid_long >= 1L))
        {
          ObraTixAuth auth = ObraTixAuth.mergeMyUserinfoCache(user);
          params.putInt("code", 1);
          params.putParcelable("auth", auth);
          params.putString("demotion", "other_demotion");
          return params;
        }
      }
    }
    catch (HttpException | IOException e)
    {
      // If a refresh was requested, a network failure fails at once without using the cache.
      if (needRefreshToken) {
        setError(1, "");
        return params;
      }
      // Network failure: refresh user info in the background and use the cache meanwhile
      if (isTourist)
      {
        TouristUserParceable tourist = new TouristStore(context).readCache();
        // The fetcher is replaced and started before the cache check, so it runs even when the
        // cache below is empty or invalid.
        TaskHolder.reset();
        TaskHolder.touristInfoFetcher = new TouristUserInfoFetcher(context, tourist);
        TaskHolder.touristInfoFetcher.start();
        if ((tourist != null) && (tourist.uid_long >= 1L))
        {
          ObraTixAuth auth = ObraTixAuth.mergeTouristUserinfoCacheWithUser(tourist);
          params.putInt("code", 1);
          params.putParcelable("auth", auth);
          params.putString("demotion", "tourist_demotion");
          return params;
        }
      }
      else
      {
        UserParcelable user = new AccountStore(context).readCache();
        TaskHolder.reset();
        TaskHolder.userInfoFetcher = new UserInfoFetcher(context, user);
        TaskHolder.userInfoFetcher.start();
        if ((user != null) && (user.uid_long >= 1L))
        {
          ObraTixAuth auth = ObraTixAuth.mergeMyUserinfoCache(user);
          params.putInt("code", 1);
          params.putParcelable("auth", auth);
          params.putString("demotion", "other_demotion");
          return params;
        }
      }
    }
    // Reached when the allowed fallback finds no valid cache; it reports error code 1 with an
    // empty message.
    setError(1, "");
    return params;
  }
  
  @Override
  protected Object doInBackground(Object[] args)
  {
    return login((String[])args);
  }
}
