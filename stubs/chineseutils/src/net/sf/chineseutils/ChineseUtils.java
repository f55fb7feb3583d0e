// Stand-in for net.sf.chineseutils (an old library no Maven repository serves): hands on to opencc4j.
package net.sf.chineseutils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class ChineseUtils {

    public static String simpToTrad(String text) {
        return ZhConverterUtil.toTraditional(text);
    }
}
