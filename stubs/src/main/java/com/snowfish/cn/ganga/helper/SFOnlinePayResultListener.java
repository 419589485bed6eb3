/* Stand-in for the channel SDK's pay listener. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onFailed(String reason);

	void onOderNo(String orderId);

	void onSuccess(String orderId);
}
