/*
 * Wraps URLEncoder and URLDecoder with UTF-8 and returns null when checkStr rejects the input or
 * the charset is unsupported; for example, "a b&c" encodes to "a+b%26c".
 */
package com.fenrato.fenrato.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class URLEncodUtil
{
    public static String getEncodeStr(String params)
    {
        String  utf_8_url=null;
        boolean checkStr = StringUtil.checkStr(params);
        if(checkStr)
        {
            try
            {
                utf_8_url = URLEncoder.encode(params, "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return utf_8_url;
    }

    public static String getDecodeStr(String params)
    {
        String  utf_8_url=null;
        boolean checkStr = StringUtil.checkStr(params);
        if(checkStr)
        {
            try
            {
                // Decoding turns "+" back into a space; a malformed "%" escape throws
                // IllegalArgumentException, which is not caught here.
                utf_8_url = URLDecoder.decode(params, "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return utf_8_url;
    }
}
