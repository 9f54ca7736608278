/*
 * Describes one chat tool or emoji face (name, icon resource id, and the escape string sent to the
 * server) and converts message text between three forms: HTML img tags carrying resource ids,
 * server escape strings, and text with faces stripped. getAllFace builds the face list from the
 * raw face properties and from R.mipmap fields read by reflection. That list is then passed to the
 * replace methods, which match faces by drawableId or by tranferStr.
 */
package com.zenvatro.kschat.entity;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatToolDto  {

	public static final String CLASSNAME = "com.zenvatro.kschat";
	public static final String INTERNALRCLASSES2 = "mipmap";

	/** 表情左右的正则表达式 **/
	private static String patternStr = "<img src=\"\\d+\">";
	/** 提取数字 **/
	private static String patternNumStr = "\\d+";

	/** 表情服务端通信方式的正则表达式  **/
	private static String patternServiceStr = "/:?[^\u0010]+";
	
	
	/** 菜单文字内容 **/
	private String name;

	/** 菜单的图标资源 **/
	private int drawableId;

	/** 表情对应的转义字符串，用于发送给服务器保存 **/
	private String tranferStr;

	/**
	 * With properties, the escape string is looked up by name, so f001 takes its entry from the
	 * face properties; without them, as for plain menu items, the name itself is sent.
	 */
	public ChatToolDto(String name, int drawableId, Properties p) {
		super();
		this.name = name;
		this.drawableId = drawableId;

		if (p != null) { // 如果为表情，则获得表情的转义字符串
			tranferStr = getFaceTranferStr(p);
		} else {
			tranferStr = name;
		}

	}

	public String getName() {
		return name;
	}

	public void setName(String menuName) {
		this.name = menuName;
	}

	public void setDrawableId(int menuImgId) {
		this.drawableId = menuImgId;
	}

	public int getDrawableId() {
		return drawableId;
	}

	/**
	 * 通过反射获得定义的常量的值
	 */
	private int getDrawableIdByReflect() {
		Class<?> drawable;
		int icon = 0;
		try {
			drawable = Class.forName(CLASSNAME);
			Class<?>[] classes = drawable.getClasses();
			Class<?> desireClass = null;
			for (Class<?> clazz : classes) {
				if (clazz.getSimpleName().equals(INTERNALRCLASSES2)) {
					desireClass = clazz;
					break;
				}
			}
			try {
				icon = desireClass.getField(name).getInt(desireClass);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return icon;
	}

	private String getFaceTranferStr(Properties p) {
		String value = p.getProperty(name, "");
		return value;
	}

	/**
	 * 将Html标签文本转换成文本 通过正则
	 * 
	 * 使用方式replaceHtmlToSpec(ctx,input,menu1,menu2);
	 * 
	 * @param ctx
	 *            上下文
	 * @param input
	 *            转换的原字符串
	 * @param arr
	 *            要查找的表情列表（数组）
	 * @return
	 */
	public static String replaceHtmlToSpec(Context ctx, String input, List<ChatToolDto>... arr) {
		// Finds each tag like <img src="42">, pulls out the digits, and replaces every copy of
		// that tag with the escape string of the first face, across the lists in order, whose
		// drawableId is 42. The matcher keeps scanning the original text while input is rewritten.
		String regex = patternStr; // 正则表达式
		Pattern pattern = Pattern.compile(regex);
		Pattern numPattern = Pattern.compile(patternNumStr);
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			String text = matcher.group();// 表情组
			Matcher numMatcher = numPattern.matcher(text);
			while (numMatcher.find()) {
				int drawId = Integer.parseInt(numMatcher.group()); // 资源id
				boolean isBreak = false;
				// 遍历要操作的表情列表
				for (List<ChatToolDto> tempArr : arr) {
					for (ChatToolDto menu : tempArr) {
						if (menu.getDrawableId() == drawId) {
							input = input.replace(text, menu.tranferStr);
							isBreak = true;
							break;
						}
					}
					// Stops at the first matching face, so later lists are not searched for the
					// same id.
					if (isBreak)
						break;
				}
			}
		}
		return input;
	}

	/**
	 * 获得配置表情文件的全部表情
	 * 
	 * @return
	 */
	public static List<ChatToolDto> getAllFace(Context ctx) {
		Properties p = new Properties();
		try {
			int id = ctx.getResources().getIdentifier("face", "raw",
					ctx.getPackageName());
			// try-with-resources closes the raw stream; any failure, including a missing face
			// resource, is only logged, and the faces are still built with the property default as
			// their escape string.
			try (InputStream in = ctx.getResources().openRawResource(id)) {
				p.load(in);
			}
		} catch (Exception e) {
			Log.e("ChatActivity", "can not load Properties");
		}

		List<ChatToolDto> menus = new ArrayList<>();

		// The inclusive bound gives 137 faces, f000 to f136, with names zero-padded to three
		// digits: 7 gives f007, 42 gives f042, 136 gives f136. Each name is also the mipmap field
		// read for its icon.
		for (int i = 0; i <= 136; i++) {
			String str = "f"; // 名字
			if (i < 10) {
				str += "00" + i;
			} else if (i >= 10 && i < 100) {
				str += "0" + i; // 组合名字
			} else {
				str += i;
			}
			ChatToolDto menu = new ChatToolDto(str, getDrawableIdByReflect("mipmap",
					str), p);
			menus.add(menu);

		}
		return menus;

	}

	/**
	 * 转换表情存在服务器的传输字符串到Html标签
	 * 
	 * 使用方式replaceSpecToHtml(ctx,input,faces1,faces2);
	 * 
	 * @param ctx
	 *            上下文
	 * @param input
	 *            原字符串
	 * @param arr
	 *            要查找的表情列表（数组）
	 * @return
	 */
	public static String replaceSpecToHtml(Context ctx, String input,
			List<ChatToolDto>... arr) {
		if (input==null) {
			return "";
		}
		String regex = patternServiceStr; // 表情的正则表达式
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		// The pattern starts at a slash, takes an optional colon, and runs greedily up to the
		// character excluded in patternServiceStr or the end. Every face whose escape string
		// occurs inside that run has all its occurrences in input turned into <img src='id'/>.
		while (matcher.find()) { // 遍历表情
			String faceValue = matcher.group();
			for (List<ChatToolDto> textFaces : arr) {
				for (ChatToolDto face : textFaces) {
					if (faceValue.contains(face.tranferStr))
						input = input.replace(face.tranferStr,
								"<img src='" + face.getDrawableId() + "'/>");
				}
			}

		}
		return input;
	}

	/**
	 * 去掉表情存在服务器的传输字符串，转换为无图片的文本
	 * 
	 * 使用方式replaceSpecToNoImage(ctx,input,faces1,faces2);
	 * 
	 * @param ctx
	 *            上下文
	 * @param arr
	 *            要查找的表情数组
	 * @return
	 */
	public static String replaceSpecToNoImage(Context ctx, String input,
			  ChatToolDto[]...arr) {
		if (input==null) {
			return "";
		}
		String regex = patternServiceStr; // 表情的正则表达式
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		// A run is removed only when it equals a face escape string exactly; the break leaves just
		// the inner array, so later arrays are still checked.
		while (matcher.find()) { // 遍历表情
			String faceValue = matcher.group();
			
			for (ChatToolDto[] faceDto : arr)
			{
				
				for (ChatToolDto face : faceDto) {
				
					if (face.tranferStr.equals(faceValue))
					{
						input = input.replace(faceValue, "");
						break;
						
					}
				}
			}

		}
		return input;
	}
	
	
	
	public String getTranferStr() {
		return tranferStr;
	}

	public void setTranferStr(String tranferStr) {
		this.tranferStr = tranferStr;
	}
	
    /**
     * 通过反射获得定义的常量的值
     */
	public static int getDrawableIdByReflect(String internalR,String resName) {
		Class<?> drawable;
		int icon = 0;
		try {
			// Reads the static int field resName from the nested class of the app's R whose simple
			// name is internalR, e.g. ("mipmap", "f007") reads R.mipmap.f007; reflection errors
			// are printed and 0 is returned.
			drawable = Class.forName(CLASSNAME + ".R");
			Class<?>[] classes = drawable.getClasses();
			Class<?> desireClass = null;
			for (Class<?> clazz : classes) {
				if (clazz.getSimpleName().equals(internalR)) {
					desireClass = clazz;
					break;
				}
			}
			try {
				icon = desireClass.getField(resName).getInt(desireClass);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return icon;
	}
	

}
