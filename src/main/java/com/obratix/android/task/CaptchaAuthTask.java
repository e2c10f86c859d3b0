/*
 * Logs in with a captcha off the main thread. The captcha text and an optional CaptchModel are
 * read from the task's Bundle and passed to AuthManager.loginByCaptcha. The result goes back into
 * that Bundle, either code 1 with an "auth" parcelable or the error fields from setError, and
 * BaseTask then dispatches it.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.auth.AuthManager;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchModel;

public class CaptchaAuthTask
  extends BaseTask
{
  public CaptchaAuthTask(Context context, TaskCallBackListener listener, Bundle bundle)
  {
    super(context, listener, bundle);
  }
  
  protected Bundle authenticate(String... args)
  {
    String captcha = params.getString("captcha");
    CaptchModel  captchModel=(CaptchModel) params.getSerializable("captchModel");
    String captchaType="";
    String ctoken="";
    // With no model, the type and token stay empty strings, and the null model is still passed on
    // to loginByCaptcha.
    if (captchModel!=null) {
      captchaType=captchModel.getCaptcha_type();
      ctoken = captchModel.getCtoken();
    }
    try
    {
      ObraTixAuth auth = AuthManager.loginByCaptcha(context, captcha, captchaType,ctoken,captchModel);
      params.putInt("code", 1);
      params.putParcelable("auth", auth);
    }
    catch (ObraTixExceptionCode e)
    {
      // The exception's code becomes "e_code" and "code" is set to 0, so the listener's onFailed
      // gets the Bundle.
      setError(e.mCode, e.getErrorMessage());
    }
    return params;
  }
  
  @Override
  protected Object doInBackground(Object[] args)
  {
    return authenticate((String[])args);
  }
}
