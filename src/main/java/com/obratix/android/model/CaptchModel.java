package com.obratix.android.model;

import java.io.Serializable;

/**
 * What a passed captcha gives: the fields of its type (1: challenge, validate, seccode, user id;
 * 2: image token and code) and the captcha parameter of the loaded config.
 */
public class CaptchModel implements Serializable {
    /**
     * All fields are final Strings, so the object serializes whole and can travel as one Intent or
     * Bundle extra.
     */
    public final String captcha_type;
    public final String image_token;
    public final String captcha_code;
    public final String challenge;
    public final String validate;
    public final String seccode;
    public final String gt_user_id;
    public final String captcha_param;

    /**
     * Arguments follow the field order, with the config's captcha parameter last.
     */
    public CaptchModel(String captcha_type, String image_token, String captcha_code, String challenge,
                       String validate, String seccode, String gt_user_id, String captcha_param) {
        this.captcha_type = captcha_type;
        this.image_token = image_token;
        this.captcha_code = captcha_code;
        this.challenge = challenge;
        this.validate = validate;
        this.seccode = seccode;
        this.gt_user_id = gt_user_id;
        this.captcha_param = captcha_param;
    }
}
