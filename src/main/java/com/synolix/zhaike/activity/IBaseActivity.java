package com.synolix.zhaike.activity;

import com.google.gson.Gson;
import com.synolix.zhaike.net.pojo.Configure;

/**
 * 界面基类（Activity、Fragment）共有的方法
 */
public interface IBaseActivity {

	/** 解析服务器返回的json */
	Gson gson = new Gson();

	/** 读取用户等配置信息 */
	Configure getConfig();

	/** 保存用户等配置信息 */
	void saveConfig(Configure config);
}
