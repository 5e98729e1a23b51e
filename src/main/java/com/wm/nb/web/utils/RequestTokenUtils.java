/*
 * Builds and checks request tokens: the arguments are sorted, joined, AES-encrypted with the key
 * and then MD5-hashed, and a client token is valid only when it equals that result.
 */
package com.wm.nb.web.utils;

import com.wm.nb.common.tools.AESUtils;
import com.wm.nb.common.tools.Md5Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 签名验证工具类
 * 
 */
public class RequestTokenUtils {
    /**
     * 验证
     * @param args  传入的参数数组
     * @param requestToken 客户端生成的签名串
     */
    public static boolean isValidSign(String[] args, String requestToken, String aesKeyForRequestToken) {
        String seStr = generateRequestToken(args, aesKeyForRequestToken);
        // An empty args array or a blank key makes seStr null, and equals then returns false.
        if (requestToken.equals(seStr)) {
            return true;
        }
        return false;
    }

    /**
     * 生成客户端的签名串
     */
    public static String generateRequestToken(String[] args, String aesKeyForRequestToken) {
        if (ArrayUtils.isEmpty(args) || StringUtils.isBlank(aesKeyForRequestToken)) {
            return null;
        }
        //按照字符串顺序从小到大重新排序
        List<String> argsList = Arrays.asList(args);
        // Sorting makes the token ignore argument order: {"b","a"} and {"a","b"} both join to
        // "ab". The list is backed by args, so the caller's array is reordered too.
        Collections.sort(argsList);
        //将排序后的每一项拼接成一个字符串
        StringBuffer argsBuffer = new StringBuffer();
        for (String arg : argsList) {
            argsBuffer.append(arg);
        }
        //对传入的字符串进行加密
        String seStr = AESUtils.encrypt(argsBuffer.toString(), aesKeyForRequestToken);
        //对加密后的字符串MD5
        seStr = Md5Utils.md5(seStr);
        return seStr;
    }
}
