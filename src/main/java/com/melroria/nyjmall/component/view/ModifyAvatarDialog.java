/*
 * A dialog that sets the avatar-change layout in its constructor and sends its three buttons
 * through one shared listener. The listener either calls one of the two abstract hooks or
 * dismisses the dialog.
 */
package com.melroria.nyjmall.component.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melroria.nyjmall.R;

/**
 * 修改头像对话框: the album choice calls doGoToImg, the camera choice doGoToPhone, cancel closes it.
 * Subclasses start the picking and dismiss the dialog themselves.
 */
public abstract class ModifyAvatarDialog extends Dialog {

    public ModifyAvatarDialog(Context context, int theme) {
        super(context, theme);
        // This must run first, because the three buttons below are looked up in this layout.
        setContentView(R.layout.dialog_modify_avatar);
        findViewById(R.id.modify_avatar_img_btn).setOnClickListener(onClickListener);
        findViewById(R.id.modify_avatar_phone_btn).setOnClickListener(onClickListener);
        findViewById(R.id.modify_avatar_cancel_btn).setOnClickListener(onClickListener);
    }

    /**
     * The field is declared after the constructor but is set as soon as super() returns, so it is
     * already non-null when the constructor registers it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click from any other view id matches no case and does nothing.
            switch (v.getId()) {
                case R.id.modify_avatar_img_btn:// 相册
                    doGoToImg();
                    break;
                case R.id.modify_avatar_phone_btn:// 拍照
                    doGoToPhone();
                    break;
                case R.id.modify_avatar_cancel_btn:// 取消
                    dismiss();
                    break;
            }
        }
    };

    public abstract void doGoToImg();

    public abstract void doGoToPhone();
}
