package com.belmelix.common.base;

/**
 * 纯粹是一个标记,保留主页面
 */
public interface HomeMarker {
}
