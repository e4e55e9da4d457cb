package com.sellalia.utils;

import android.content.Context;

import com.sellalia.common.app.QlMobileApp;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 分析解析INI格式配置文件
 *
 */
public final class ConfigParser {
	/**
	 * After parse, content holds all stored line values joined with no separators. lineEntries
	 * records each line's length, so offsets are found by summing those lengths.
	 */
	String content = "";// 保存读取的文件字符串
	Context context;
	String fileName;

	// 供解析用
	StringBuffer valueBuffer = null;
	/**
	 * Each entry is (length << 1) | isSection. Example: the section "[ab]" stores length 2 as
	 * (2<<1)|1 = 5, and the line "k=v" stores (3<<1) = 6.
	 */
	int[] lineEntries = null; // 保存行信息的缓冲区 低位 1表示字串行 0表示变量行
	// 高位 变长度2倍的长度
	int capacity = 0;// 行缓冲区的容量
	int count = 0;// 缓冲区中的行数

	public ConfigParser() {
	}

	/*
	 * 分析配置字符串 不支持不是格式的INI文件 非常类似java分析属性文件
	 * @param sourceContent 要解析的String类型的INI字符串
	 */
	public void parse(String sourceContent) {

		// Resets all state, so a second parse replaces the first rather than adding to it.
		valueBuffer = new StringBuffer(1024);
		content = "";
		lineEntries = new int[512];
		capacity = 512;
		count = 0;

		StringBuffer line = new StringBuffer(1024);
		int len = sourceContent.length();
		for (int i = 0; i < len; i++) {
			char ch = sourceContent.charAt(i);
			switch (ch) {
				// Lines end at '\r', or at a '\n' not right after a '\r', so "\r\n", a lone '\r' and a
				// lone '\n' each end one line.
				case '\r':
					addLine(line);
					line.delete(0, line.length());
					break;
				case '\uFEFF':    // 忽略byte-order mark（oxEF oxBB oxBF,直接忽略)
					break;
				case '\n':
					if (i == 0 || sourceContent.charAt(i - 1) != '\r') {
						addLine(line);
						line.delete(0, line.length());
					}
					break;
				default:
					line.append(ch);
					break;
			}
		} // end for len
		if (line.length() > 0) {
			addLine(line);
		}

		content = valueBuffer.toString();

		valueBuffer = null;
	} // end parse

	/**
	 * 从文件中读取配置
	 */
	public void loadFromFile(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
		try {
			InputStream inputStream = this.context.openFileInput(this.fileName);
			// available() is used as the file size. One read call is assumed to fill the buffer.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			String configString = EncodingUtils.getString(buffer, "UTF-8");
			parse(configString);
			inputStream.close();// 关闭输入流
		} catch (Exception e) {
			// On any failure the parser is left empty, so every lookup returns its default.
			parse("");
			LogUtil.logInfo(e.toString());
		}
	}

	/**
	 * 加载配置文件
	 *
	 * @param context  Context
	 * @param fileName 配置文件名称
	 */
	public ConfigParser(Context context, String fileName) {
		// 配置文件放到asset目录下
		this.context = context;
		String configString = readAsset(context, fileName);
		parse(configString);
	}

	/* 保存行内容以及其分类信息 成功时返回true 失败时返回false */
	boolean addLine(StringBuffer line) {
		String str = line.toString();
		int lineContentLen = str.length();
		if (lineContentLen == 0) {
			return false;// 隐藏空行
		}
		int startIndex;
		int endIndex;
		int classID = lineContentLen << 1;
		// Text after ']' is dropped from a section line. A '[' with no ']' is stored as an
		// ordinary variable line.
		if (str.charAt(0) == '[' && (endIndex = str.indexOf(']')) != -1) {
			// 为字符串行
			if (endIndex <= 1) {
				return false;
			}
			startIndex = 1;
			classID = ((endIndex - startIndex) << 1) | 0X0001;
		} else {
			// 不是字串行（没有找到']'时也按变量行处理）
			startIndex = 0;
			endIndex = lineContentLen;
		}
		// 添加保存行
		valueBuffer.append(str.substring(startIndex, endIndex));
		// Grows the entry array by 128 slots when it is full.
		if (count >= capacity) {
			// 如果没有足够空间 就新分配更多的空间
			int[] old = this.lineEntries;
			this.lineEntries = new int[capacity + 128];
			capacity = capacity + 128;
			System.arraycopy(old, 0, this.lineEntries, 0, count);
		}// end if(count>=capacity
		this.lineEntries[count] = classID;
		count++;
		return true;
	} // end addLine

