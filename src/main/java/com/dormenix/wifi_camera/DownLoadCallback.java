/*
 * Callback a download reports through: success, failure, progress value.
 */
package com.dormenix.wifi_camera;

public interface DownLoadCallback {
	abstract void Sucess();
	abstract void Fail();
	abstract void Progress(float fPro);
}
