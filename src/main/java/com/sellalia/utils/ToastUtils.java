/*
 * Shows long toasts through one shared Toast. The first call creates it with that call's context,
 * and later calls only replace its text. When enabled is false, nothing is shown.
 */
package com.sellalia.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static boolean enabled = true;
    private static Toast toast;

    public static void showToast(Context context,String msg){
        if(enabled){
            if (toast==null){
                toast = Toast.makeText(context,msg,Toast.LENGTH_LONG);
            }else{
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.show();
        }
    }
}
