/*
 * Hands content to apps that accept plain text through an ACTION_SEND intent, with the new-task
 * flag so that a context which is not an Activity can start it.
 */
package com.fenrato.fenrato.utils;

import android.content.Context;
import android.content.Intent;

public class ShareUtil
{
    public static void shareBySystem(Context con, String content)
    {
        Intent shareInt = new Intent(Intent .ACTION_SEND);
        shareInt.setType("text/plain");
        shareInt.putExtra(Intent.EXTRA_SUBJECT, "选择分享方式");
        shareInt.putExtra(Intent.EXTRA_TEXT, content);
        shareInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(shareInt);
    }
}
