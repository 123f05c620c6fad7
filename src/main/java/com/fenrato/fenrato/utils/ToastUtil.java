/*
 * Shows toasts through one shared Toast placed at the bottom and raised by one eighth of the
 * second value from DisplayUtil.getDeviceWidthHeight. Because the object is reused, a new message
 * replaces the text and duration of the one already showing instead of queueing behind it. The
 * four-argument overload moves the work onto the main thread when it is called from another
 * thread.
 */
package com.fenrato.fenrato.utils;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.MyApplication;

/**
 * Toast提示工具类
 *
 */

public class ToastUtil
{
    private static Toast toast = null;

    public static void showToast(Context context, int textID,boolean isLongTime)
    {
        if (null==toast)
            toast = Toast.makeText(context, textID, isLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        else
        {
            toast.setText(textID);
            toast.setDuration(isLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
        // For example, a value of 1920 gives an offset of 240 pixels above the bottom edge.
        int y=DisplayUtil.getDeviceWidthHeight()[1]/8;
        toast.setGravity(Gravity.BOTTOM, 0, y);
        toast.show();
    }

    public static void showToast(final Context context, final int textID, final String text, final boolean isLongTime)
    {
        final int y=DisplayUtil.getDeviceWidthHeight()[1]/8;
        // The offset is worked out on the calling thread; the toast itself is posted through
        // MyApplication.mContext.runOnUiThread when this thread is not the main one.
        if(!(Looper.myLooper() == Looper.getMainLooper()))
        {
            MyApplication.mContext.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    show(context,textID,text,isLongTime,y);
                }
            });
        }
        else
          show(context,textID,text,isLongTime,y);
    }

    private static void show(Context context, int textID, String text, boolean isLongTime,int y)
    {
        // The text wins when checkStr accepts it, and textID is used only otherwise, so callers
        // that supply text pass 0 for textID.
        if(StringUtil.checkStr(text))
        {
            if(null==toast)
                toast = Toast.makeText(context,text, isLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            else
            {
                toast.setText(text);
                toast.setDuration(isLongTime?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
            }
        }
        else
        {
            if(null==toast)
                toast = Toast.makeText(context,textID, isLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            else
            {
                toast.setText(textID);
                toast.setDuration(isLongTime?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
            }
        }
        toast.setGravity(Gravity.BOTTOM, 0, y);
        toast.show();
    }
}
