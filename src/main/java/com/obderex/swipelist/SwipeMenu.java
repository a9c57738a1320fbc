package com.obderex.swipelist;

/**
 * 侧滑菜单,只作SwipeMenuCreator.create的参数类型,没有代码创建或读取它
 */
public class SwipeMenu {
}
