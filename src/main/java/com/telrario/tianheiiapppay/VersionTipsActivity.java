/*
 * Shows a dialog that cannot be cancelled, with AppConst.warnStr as its message. The "errorFlg"
 * intent extra picks the button label and which UPLOAD_ACTIVITY method a click calls before the
 * activity closes.
 */
package com.telrario.tianheiiapppay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

//如下activity为版本升级以及压缩包异常处理
public class VersionTipsActivity extends Activity {
    private String Buttonname;
    private AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(AppConst.warnStr);
        //以下为处理压缩包异常的信息，处理方式为在此执行和getJSAndGroupVersionInfo相同
        String errorFlg = getIntent().getStringExtra("errorFlg");
        Log.i("222222222222", "onCreate: errorFlg---"+errorFlg);
        // getStringExtra returns null when the extra is absent, so the launching intent must carry
        // errorFlg or this line throws.
        if(errorFlg.equals("weihu")){
             Buttonname = "       确定       ";
        }else {
            Log.i("22222222222", "onCreate:Buttonname---- "+Buttonname );
             Buttonname = "   重新连接   ";
        }
        builder.setPositiveButton(Buttonname, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // "GetJSInfoError" calls getJSAndGroupVersionInfo and "GetZipError" calls
                    // searchUpdateZip; any other flag, such as "weihu", only closes the screen.
                    if(errorFlg.equals("GetJSInfoError")){
                        AppConst.UPLOAD_ACTIVITY.getJSAndGroupVersionInfo();
                    }else if(errorFlg.equals("GetZipError")){
                        AppConst.UPLOAD_ACTIVITY.searchUpdateZip();
                    }

                    // If either call throws, finish is skipped and the dialog stays up.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        dialog = builder.show();
    }

    @Override
    protected void onDestroy() {
        // 关闭对话框，避免窗口泄漏
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
