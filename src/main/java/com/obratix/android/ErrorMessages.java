package com.obratix.android;

import android.util.SparseArray;

/**
 * The user texts of the SDK's error codes and of the codes its server sends.
 */
public class ErrorMessages {
    private static final SparseArray<String> messages = new SparseArray<>();

    static {
        messages.put(2001, "服务器返回数据异常");
        messages.put(2002, "网络未连接，请先连接到互联网");
        messages.put(2003, "请先登录");
        messages.put(2004, "用户取消");
        messages.put(2005, "验证未通过");
        messages.put(8001, "请先选择区服");
        messages.put(10001, "参数不完整");
        messages.put(10002, "账号已存在");
        messages.put(10003, "账号或密码错误");
        messages.put(10004, "登录已失效，请重新登录");
        messages.put(10005, "订单不存在");
    }

    /**
     * A code not in the table gives "未知错误(" + code + ")", so 9999 gives 未知错误(9999) and the result
     * is never null.
     */
    public static String getMessage(int code) {
        return messages.get(code, "未知错误(" + code + ")");
    }
}
