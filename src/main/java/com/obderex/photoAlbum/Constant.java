/*
 * Static state shared by the album screens; maxCount and ACTION_UPDATE start as 0 and null until
 * set.
 */
package com.obderex.photoAlbum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Constant {
	public static int maxCount;
	public static String ACTION_UPDATE;
	public static String map_key = "choice_image_result";
	public static  HashMap<String,ArrayList<File>> result=new HashMap<>();
}
