// Stand-in for the share SDK's bean m: a target platform's name and data.
package com.umeng.socialize.bean;

public class m {
	public final String platform;
	public final String data;

	public m(String platform, String data) {
		this.platform = platform;
		this.data = data;
	}
}