	/*
	 * 获取配置参数 从指定分段标签中取出指定项目的字符值，如果不存在则采用预定值返回
	 * 如果指定的标签+变量名 不能获得数据 则返回指定的默认值 如果要区分相同标记下变量名同名 该方法将失效
	 * @param sectionLabel 配置文件分组名 项目组名 不能为Null或空串 如果为null或空串 函数立即返回空串
	 * @param varName 项目组名下变量名 不能为Null或空串 如果为null或空串 函数立即返回空串
	 * @param defaultValue 默认值 不能为Null，但可以为空串
	 * @retrun 对应变量的字串 或 所提供的默认值字串(都可能为空串)
	 */
	public String getString(String sectionLabel, String varName,
							String defaultValue) {
		// Null or empty names return "" rather than defaultValue.
		if (sectionLabel == null || varName == null || sectionLabel.length() == 0
				|| varName.length() == 0)
			return "";
		boolean isFound = false;
		int index = 0;
		// 查找该标签 //
		int i = 0;
		// Walks the entries, adding up lengths to track each line's offset in content. The first
		// section matching the label wins.
		for (; i < count; i++) {// 遍历所有行信息
			int entry = lineEntries[i];
			int lineValueLen = (entry >> 1);
			// Uses compareRegion to match the label against this stored section name.
			if ((entry & 0x0001) != 0) { // 是Section行 //
				if (StringUtils2.compareRegion(sectionLabel, content, index, lineValueLen) == 0) {
					i++;
					index += lineValueLen;
					isFound = true;
					break;
				}// end if
			}// end if
			index += lineValueLen;
		}// end for i <count
		if (!isFound) {
			return defaultValue;
		}
		//查找变量
		for (int j = i; j < count; j++) {// 遍历所有行信息
			int entry = lineEntries[j];
			int lineValueLen = (entry >> 1);
			if ((entry & 0x0001) != 0) { // 是Section行，即已经出了指定分组
				break;
			}// end if
			int varIndex = StringUtils2.indexOfChar(content, index, lineValueLen, '=');
			if (varIndex != -1) {
				varIndex++;
				if (StringUtils2.compareRegion(varName, content, index, varIndex - index - 1) == 0) {
					// The value is everything after the first '=', with no trimming. Spaces around
					// the key therefore stop it matching.
					return content.substring(varIndex, index + lineValueLen);
				}// end if
			}// end if
			index += lineValueLen;
		}// end for j <count
		return defaultValue;
	}

	/**
	 * 获取配置参数 从指定分段标签中取出指定项目的整数值，如果不存在则采用预定值返回
	 * <p/>
	 * 如果指定的标签+变量名 不能获得数据 则返回指定的默认值 如果要区分相同标记下变量名同名 该方法将失效
	 *
	 * @param sectionLabel 配置文件分组名 项目组名 不能为Null或空串 如果为null或空串 函数立即返回空串
	 * @param varName      项目组名下变量名 不能为Null或空串 如果为null或空串 函数立即返回空串
	 * @param defaultValue 默认值 不能为Null，但可以为空串
	 * @return 对应变量的整数
	 */
	public int getInt(String sectionLabel, String varName,
					  int defaultValue) {
		String defaultStr = "";
		String findStr = getString(sectionLabel, varName, defaultStr);

		// Both a missing key and an empty value give defaultValue.
		if (findStr.equals(defaultStr)) {
			return defaultValue;
		}

		// A value that is not a plain integer throws NumberFormatException.
		return Integer.parseInt(findStr);
	}

	public int readInt(String sectionLabel, String varName, int defaultValue) {
		return getInt(sectionLabel, varName, defaultValue);
	}

	public String readString(String sectionLabel, String varName, String defaultValue) {
		return getString(sectionLabel, varName, defaultValue);
	}

	/**
	 * 当前券商的交易配置（见 QlMobileApp.getTradeCfg）
	 */
	public static ConfigParser getTradeCfg() {
		return QlMobileApp.getInstance().getTradeCfg();
	}

	public String readAsset(Context iCtx, String iName) {

		String res = "";
		try {
			InputStream inputStream = iCtx.getResources().getAssets().open(iName);
			int len = inputStream.available();
			byte[] buffer = new byte[len];
			inputStream.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			inputStream.close();// 关闭输入流
		} catch (Exception e) {
			LogUtil.logInfo(e.toString());
		}

		return res;
	}
}// end class
