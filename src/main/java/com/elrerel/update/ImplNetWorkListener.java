/*
 * Network callbacks: success with data, or an error id and message.
 */
package com.elrerel.update;

public interface ImplNetWorkListener {
	public void netWorkSuc(String data);

	public void netWorkError(int errorId, String errormsg);
}
