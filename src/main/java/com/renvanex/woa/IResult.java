package com.renvanex.woa;

/**
 * 无返回数据的成功回调
 */
public interface IResult extends IFailure {

	/**
	 * ActionObserver calls this on success only for IResult listeners and passes no result data.
	 */
	void onSuccess();
}
