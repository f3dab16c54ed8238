/*
 * Logs a one-line debug summary of a touch event: the action name, the pointer index for pointer
 * down or up, and each pointer's id and integer coordinates.
 */
package com.dalriria.soundboard.utilities;

import android.util.Log;
import android.view.MotionEvent;

public class MotionEventUtilities
{
    private static final String TAG = "MotionEventUtilities";

    public static void dumpEvent(MotionEvent event)
    {
        String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
                "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        // Masking drops the pointer index bits, leaving the code that indexes names, e.g. 5 is
        // POINTER_DOWN. Codes 7 to 9 print placeholders, and larger codes fall outside the array.
        int actionCode = action & MotionEvent.ACTION_MASK;

        sb.append("event ACTION_").append(names[actionCode]);

        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP)
        {
            sb.append("(pid ").append(
                    action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            sb.append(")");
        }

        sb.append("[");
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int) event.getX(i));
            sb.append(",").append((int) event.getY(i));
            // Semicolons separate the pointers, with none after the last.
            if (i + 1 < event.getPointerCount())
                sb.append(";");
        }

        sb.append("]");
        Log.d(TAG, sb.toString());
    }
}
