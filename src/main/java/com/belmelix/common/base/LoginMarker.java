package com.belmelix.common.base;

/**
 * 纯粹是一个标记,保留登录页面
 */
public interface LoginMarker {
}
