/* Stand-in: the channel SDK's payment callbacks. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
    void onOderNo(String orderNo);

    void onSuccess(String msg);

    void onFailed(String msg);
}
