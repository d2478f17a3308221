package com.galbetra.app.taxi.net;

/** 网络接口类的标记接口 */
public interface API {
}
