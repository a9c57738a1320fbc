/*
 * Pulls address fragments out of HTML in two regex passes. The first collects each whole match,
 * such as a tag. The second runs a pattern on each match and keeps the text before its last
 * capture group.
 */
package com.obderex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 从网页源码中提取图片和链接地址 */
public class WebUtil {

	/** 取出html中所有匹配regex的标签 */
	public static List<String> getImageUrl(String html, String regex) {
		List<String> list = new ArrayList<String>();
		Matcher matcher = Pattern.compile(regex).matcher(html);
		while (matcher.find()) {
			// group() with no index returns the whole match, so every match is kept, including
			// duplicates.
			list.add(matcher.group());
		}
		return list;
	}

	/** 用regex从每个标签中取出地址，去掉末尾的结束符(最后一组) */
	public static List<String> getImageSrc(List<String> tags, String regex) {
		List<String> list = new ArrayList<String>();
		Pattern pattern = Pattern.compile(regex);
		for (String tag : tags) {
			Matcher matcher = pattern.matcher(tag);
			while (matcher.find()) {
				String src = matcher.group();
				int last = matcher.groupCount();
				if (last > 0) {
					src = tag.substring(matcher.start(), matcher.start(last));
				}
				// Empty results are dropped, for example when the last group begins exactly where
				// the match begins.
				if (src.length() > 0) {
					list.add(src);
				}
			}
		}
		return list;
	}
}
