package com.belmelix.common.base;

/**
 * 纯粹是一个标记,保留web页面
 */
public interface WebMarker {
}
