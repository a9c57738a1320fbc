/*
 * Size helper for lists that may be null.
 */
package com.obderex.recycle;

import java.util.List;

/**
 * List工具
 */
public class ListUtils {

	// null当作空列表
	public static int getSize(List<?> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}
}
